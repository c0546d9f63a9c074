package com.wm.edi.standard.tradacoms;

import com.wm.edi.base.standard.tradacoms.Resources;
import com.wm.edi.standard.framework.DocumentInfo;

import java.io.Serializable;

/**
 * This class will allow an increment of the MHD count to be shared among various
 * objects during the processing of a document.
 */
public class MHDCounter implements Serializable {
    
    long _mhdSequnceCount;
    
    boolean _isValid;
    
    public void validate( String pMHDCount, DocumentInfo pInfo) {
        ++_mhdSequnceCount;
        try {
            long readCount = Long.parseLong( pMHDCount );
            if ( readCount != _mhdSequnceCount ) {
                pInfo.addStructuralError( Resources.getMessage( Resources.INVALID_MESSAGE_REFERENCE_LONG,
                    String.valueOf( _mhdSequnceCount ), pMHDCount) );
            }
        } catch ( NumberFormatException e ) {
            pInfo.addStructuralError( Resources.getMessage( Resources.INVALID_MESSAGE_REFERENCE_LONG,
                String.valueOf( _mhdSequnceCount ), pMHDCount) );
        }
    }
}
