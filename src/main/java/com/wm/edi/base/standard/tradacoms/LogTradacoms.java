/*
 * Turns one or two message parameters into an array and hands them to EDILog under the TRADACOMS
 * facility, both as strings and as the formatted message text.
 */
package com.wm.edi.base.standard.tradacoms;

import com.wm.edi.base.EDILog;

/**
 * Logs the TRADACOMS messages of {@link Resources} to the EDI journal log.
 */
public class LogTradacoms {

    public static void log( int pSeverity, int pMessageKey, Object pParam ) {
        log( pSeverity, pMessageKey, new Object[] { pParam } );
    }

    public static void log( int pSeverity, int pMessageKey, Object pParam1, Object pParam2 ) {
        log( pSeverity, pMessageKey, new Object[] { pParam1, pParam2 } );
    }

    private static void log( int pSeverity, int pMessageKey, Object[] pParams ) {
        String[] args = new String[ pParams.length ];
        // String.valueOf turns a null parameter into the text "null" rather than failing.
        for ( int i = 0; i < pParams.length; ++i ) {
            args[ i ] = String.valueOf( pParams[ i ] );
        }
        EDILog.log( pSeverity, EDILog.FAC_EDIBase_Tradacoms, pMessageKey, args,
            Resources.getMessage( pMessageKey, pParams ) );
    }
}
