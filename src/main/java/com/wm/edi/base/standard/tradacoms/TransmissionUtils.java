/*
 * Builds a TransmissionInfo by reading the STX elements of a parsed segment through IData cursors:
 * composites STX01 to STX04 are split into their two components, STX05 becomes the control number,
 * and the remaining values become attributes.
 */
package com.wm.edi.base.standard.tradacoms;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * Reads the transmission information out of a parsed STX segment:
 * STX=STDS01:STDS02+FROM01:FROM02+UNTO01:UNTO02+TRDT01:TRDT02+SNRF+RCRF+APRF+PRCD
 */
public class TransmissionUtils {

    /**
     * @param pSTX the STX segment as parsed by the envelope schema (may be null)
     * @return the transmission information, empty when pSTX is null
     */
    public static TransmissionInfo extractTransmissionStartInfo( IData pSTX ) {
        TransmissionInfo retval = new TransmissionInfo();
        if ( pSTX != null ) {
            IDataCursor cur = pSTX.getCursor();
            // Each call returns a two-element array with nulls where the composite or a component
            // is missing, so the indexing below needs no checks of its own.
            String[] stds = getComponents( cur, "STX01", "STDS" );
            String[] from = getComponents( cur, "STX02", "FROM" );
            String[] unto = getComponents( cur, "STX03", "UNTO" );
            String[] trdt = getComponents( cur, "STX04", "TRDT" );
            retval.setVersion( stds[ 1 ] );
            retval.setSenderQualifier( from[ 0 ] );
            retval.setSenderID( from[ 1 ] );
            retval.setReceiverQualifier( unto[ 0 ] );
            retval.setReceiverID( unto[ 1 ] );
            retval.setDocDate( trdt[ 0 ] );
            retval.setDocTime( trdt[ 1 ] );
            retval.setControlNumber( IDataUtil.getString( cur, "STX05" ) );
            // The first STDS component becomes an attribute, while the second was stored above as
            // the version.
            putAttribute( retval, "SyntaxRulesIdentifier", stds[ 0 ] );
            putAttribute( retval, "ReceiversTransmissionReference", IDataUtil.getString( cur, "STX06" ) );
            putAttribute( retval, "ApplicationReference", IDataUtil.getString( cur, "STX07" ) );
            putAttribute( retval, "PriorityCode", IDataUtil.getString( cur, "STX08" ) );
            // Only the outer cursor is released here; getComponents releases its own.
            cur.destroy();
        }
        return retval;
    }

    // the two components <prefix>01 and <prefix>02 of a composite element
    private static String[] getComponents( IDataCursor pCursor, String pElement, String pPrefix ) {
        // Example: STX02 holding FROM01 and FROM02 gives both values in order; no STX02 gives two
        // nulls.
        String[] retval = new String[ 2 ];
        IData composite = IDataUtil.getIData( pCursor, pElement );
        if ( composite != null ) {
            IDataCursor cur = composite.getCursor();
            retval[ 0 ] = IDataUtil.getString( cur, pPrefix + "01" );
            retval[ 1 ] = IDataUtil.getString( cur, pPrefix + "02" );
            cur.destroy();
        }
        return retval;
    }

    private static void putAttribute( TransmissionInfo pInfo, String pName, String pValue ) {
        // Null values are skipped, so a segment without STX06 to STX08 leaves those names out of
        // the map.
        if ( pValue != null ) {
            pInfo.getAttributes().put( pName, pValue );
        }
    }
}
