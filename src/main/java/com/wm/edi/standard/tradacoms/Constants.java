/*
 * Shared TRADACOMS constants: message and segment codes, attribute names for the transmission,
 * batch and file levels, document type and relationship names, and control number defaults. The
 * attribute arrays reuse the single-string constants, so renaming one of those changes every list
 * that holds it.
 */
package com.wm.edi.standard.tradacoms;

import com.wm.edi.base.standard.tradacoms.CoreConstants;

import java.math.BigDecimal;

import wm.b2b.editn.db.DBConst;

public interface Constants extends CoreConstants {
    
    String RECONCILIATION_MESSAGE_TYPE = "RSGRSG";

    String SEGMENT_FIL = "FIL";

    String ATTRIBUTE_VERSION = "MessageVersion";
    
    String ATTRIBUTE_HAS_RSGRSG = "Has RSGRSG";
     
    String ATTRIBUTE_BATCH = "EDI Batch";
    
    String ATTRIBUTE_IS_MULTI_ENVELEOPE = "Is Multiple Envelope";     

    /**
     * Attribute names kept for a transmission; several also appear in the batch and file lists, so
     * the same name can be stored at more than one level.
     */
    String[] TRANSMISSION_ATTRIBUTE_TYPES = { ATTRIBUTE_IS_MULTI_ENVELEOPE,
        "ReceiversTransmissionReference", "ApplicationReference",
        "PriorityCode", "SyntaxRulesIdentifier",
        ATTRIBUTE_VERSION, ATTRIBUTE_HAS_RSGRSG, ATTRIBUTE_BATCH,
        "Envelope CtrlNum Status", "EDI Status"};


    String[] BATCH_ATTRIBUTE_TYPES = {
        "ReceiversTransmissionReference",  
        "ApplicationReference", "PriorityCode",
        "BatchRecipientsReference", ATTRIBUTE_VERSION,
        ATTRIBUTE_BATCH, 
        "Envelope CtrlNum Status", 
        "Group CtrlNum Status",
        "EDI Status"};

    String[] FILE_ATTRIBUTE_TYPES = {
        "ApplicationReference", "PriorityCode",
        "Has VAT Message", "Detail Message Count", 
        ATTRIBUTE_BATCH, 
        "Envelope CtrlNum Status", 
        "Group CtrlNum Status", 
        "Transaction CtrlNum Status",
        "EDI Status"};
    
    /**
     * Values for the "Has VAT Message" file attribute.
     */
    String ATTRIBUTE_VALUE_HAS_VAT = "yes";
    
    String ATTRIBUTE_VALUE_NO_VAT = "no";
    
    String DOC_TYPE_TRANSMISSION = "STX";
    
    String DOC_TYPE_BATCH = "BATCH";
    
    String PROPERTY_EDITESTING_MODE = "--EDITESTINGMODE--";
    

    /**
     * Fourteen nines, the largest 14-digit control number.
     */
    BigDecimal DEFAULT_CONTROL_NUMBER_CAP = new BigDecimal("99999999999999");
    
    /**
     * The initial and minimum values come from DBConst, so they match the database layer's
     * defaults.
     */
    BigDecimal DEFAULT_INITIAL_CONTROL_NUMBER =
        DBConst.DEFAULT_INITIAL_CONTROL_NUMBER;
    BigDecimal DEFAULT_CONTROL_NUMBER_MIN = DBConst.DEFAULT_CONTROL_NUMBER_MIN;
    int DEFAULT_CONTROL_NUMBER_INCREMENT = 1;
    int DEFAULT_CONTROL_NUMBER_WINDOW = 100;
    
    String DOC_TYPE_TRADACOMS_TRANSMISSION_NAME = "TRADACOMS Transmission";
    
    String  DOC_TYPE_TRADACOMS_BATCH_NAME= "TRADACOMS Batch";
    
     /**
      * Each relationship name joins a parent level to its child, as "Parent - Child".
      */
     String RELATIONSHIP_NAME_TRANSMISSION_TO_RSG = "Transmission - RSGRSG";

    String RELATIONSHIP_NAME_TRANSMISSION_TO_FILE = "Transmission - File";

    String RELATIONSHIP_NAME_TRANSMISSION_TO_BATCH = "Transmission - Batch";

    String RELATIONSHIP_NAME_BATCH_TO_FILE = "Batch - File";

}
