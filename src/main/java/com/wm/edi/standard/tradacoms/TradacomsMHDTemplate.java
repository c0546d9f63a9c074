package com.wm.edi.standard.tradacoms;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.edi.base.standard.tradacoms.Resources;
import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.Template;
import com.wm.edi.standard.framework.util.BuildResult;
import com.wm.ff.parse.ErrorTracker;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.OrderedNodeContainer;
import com.wm.ff.parse.ParseError;
import com.wm.ff.parse.ParseStatus;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.StorageException;

/**
 * Template of one TRADACOMS message, MHD ... MTR. The message type and version come from MHD,
 * the MHD message reference is checked against the transmission's sequence, the MTR segment
 * count against the segments read, and a FIL segment gives the file's control number. The
 * trailer message of a file also closes its file.
 */
public class TradacomsMHDTemplate extends BaseTradacomsTemplate {

    protected MHDCounter _mhdCounter;

    protected boolean _parentValidate;

    protected boolean _closesFile;

    protected NodeUsage _usage;

    protected long _segmentCount;

    protected String _fileControlNumber;

    protected ErrorTracker _errorTracker = new ErrorTracker();

    public TradacomsMHDTemplate( OrderedNodeContainer pMHDChildren, boolean pUndefDataAllowed, MHDCounter pCounter ) {
        super( pMHDChildren, pUndefDataAllowed, false );
        _mhdCounter = pCounter;
    }

    public void setParentValidate( boolean pState ) {
        _parentValidate = pState;
    }

    /**
     * @param pState true when this message is the last one of its file: its MTR ends the file too
     */
    public void setClosesFile( boolean pState ) {
        _closesFile = pState;
    }

    /**
     * @return the MHD usage that started this message
     */
    public NodeUsage getUsage() {
        return _usage;
    }

    /**
     * @return the file generation number of the message's FIL segment, or null
     */
    public String getFileControlNumber() {
        return _fileControlNumber;
    }

    public Template createChildTemplate( String pId, OrderedNodeContainer pChildren, boolean pUndefDataAllowed ) {
        return null;
    }

    public BuildResult[] getBuildResults( String pId, ParsedElement pRecord ) {
        BuildResult[] retval = super.getBuildResults( pId, pRecord );
        if ( _closesFile && retval.length == 1 && retval[ 0 ].equals( BuildResult.END_ENVELOPE_RESULT ) ) {
            retval = new BuildResult[] { retval[ 0 ], BuildResult.END_ENVELOPE_RESULT };
        }
        return retval;
    }

    public void setDocumentStartInfo( String pId, ParsedElement pRecord, DocumentInfo pInfo, ParseStatus pStatus,
        NodeUsage pUsage ) throws StorageException {
        _usage = pUsage;
        IData data = super.parseRecord( pUsage, pId, pRecord, pInfo, pStatus, _errorTracker );
        pInfo.setPipelineInfo( "transaction", data );
        MHDTypeVersion verInfo = new MHDTypeVersion( pRecord );
        pInfo.setDocumentType( verInfo.getType() );
        pInfo.setVersion( verInfo.getVersion() );
        pInfo.setControlNumber( verInfo.getCount() );
        if ( _parentValidate ) {
            _mhdCounter.validate( verInfo.getCount(), pInfo );
        }
    }

    public void setDocumentInfo( String pId, ParsedElement pRecord, DocumentInfo pInfo, ParseStatus pStatus,
        NodeUsage pUsage ) throws StorageException {
        if ( pId == null ) {
            return;
        }
        ++_segmentCount;
        if ( pId.equals( Constants.SEGMENT_FIL ) ) {
            _fileControlNumber = pRecord.getFieldString( 1, false );
        }
        else if ( pId.equals( "MTR" ) && pUsage != null ) {
            pStatus.setValidation( _parentValidate );
            IData data = super.parseRecord( pUsage, pId, pRecord, pInfo, pStatus, _errorTracker );
            pStatus.setValidation( false );
            String mtr01 = null;
            if ( data != null ) {
                IDataCursor cur = data.getCursor();
                mtr01 = IDataUtil.getString( cur, "MTR01" );
                cur.destroy();
            }
            if ( _parentValidate && ( mtr01 == null || !mtr01.trim().equals( String.valueOf( _segmentCount ) ) ) ) {
                pInfo.addStructuralError( Resources.getMessage( Resources.INVALID_SEGMENT_COUNT_LONG, mtr01,
                    String.valueOf( _segmentCount ) ) );
            }
        }
    }

    public void close( DocumentInfo pInfo ) {
        super.close( pInfo );
        String errors = getErrorString( _errorTracker );
        if ( errors != null ) {
            pInfo.addStructuralError( Resources.getMessage( Resources.VALIDATION_ERROR_2_LONG, errors ) );
        }
        pInfo.setSplitDocument( false );
        pInfo.setCreateBizDoc( false );
    }

    /**
     * The messages are kept by their file.
     */
    public void addChildDocument( DocumentInfo pChildInfo, Template pChildTemplate ) {
    }

    /**
     * @param pTracker the errors of a validating parse
     * @return the errors, one a line, or null when there are none
     */
    public static String getErrorString( ErrorTracker pTracker ) {
        ParseError[] errors = pTracker.getRunningErrors();
        if ( errors == null || errors.length == 0 ) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for ( int i = 0; i < errors.length; ++i ) {
            if ( i > 0 ) {
                buf.append( '\n' );
            }
            buf.append( errors[ i ] );
        }
        return buf.toString();
    }
}
