package com.wm.edi.standard.tradacoms;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.OrderedNodeContainer;
import com.wm.ff.parse.ParseStatus;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.StorageException;

/**
 * Template of the reconciliation message RSGRSG of a transmission: its RSG segment gives the
 * transmission's second control number (RSGA) and second receiver reference (RSGB).
 */
public class TradacomsRSGRSGTemplate extends TradacomsMHDTemplate {

    protected DocumentInfo _transmissionInfo;

    public TradacomsRSGRSGTemplate( OrderedNodeContainer pMHDChildren, boolean pUndefDataAllowed,
        DocumentInfo pTransmissionInfo, MHDCounter pCounter ) {
        super( pMHDChildren, pUndefDataAllowed, pCounter );
        _transmissionInfo = pTransmissionInfo;
    }

    public void setDocumentInfo( String pId, ParsedElement pRecord, DocumentInfo pInfo, ParseStatus pStatus,
        NodeUsage pUsage ) throws StorageException {
        super.setDocumentInfo( pId, pRecord, pInfo, pStatus, pUsage );
        if ( "RSG".equals( pId ) ) {
            // allowed data comes without its usage: the iterator stands on it
            IData data = super.parseRecord( _iterator.getNodeUsage(), pId, pRecord, pInfo, pStatus, _errorTracker );
            if ( data != null ) {
                IDataCursor cur = data.getCursor();
                _transmissionInfo.setSecondControlNumber( IDataUtil.getString( cur, "RSG01" ) );
                _transmissionInfo.setSecondReceiverRef( IDataUtil.getString( cur, "RSG02" ) );
                cur.destroy();
            }
        }
    }
}
