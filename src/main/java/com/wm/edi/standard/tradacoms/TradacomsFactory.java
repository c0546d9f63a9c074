/*
 * Recognises TRADACOMS data by its first characters and hands out one shared factory, which
 * creates TradacomsStandard instances and reports the versions of TradacomsConfig.
 */
package com.wm.edi.standard.tradacoms;

import com.wm.edi.standard.framework.Factory;
import com.wm.edi.standard.framework.Standard;
import com.wm.ff.parse.ParsedElement;

import java.io.IOException;

/**
 * Factory of the TRADACOMS standard: recognises a transmission by its STX segment.
 */
public class TradacomsFactory implements Factory {

    public static final String STANDARD_NAME = "TRADACOMS";

    protected static TradacomsFactory _singleton;

    /**
     * Return a reference to the Tradacoms factory.
     */
    public static TradacomsFactory getTradacomsFactory() {
        // Created on the first call and reused afterwards.
        if ( _singleton == null ) {
            _singleton = new TradacomsFactory();
        }
        return _singleton;
    }

    public boolean isStandardRecognized( String pBuffer ) throws IOException {
        // getCharsToRead returns 4, the length of "STX=", so a buffer such as "STX=ANA:1+..." is
        // recognised while "STX+" or null is not.
        return pBuffer != null && pBuffer.startsWith( "STX=" );
    }

    public Standard createStandard() {
        return new TradacomsStandard();
    }

    public String getStandardName() {
        return STANDARD_NAME;
    }

    public String getStandardDocTypeName() {
        return "TRAD";
    }

    public String[] getSupportedVersions() {
        return TradacomsConfig.getTradacomsConfig().getSupportedVersions();
    }

    public int getCharsToRead() {
        return 4;
    }

    public boolean startsStandard( ParsedElement pRecord ) {
        // Compares the record's first field with the transmission document type constant; a null
        // record gives false.
        return pRecord != null && Constants.DOC_TYPE_TRANSMISSION.equals( pRecord.getFieldString( 0, false ) );
    }
}
