/*
 * Registers the TRADACOMS standard and makes sure its Trading Networks document types exist.
 * loadTradacomsStandard loads the TRADACOMS config, registers the factory with the Manager, then
 * defines the transmission and batch envelope types; addTradacomsFileDocTypeDef does the same for
 * one file type and version. Each definition is built fresh, given its attributes by
 * addAttributes, and saved by addDocType, which updates when a type with the same internal id
 * already exists and adds it otherwise.
 */
package com.wm.edi.standard.tradacoms;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.edi.EDIBizDocEnvelope;
import com.wm.edi.EDIConfig;
import com.wm.edi.TNUtils;
import com.wm.edi.base.EDILog;
import com.wm.edi.base.standard.tradacoms.LogTradacoms;
import com.wm.edi.base.standard.tradacoms.Resources;
import com.wm.edi.standard.framework.Factory;
import com.wm.edi.standard.framework.Manager;

public class DocTypeDefTool {
    
    ////////////////////////////////////////////
    //
    //  loadTradacomsStandard
    //
    ////////////////////////////////////////////
    public static void loadTradacomsStandard() {
        //load the TRADACOMS config
        TradacomsConfig.getTradacomsConfig();
        
        Manager manager = Manager.getManager();
        Factory factory = TradacomsFactory.getTradacomsFactory();
        manager.registerStandard( factory  );
        boolean updateSTX;
        boolean updateBAT;
        String stxId = EDIConfig.getInternalId(factory.getStandardName(), "1", Constants.DOC_TYPE_TRANSMISSION);
        String batId = EDIConfig.getInternalId(factory.getStandardName(), "1", Constants.DOC_TYPE_BATCH);
        
        // The stored type is looked up only to choose update over add; a new envelope is built
        // either way, so none of the stored type's settings are carried over.
        EDIBizDocEnvelope  stx = (EDIBizDocEnvelope)TNUtils.getBizDocTypeByInternalID( stxId );
        updateSTX = true;
        if ( stx == null ) {
            updateSTX = false;
        }
        stx = new EDIBizDocEnvelope( factory.getStandardName(), "1",
            Constants.DOC_TYPE_TRANSMISSION, true );
        stx.setName( Constants.DOC_TYPE_TRADACOMS_TRANSMISSION_NAME );
        
        addAttributes(stx, Constants.TRANSMISSION_ATTRIBUTE_TYPES);
        
        addDocType(stx, updateSTX);
        
        // Same add-or-update choice as for the transmission type, keyed by the batch internal id.
        EDIBizDocEnvelope  bat = (EDIBizDocEnvelope)TNUtils.getBizDocTypeByInternalID( batId );
        updateBAT = true;
        if ( bat == null ) {
            updateBAT = false;
        }
        
        
        bat =  new EDIBizDocEnvelope( factory.getStandardName(), "1",
            Constants.DOC_TYPE_BATCH );
        bat.setName( Constants.DOC_TYPE_TRADACOMS_BATCH_NAME );

        addAttributes(bat, Constants.BATCH_ATTRIBUTE_TYPES);
        
        addDocType(bat, updateBAT);
    }
 


    ////////////////////////////////////////////
    //
    //  addTradacomsFileDocTypeDef
    //
    ////////////////////////////////////////////
    public static String addTradacomsFileDocTypeDef( String pFileVersion, String pFileType ) {
        Factory factory = TradacomsFactory.getTradacomsFactory();
        boolean update;
        // The internal id comes from standard name, version and type, so repeated calls for one
        // version and type update the same doc type.
        String docTypeId = EDIConfig.getInternalId(factory.getStandardName(), pFileVersion, pFileType);
        EDIBizDocEnvelope fileDocType = (EDIBizDocEnvelope)TNUtils.getBizDocTypeByInternalID( docTypeId );
        update = true;
        if ( fileDocType == null ) {
            update = false;
        }
        
        
        fileDocType = new EDIBizDocEnvelope( factory.getStandardName(), pFileVersion,
            pFileType );
        // For example version 9 and type X give the name TRADACOMS 9 X.
        fileDocType.setName("TRADACOMS " + pFileVersion + " " + pFileType  );
        
        addAttributes(fileDocType, Constants.FILE_ATTRIBUTE_TYPES);
        
        addDocType(fileDocType, update);
        
        return fileDocType.getId();
    }
    
    private static void addDocType( EDIBizDocEnvelope pToAdd, boolean pUpdate ) {
        // Passes the envelope under the key type to the wm.tn.doctype service named by op.
        IData data = IDataFactory.create( new Object[][] { { "type", pToAdd } } );
        String op;
        if ( pUpdate ) {
            op = "update";
        }
        else {
            op = "add";
        }
        try {
            Service.doInvoke( "wm.tn.doctype", op, data );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    
   
    private static void addAttributes(EDIBizDocEnvelope pDocType, String[] pAttributeTypes) {
        for (int i = 0; i < pAttributeTypes.length; i++) {
            BizDocAttribute attribute;
            try {
                String id;
                // Batch and EDI Status attributes use fixed ids; any other attribute's id is its
                // name padded to 24 characters by EDIConfig.padToLen.
                if (Constants.ATTRIBUTE_BATCH.equals(pAttributeTypes[i])) {
                    id = "EDIBatch----------------";
                } else if ("EDI Status".equals(pAttributeTypes[i])) {
                    id = "EDIStatus---------------";
                } else {
                	id = EDIConfig.padToLen(pAttributeTypes[i], 24); 
                }
                
                // An attribute already stored under that id is reused; otherwise a STRING
                // attribute named after the type is created and saved first.
                attribute = TNUtils.getBizDocAttribute(id);
                if (attribute == null) {
                    attribute =
                        new BizDocAttribute(id, pAttributeTypes[i], pAttributeTypes[i],
                            "STRING", false);
                    TNUtils.addBizDocAttribute(attribute);
                }
                // Attaches the attribute to the doc type whether it was found or newly created.
                pDocType.setAttributeTransform(attribute, false, -1, null);
            
            } catch (DatastoreException e) {
                // A datastore failure is logged at debug level and the loop moves on, so the doc
                // type is saved without that attribute.
                LogTradacoms.log(EDILog.DEBUG,
                    Resources.UNABLE_TO_ADD_ATTRIBUTE, pAttributeTypes[i], e);
            }
        }
    }

}
