/*
 * Drives the TRADACOMS batch level of a parse, the BAT header and EOB trailer that wrap
 * MHD-started files. As records arrive, getBuildResults marks each MHD as the start of an
 * envelope, and createChildTemplate hands the stored MHD type and version and the shared
 * MHDCounter to a new TradacomsFileTemplate. setDocumentStartInfo and setDocumentInfo fill the
 * batch DocumentInfo from BAT and EOB. addChildDocument passes batch attributes and a built
 * EOB/END trailer to each child, and close decides bizdoc creation and reports count and
 * validation errors. createDocumentInfo must run before addChildDocument, which reads the info it
 * stores.
 */
package com.wm.edi.standard.tradacoms;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.edi.base.standard.tradacoms.Resources;
import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.Template;
import com.wm.edi.standard.framework.util.BuildResult;
import com.wm.edi.standard.framework.util.OrderedContainerTemplate;
import com.wm.ff.parse.ErrorTracker;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.OrderedNodeContainer;
import com.wm.ff.parse.ParseStatus;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.StorageException;

import wm.b2b.editn.EDIDocTypeCommon;

public class BatchTemplate extends OrderedContainerTemplate {
    
    /**
     * Raw record set through setFirstRecord and prepended to each child document after the batch
     * info's own first record.
     */
    private String _firstRecord;
    
    /**
     * Batch DocumentInfo created by createDocumentInfo; it stays null until that call, so
     * addChildDocument depends on it having run.
     */
    private DocumentInfo _thisInfo;
    
    /**
     * Type and version of the record last passed to getBuildResults, or null when that record was
     * not MHD.
     */
    private MHDTypeVersion _verInfo;
    
    private TradacomsFileTemplate _lastChildTemplate;
    
    private MHDCounter _mhdCounter;
    
    /**
     * Collects errors from every validating parse in this batch; close turns them into one
     * structural error.
     */
    private ErrorTracker _errorTracker;
    
    /**
     * When true, records of this batch are parsed with validation on, and close checks the child
     * count.
     */
    private boolean _parentValidate;
    
    public BatchTemplate(OrderedNodeContainer pFILContainer, boolean pLenientParsing,
        MHDCounter pCounter ) {
        super(pFILContainer, pLenientParsing, false);
        _mhdCounter = pCounter;
        _errorTracker = new ErrorTracker();
        
    }

    public void setParentValidate(boolean pState) {
        _parentValidate = pState;
    }
    
    public BuildResult[]
        getBuildResults( String pRecordIdentifier, ParsedElement pRecord ) {
        // Built from every record but kept only for MHD, so a following createChildTemplate sees
        // this record's type and version.
        _verInfo = new MHDTypeVersion( pRecord );
        
        BuildResult[] retval = super.getBuildResults( pRecordIdentifier, pRecord );
        if ( "MHD".equals( pRecordIdentifier ) ) {
            // For MHD the results grow by one with the envelope start first: two results from the
            // superclass become three, with START_ENVELOPE_RESULT at index 0.
            BuildResult[] tmp = new BuildResult[ retval.length + 1 ];
            tmp[ 0 ] = BuildResult.START_ENVELOPE_RESULT;
            System.arraycopy( retval, 0, tmp, 1, retval.length );
            retval = tmp; 
        }
        else {
            _verInfo = null;
        }
        return retval;
    }
    
    /////////////////////////////////////////////
    //
    //  createChildTemplate
    //
    // Each child template created is given the
    // file type and version information of the
    // last MHD record and the shared MHD counter
    //
    /////////////////////////////////////////////
    public Template createChildTemplate( String pChildID, OrderedNodeContainer pChildContainer,
        boolean pLenientParsing ) {
        // The child gets _verInfo as left by the latest getBuildResults call, which is null unless
        // that record was an MHD.
        TradacomsFileTemplate tmp =
            new TradacomsFileTemplate( _verInfo, pChildID, pChildContainer, pLenientParsing,
                _mhdCounter );
        tmp.setParentValdiate( _parentValidate );
        _lastChildTemplate = tmp;
        return _lastChildTemplate;
    }

    /////////////////////////////////////////////
    //
    //  setDocumentInfo
    //
    // Set the batch information from the BAT and
    // EOB records. This is called for each node
    // as it is parsed; when the parent validates,
    // the record is validated as well.
    //
    /////////////////////////////////////////////
    public void
        setDocumentInfo( String pRecordIdentifier, ParsedElement pRecord, DocumentInfo pInfo,
            ParseStatus pStatus, NodeUsage pNodeUsage ) throws StorageException {
        if ( pRecordIdentifier != null ) {
            if ( pRecordIdentifier.equals( "EOB" ) ) {
                // Validation is switched on only for this parse and reset to false right after, so
                // the status flag does not carry over to later records.
                if ( _parentValidate ) {
                    pStatus.setValidation( _parentValidate );
                }
                IData data =
                    super.parseRecord( pNodeUsage, pRecordIdentifier, pRecord, pInfo, pStatus,
                        _errorTracker );
                // Pulls end-of-batch info from field EOB01 of the parsed trailer.
                TradacomsTransmissionTemplate.extractEndInfo( data, pInfo, "EOB01" );
                pStatus.setValidation( false );
            }
            else if ( pRecordIdentifier.equals( "BAT" ) ) {
                pInfo.setDocumentType( Constants.DOC_TYPE_BATCH );
                pInfo.setVersion( "1" );
                pInfo.addAttribute(Constants.ATTRIBUTE_VERSION, "1");

                // Checks the BAT control number with the inherited control-number settings and
                // stores the outcome under the Group CtrlNum Status attribute, which
                // addChildDocument later copies to each child.
                TradacomsTransmissionTemplate.validateControlNumber( _validateControlNumber,
                    pInfo, _dupAction, _outOfSequenceAction, pInfo.getTNSenderID(),
                    pInfo.getTNReceiverID(), Constants.DOC_TYPE_BATCH,
                    "Group CtrlNum Status");
            }
        }
        // EOB is excluded because its branch above already parsed it; every other record with a
        // node usage is parsed again here only to validate it.
        if ( pNodeUsage != null && _parentValidate && !"EOB".equals( pRecordIdentifier ) ) {
            pStatus.setValidation( _parentValidate );  
             super.parseRecord( pNodeUsage, pRecordIdentifier, pRecord, pInfo, pStatus,
                 _errorTracker );
            pStatus.setValidation( false );
        }
    }
    public void setDocumentStartInfo( String pRecordID, ParsedElement pNode, DocumentInfo pInfo,
        ParseStatus pStatus, NodeUsage pUsage ) throws StorageException {
        if (pRecordID != null && pRecordID.equals("BAT")) {
            // Parsed without the error tracker; any validation of BAT happens in setDocumentInfo.
            IData data = super.parseRecord(pUsage, pRecordID, pNode, pInfo, pStatus);
            // The parsed BAT fields go to the pipeline under the name group, and the raw BAT text
            // becomes the batch's first record.
            pInfo.setPipelineInfo("group", data);          
            pInfo.setFirstRecord(pNode.getRawData());
            extractBatchStartInfo(data, pInfo);
        }
    }
    
    /////////////////////////////////////////////
    //
    //  addChildDocument
    //
    // Add the child's count to this batch and
    // pass the batch's first record, reference
    // attributes, control number statuses and
    // the EOB/END trailer to the child.
    //
    /////////////////////////////////////////////
    public void addChildDocument( DocumentInfo pChild, Template pChildTemplate ) {
        // Adds the child's counted records to the batch count that close compares with the
        // reported count.
        _thisInfo.addChildCountForValidation( pChild.getChildCountForValidation() );
        
        if (_thisInfo.getFirstRecord() != null) {
            pChild.setPrependContents( _thisInfo.getFirstRecord() );
        }
        if (_firstRecord != null) {
            pChild.setPrependContents(_firstRecord);
        }
        pChild.addAttribute(
            "ApplicationReference",
            _thisInfo.getAttribute( "ApplicationReference" ) );
        pChild.addAttribute(
            "PriorityCode",
            _thisInfo.getAttribute( "PriorityCode" ) );
        pChild.addAttribute( "Group CtrlNum Status",
            _thisInfo.getAttribute( "Group CtrlNum Status" ) );
        
        pChild.addAttribute( "Envelope CtrlNum Status",
            _thisInfo.getAttribute( "Envelope CtrlNum Status" ) );
        // Builds the trailer from the child's count; for example a count of 3 gives EOB=3'END=1'.
        pChild.setAppendContents( "EOB=" + pChild.getChildCount() + "'END=1'" ); 
    }


    public void setChildDocumentInfo( DocumentInfo pInfo, DocumentInfo pChildInfo ) {
       // The relationship label is set only when the newer labelling is enabled; otherwise the
       // child info is left unchanged.
       if ( EDIDocTypeCommon.useNewRelationshipLabel()) {
           pChildInfo.setRelatedDocName( Constants.RELATIONSHIP_NAME_BATCH_TO_FILE );
       }
    }


    /////////////////////////////////////////////
    //
    //  createDocumentInfo
    //
    /////////////////////////////////////////////
    public DocumentInfo createDocumentInfo() {
        _thisInfo = new DocumentInfo();
        
        return _thisInfo;
    }


    /////////////////////////////////////////////
    //
    //  extractBatchStartInfo
    //
    /////////////////////////////////////////////
    private void extractBatchStartInfo( IData pData, DocumentInfo pInfo ) {
        if ( pData != null ) {
            IDataCursor cur = pData.getCursor();
            // BAT01 serves as both the BatchRecipientsReference attribute and the batch control
            // number; a null pData leaves pInfo untouched.
            String bat01 = (String)IDataUtil.get( cur, "BAT01" );
            pInfo.addAttribute( "BatchRecipientsReference", bat01 );  
            pInfo.setControlNumber( bat01 );
            cur.destroy();
        }
    }
    
    /////////////////////////////////////////////
    //
    //  close
    //
    /////////////////////////////////////////////
    public void close( DocumentInfo pInfo ) {
        super.close( pInfo );
        pInfo.setSplitDocument( _split );
        // A bizdoc is created when not reprocessing or when reprocessing at transmission level; at
        // batch level with control-number updating on, none is created and the batch control
        // number is updated instead; any other reprocessing level creates none.
        if ( isReprocessing() ) {
            if ( getReprocessingLevel().equals( Constants.DOC_TYPE_TRANSMISSION ) ) {
                pInfo.setCreateBizDoc( true );
            }
            else if (getReprocessingLevel().equals( Constants.DOC_TYPE_BATCH ) && updateControlNumber()) {
                pInfo.setCreateBizDoc( false ); //make sure this instance doesn't create a bizdoc
                TradacomsTransmissionTemplate.updateControlNumber( pInfo, Constants.DOC_TYPE_BATCH );
            }
            else {
                pInfo.setCreateBizDoc( false );
            }
        }
        else {
            pInfo.setCreateBizDoc( true );
        }
        // With parent validation, a mismatch between counted and reported children adds an error
        // naming both counts, such as reported 5 and counted 4.
        if (_parentValidate && !( pInfo.getChildCountForValidation() == pInfo.getReportedChildCount() ) ) {
            pInfo.addStructuralError( Resources.getMessage( Resources.INVALID_MESSAGE_COUNT_LONG,
                String.valueOf( pInfo.getReportedChildCount() ), String.valueOf( pInfo.getChildCountForValidation() ) ) );
        }
        // A null result means the tracker holds no errors, so nothing is added.
        String errors = TradacomsMHDTemplate.getErrorString( _errorTracker );
        if (errors != null) {
            pInfo.addStructuralError(Resources.getMessage(Resources.VALIDATION_ERROR_2_LONG, errors));
        }
    }


    /////////////////////////////////////////////
    //
    //  setFirstRecord
    //
    /////////////////////////////////////////////
    public void setFirstRecord( String pFirstRecord ) {
        _firstRecord = pFirstRecord;
    }

    /////////////////////////////////////////////
    //
    //  getInfoFromParent
    //
    /////////////////////////////////////////////
    public void getInfoFromParent( DocumentInfo pInfo, DocumentInfo pParentInfo ) {
        // Copies only the application reference and priority code from the parent.
        pInfo.addAttribute(
            "ApplicationReference",
            pParentInfo.getAttribute( "ApplicationReference" ) );
        pInfo.addAttribute(
            "PriorityCode",
            pParentInfo.getAttribute( "PriorityCode" ) );
    }

    /////////////////////////////////////////////
    //
    //  getDocType
    //
    /////////////////////////////////////////////
    public String getDocType() {
        return "groupDocuments";
    }
    
    public void setValidate( boolean pValidate ) {
        // When reprocessing at any level other than transmission, validation is forced off
        // whatever pValidate says.
        if ( isReprocessing() && !getReprocessingLevel().equals( Constants.DOC_TYPE_TRANSMISSION ) )
            super.setValidate( false );
        else
            super.setValidate( pValidate );
    }
    
    public void setValidateControlNumber( boolean pValidate ) {
        // Same rule as setValidate, applied to control-number validation.
        if ( isReprocessing() && !getReprocessingLevel().equals( Constants.DOC_TYPE_TRANSMISSION ) )
            super.setValidateControlNumber( false );
        else 
            super.setValidateControlNumber( pValidate );
    }
}
