package com.wm.edi.standard.tradacoms;

import com.wm.edi.TNUtils;

/**
 * Lookup Tool looks for the sender's code id first and then  
 * the sender's name id type second. If either results in a
 * lookup id then the lookup succeeds, otherwise it fails.
 */
public class CodeOnlyPartnerIDLookupTool extends PartnerIDLookupTool {
    
    protected int _nameType;
    
    protected  int _codeType;
    
    public CodeOnlyPartnerIDLookupTool( int pCodeIdType, int pNameIdType ) {
        _codeType = pCodeIdType;
        _nameType = pNameIdType;
    }
    
    /**
     * The code is tried first and the name only if the code does not resolve. No match, or any
     * exception, gives the 24-zero fallback string.
     */
    public String getInternalID( String pCode, String pName ) {
        String retval = "000000000000000000000000";
        try {
            retval = TNUtils.getInternalID( pCode, _codeType );
            if ( retval == null  ) {
                retval =  TNUtils.getInternalID( pName, _nameType );
            }
            if ( retval == null ) {
                retval = "000000000000000000000000";
            }
        } catch ( Exception e ) {
            retval = "000000000000000000000000";
        }
        return retval;        
    }

}
