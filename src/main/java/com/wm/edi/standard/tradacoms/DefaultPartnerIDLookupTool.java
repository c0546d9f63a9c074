package com.wm.edi.standard.tradacoms;

import com.wm.edi.TNUtils;

/**
 * Lookup Tool that uses the sender's name id type and the sender's code id type.
 * If both ids are present they must resolve to the same lookup id; if only one
 * is present, its lookup id is used. Otherwise the lookup fails.
 */
public class DefaultPartnerIDLookupTool extends PartnerIDLookupTool {

    protected int _nameIDType;
    
    protected int _codeIDType;
    
    public DefaultPartnerIDLookupTool( int pNameIDType, int pCodeIDType ) {
        _nameIDType = pNameIDType;
        _codeIDType = pCodeIDType;
    }
    /**
     * @see com.wm.edi.standard.tradacoms.PartnerIDLookupTool#getInternalID(java.lang.String, java.lang.String)
     */
    public String getInternalID( String pCode, String pName ) {
        // idGood means a name is present and qualGood means a code is present. A null or
        // whitespace-only value counts as absent.
        boolean idGood = false;
        boolean qualGood = false;
        
        String retval = "000000000000000000000000";
        try {
            if ( pName != null && pName.trim().length() != 0 ) {
                idGood = true;
            }
            if ( pCode != null && pCode.trim().length() != 0 ) {
                qualGood = true;
            }
            // With both present, both must resolve to the same ID. A mismatch, or only one
            // resolving, gives the fallback even though the other ID was found.
            if ( idGood && qualGood  ) {
                //if both are present, they must agree  
                String nameId =  TNUtils.getInternalID( pName, _nameIDType );
                String codeId = TNUtils.getInternalID( pCode, _codeIDType );
                if ( nameId != null && codeId != null && nameId.equals( codeId ) ) {
                    retval = nameId;
                }
            }  
            else if ( idGood && !qualGood ) {
                //only the name id is present
                retval = TNUtils.getInternalID( pName, _nameIDType );
            }
            else if ( !idGood && qualGood ) {
                //only the code id is present
                retval = TNUtils.getInternalID( pCode, _codeIDType );
            }
            // Also covers the case where neither value is present, and any lookup that returns
            // null.
            if ( retval == null ) {
                retval = "000000000000000000000000";
            }
        } 
        catch ( Exception e ) {
            retval = "000000000000000000000000";
        }
        return retval;        
    }
}
