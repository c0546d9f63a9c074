/*
 * Supplies the per-level process controls for a TRADACOMS transmission. When getControlFor
 * receives STX, it resolves the sender and receiver through the configured partner lookup tool. It
 * then loads the partners' agreement settings and builds one PC object for each of the STX, BAT
 * and MHD levels. Later BAT and MHD requests return those same objects. Every PC reads the
 * factory's shared fields (_senderID, _receiverID, _internalSettings), so STX must come first, and
 * each new STX replaces that state for all levels. Validation decisions build a BizDocEnvelope and
 * read the validate flag of the first matching routing rule.
 */
package com.wm.edi.standard.tradacoms;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.app.tn.route.PreRoutingFlags;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.app.tn.tpa.TPAException;
import com.wm.app.tn.tpa.TPAStoreException;
import com.wm.edi.EDIConfig;
import com.wm.edi.TNUtils;
import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.ProcessControl;
import com.wm.edi.standard.framework.ProcessControlFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

public class ProcessControlFactory_Impl implements ProcessControlFactory
{
    /**
     * Setting names recognised by PC.getCustomSetting; any other name makes it return null.
     */
    public static final String CUSTOM_SETTING_ENFORCE_APPLICATION_REFERENCE="enforce";
    public static final String CUSTOM_SETTING_ALTERNATE_STORAGE="altStorage";
    
    /**
     * Filled on each STX by determineSenderReceiver; after that it holds either a looked-up id or
     * the unknown id, never null.
     */
    private String _senderID;
    private String _receiverID;
    /**
     * Settings for the current sender/receiver pair, replaced on each STX and read by every PC
     * method.
     */
    private TPAInternalSettings _internalSettings;
    
    /**
     * Null until the first STX, so a BAT or MHD request made before any STX gets null from
     * getControlFor.
     */
    private ProcessControl _stxProcessControl;
    private ProcessControl _batProcessControl;
    private ProcessControl _mhdProcessControl;
    
    /**
     * Create a ProcessControlFactory_Impl
     */
    public ProcessControlFactory_Impl()
    {
    	super();
    }
    
    public ProcessControl getRootControl()
    {
        //there is no root control
        return null;
    }
    
    /**
     * Only STX creates new controls; BAT and MHD return the controls built for the latest STX, and
     * any other id returns null.
     */
    public ProcessControl getControlFor(
        String id, DocumentInfo info)
    {
        ProcessControl retval=null;
        if ("STX".equals(id))
        {
            //a new transmission: build the controls for all levels
            newControls(info);
            retval=_stxProcessControl;
        }
        else if ("BAT".equals(id))
        {
            retval=_batProcessControl;
        }
        else if ("MHD".equals(id))
        {
            retval=_mhdProcessControl;
        }
        return retval;
    }
    
    private void newControls(DocumentInfo info)
    {
        // Sender and receiver must be resolved first because determineInternalSettings looks up
        // the agreement with _senderID and _receiverID.
        determineSenderReceiver(info);
        determineInternalSettings(info);
        
        //levels: 0 = STX, 1 = BAT, 2 = MHD
        _stxProcessControl=new PC(0);
        _batProcessControl=new PC(1);
        _mhdProcessControl=new PC(2);
    }
    
    /**
     * Level-specific behaviour keyed by _level; everything else comes from the enclosing factory's
     * current fields.
     */
    class PC implements ProcessControl
    {
        int _level;
        public PC(int level)
        {
            _level=level;
        }
        
        public boolean shouldValidate(DocumentInfo info)
        {
            // Only level 2 (MHD) passes true, which makes the envelope's document type resolve
            // through the file-structure reverse lookup.
            return determineLogicalValidationMode(
                info, (_level==2));
        }

        public boolean shouldValidateControlNumber()
        {
            boolean retval=false;
            // Each level checks its own control-number setting; a level outside 0 to 2 yields
            // false.
            switch (_level)
            {
                case 2:
                    retval=_internalSettings.validateFileControlNumber();
                    break;
                case 1:
                    retval=_internalSettings.validateBatchControlNumber();
                    break;
                case 0:
                    retval=_internalSettings.validateTransmissionControlNumber();
                    break;
                default:
                    break;
            }
                
            return retval;
        }
        
        public boolean shouldSplit()
        {
            boolean retval=false;
            int splitLevel=_internalSettings.getSplitLevel();
            // With split level FILE, STX and BAT split but MHD does not; with BATCH only STX
            // splits; any other split level makes no level split.
            switch(splitLevel)
            {
                case InternalSettings.SPLIT_LEVEL_FILE:
                    if (_level!=2)
                    {
                        retval=true;
                    }
                    break;
                case InternalSettings.SPLIT_LEVEL_BATCH:
                    if (_level==0)
                    {
                        retval=true;
                    }
                    break;
                default:
                    break;
            }
            return retval;
        }
        
        /**
         * Both arguments are ignored; the ids fixed at the latest STX are returned for every
         * level.
         */
        public String identifySender(DocumentInfo parentInfo,
            DocumentInfo info)
        {
            return _senderID;
        }
        
        public String identifyReceiver(DocumentInfo parentInfo,
            DocumentInfo info)
        {
            return _receiverID;
        }
        
        public String getCustomSetting(String settingName)
        {
            String retval=null;
            // The enforce setting is read from the field directly and alternate storage through
            // its accessor; both booleans are returned as the strings "true" or "false".
            if (CUSTOM_SETTING_ENFORCE_APPLICATION_REFERENCE.equals(settingName))
            {
                if (_internalSettings._enforceApplicationReference)
                {
                    retval="true";
                }
                else
                {
                    retval="false";
                }
            }
            else if (CUSTOM_SETTING_ALTERNATE_STORAGE.equals(settingName))
            {
                if (_internalSettings.useAlternateStorage())
                {
                    retval="true";
                }
                else
                {
                    retval="false";
                }
            }
            return retval;
        }
        
        public int getOutOfSequenceAction()
        {
            return _internalSettings.getOutOfSequenceControlNumberAction();
        }
        
        public int getDuplicateAction()
        {
            return _internalSettings.getDuplicateControlNumberAction();
        }
    }
    
    /**
     * For MHD, the document type is mapped back to its file structure and the internal id is keyed
     * by the file name; if there is no such structure, the result is null. For the other levels,
     * the document type is used directly.
     */
    private String determineBizDoctypeInternalId(DocumentInfo info,
        boolean mhd)
    {
        String retval=null;
        if (mhd)
        {
            FileMessageStructure fileStruct=
                TradacomsConfig.getTradacomsConfig().reverseLookup(
                    info.getDocType());
            if (fileStruct!=null)
            {
                retval=EDIConfig.getInternalId(
                    "TRADACOMS", info.getVersion(),
                    fileStruct.getFileName());
            }
        }
        else
        {
            retval=EDIConfig.getInternalId(
                "TRADACOMS", info.getVersion(),
                info.getDocType());
        }
        
        return retval;
    }
    
    public BizDocEnvelope buildBizDocEnvelope(DocumentInfo info,
        boolean mhd)
    {
        String docTypeString=determineBizDoctypeInternalId(info, mhd);
        
        BizDocType type=null;
        if (docTypeString!=null)
        {
            type=TNUtils.getBizDocTypeByInternalID(docTypeString);
        }
        
        // Reached when no internal id was found or no document type matched it, so an envelope is
        // always produced from the fixed generic type.
        if (type==null)
        {
            //fall back to the generic document type
            type=TNUtils.getBizDocTypeByInternalID(
                "000000000000000000111111");
        }
        
        BizDocEnvelope retval=type.newEnvelope();
        
        retval.setSenderId(_senderID);
        retval.setReceiverId(_receiverID);
        
        // Copies each document attribute onto the envelope as a string value; a pair with a null
        // key or a null value is skipped.
        Iterator it=info.getAttributeKeys();
        while (it.hasNext())
        {
        	String key=(String)it.next();
        	String value=info.getAttribute(key);
        	if (key!=null && value!=null)
        	{
        		retval.setStringValue(key,value);
        	}
        }
        
        return retval;
    }
    
    private void determineSenderReceiver(DocumentInfo info)
    {
        _senderID=lookupId(
            info.getSenderQualifier(), info.getSenderID());
        // A null lookup result and the unknown id are treated alike: the unknown id is stored and
        // an entry at level 0 records the original qualifier and id.
        if (_senderID==null ||
            "000000000000000000000000".equals(_senderID))
        {
            _senderID="000000000000000000000000";
            
            info.addActivityLogEntries(
                0,
                com.wm.edi.base.standard.tradacoms.Resources.getMessage(
                    com.wm.edi.base.standard.tradacoms.Resources.UNKNOWN_SENDER_ID_SHORT),
                com.wm.edi.base.standard.tradacoms.Resources.getMessage(
                    com.wm.edi.base.standard.tradacoms.Resources.UNKNOWN_SENDER_ID_LONG,
                    info.getSenderQualifier(), info.getSenderID()));
        }
        // The resolved id, including the unknown id, is also pushed onto the document info.
        info.setTNSender(_senderID);
        
        _receiverID=lookupId(
            info.getReceiverQualifier(), info.getReceiverID());
        if (_receiverID==null || 
            "000000000000000000000000".equals(_receiverID))
        {
            _receiverID="000000000000000000000000";
            
            info.addActivityLogEntries(
                0,
                com.wm.edi.base.standard.tradacoms.Resources.getMessage(
                    com.wm.edi.base.standard.tradacoms.Resources.UNKNOWN_RECEIVER_ID_SHORT),
                com.wm.edi.base.standard.tradacoms.Resources.getMessage(
                    com.wm.edi.base.standard.tradacoms.Resources.UNKNOWN_RECEIVER_ID_LONG,
                    info.getReceiverQualifier(), info.getReceiverID()));
        }
        info.setTNReceiver(_receiverID);
    }
    
    private void determineInternalSettings(DocumentInfo info)
    {
        //the settings of no EDITPA when the partners' EDITPA can't be read
        _internalSettings=new TPAInternalSettings();
        // If the constructor below throws, the assignment at the next line never happens, so the
        // default settings created above stay in use.
        try
        {
            _internalSettings=new TPAInternalSettings(_senderID, _receiverID);
            if (_internalSettings.useDefaultTPA())
            {
                // Logged at level 2, the same level as the specific-agreement message; lookup
                // failures below are logged at level 0.
                info.addActivityLogEntries(
                    2,
                    com.wm.edi.base.standard.tradacoms.Resources.getMessage(
                        com.wm.edi.base.standard.tradacoms.Resources.USE_DEFAULT_TPA),
                    com.wm.edi.base.standard.tradacoms.Resources.getMessage(
                        com.wm.edi.base.standard.tradacoms.Resources.USE_DEFAULT_TPA));
            }
            else
            {
                try
                {
                    String message=com.wm.edi.base.standard.tradacoms.Resources.getMessage(
                        com.wm.edi.base.standard.tradacoms.Resources.USE_SPECIFIC_TPA,
                        TNUtils.getPartnerName(_senderID),
                        TNUtils.getPartnerName(_receiverID));

                    info.addActivityLogEntries(
                        2,
                        message, message);
                }
                catch (ProfileStoreException ex)
                {
                    //nothing, mostly shouldn't happen
                }
            }
        }
        catch (TPAStoreException ex)
        {
            // The stack trace is rendered to a string and used as the long text of the log entry.
            StringWriter sw=new StringWriter();
            PrintWriter pw=new PrintWriter(sw);
            ex.printStackTrace(pw);
            info.addActivityLogEntries(
                0,
                com.wm.edi.base.standard.tradacoms.Resources.getMessage(
                    com.wm.edi.base.standard.tradacoms.Resources.CANT_FIND_TPA),
                sw.toString());
        }
        catch (TPAException ex)
        {
            StringWriter sw=new StringWriter();
            PrintWriter pw=new PrintWriter(sw);
            ex.printStackTrace(pw);
            info.addActivityLogEntries(
                0,
                com.wm.edi.base.standard.tradacoms.Resources.getMessage(
                    com.wm.edi.base.standard.tradacoms.Resources.CANT_FIND_TPA),
                sw.toString());
        }
    }
    
    private boolean determineLogicalValidationMode(
        DocumentInfo info, boolean isMHD)
    {
        boolean retval=false;
        // A new envelope is built and the routing rules are searched on every call.
        BizDocEnvelope env=buildBizDocEnvelope(info, isMHD);
        RoutingRule rr = RoutingRuleStore.getFirstMatch(env);
        PreRoutingFlags flags = rr.getPreRoutingFlags();
        String tmp = flags.getValidate();
        // Validation is on only when the rule's validate flag is "yes" or "true" in any letter
        // case; any other value, including null, leaves it off.
        if ("yes".equalsIgnoreCase(tmp) || "true".equalsIgnoreCase(tmp))
        {
            retval=true;
        }

        return retval;
    }

    /**
     * Get the class that will do partner ID conversion.
     */
    protected PartnerIDLookupTool getLookupTool()
    {
        // Protected so that a subclass can supply a different lookup tool than the configured one.
        return TradacomsConfig.getTradacomsConfig().getPartnerIDLookupTool();
    }

    private String lookupId(String idType, String id)
    {
        // Any exception from the tool, including a failure to obtain the tool at all, leaves this
        // unknown id; a null result from the tool is returned as is and then mapped to the unknown
        // id by determineSenderReceiver.
        String retval="000000000000000000000000"; //unknown id
        try
        {
            retval=getLookupTool().getInternalID(idType, id);
        }
        catch (Exception e) {}
        
        return retval;
    }
}
