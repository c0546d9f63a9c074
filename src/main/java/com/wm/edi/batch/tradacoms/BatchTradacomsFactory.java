package com.wm.edi.batch.tradacoms;

import com.wm.edi.standard.framework.Standard;
import com.wm.edi.standard.tradacoms.TradacomsFactory;
import com.wm.ff.parse.ParsedElement;

import java.io.IOException;

/**
 * A TradacomsFactory specialist that understands the special Batch and MessageHeader records used
 * to demark batches and files in this standard.
 */
public class BatchTradacomsFactory 
extends TradacomsFactory
{
    protected static BatchTradacomsFactory _singleton;
    /**
     * @return A new Standard instance - ie a new Standard
     */
    public Standard createStandard() {
        return new BatchTradacomsStandard();
    }
    /**
     * Return a reference to a Tradacoms factory.  Tradacoms factories are for 
     * processing the Tradacoms standard.
     */
    public static TradacomsFactory getTradacomsFactory() {
        if ( _singleton == null ) {
            _singleton = new BatchTradacomsFactory();
        }
        return _singleton;
    }
    public boolean isStandardRecognized(String data) throws IOException {
        boolean retval = super.isStandardRecognized(data);
        if ( retval == false ) {
            if ( data != null ) {
                if ( data.startsWith("BAT") || data.startsWith("MHD")) retval = true;
            }
        }
        return retval;
    }
    public boolean startsStandard(ParsedElement record) {
        boolean retval = super.startsStandard(record);
        if ( retval == false ) {
            if ( record != null ) {
                String s = record.getFieldString(0,false);
                if ( "BAT".equals(s) || "MHD".equals(s)) retval = true;
            }
        }
        return retval;
    }
}
