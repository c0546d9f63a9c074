/*
 * Tracks one TRADACOMS file while it is parsed, choosing a message template per MHD and naming
 * each message's content part. setDocumentStartInfo decides from the presence of a usage whether
 * this template is a whole file or a single message; for a file, getBuildResults swaps in a new
 * message template whenever an MHD of a configured message type arrives, and addChildDocument
 * numbers the detail and error parts. close then writes the count and VAT attributes, validates
 * the control number and asks for a document stored as one part per message.
 */
package com.wm.edi.standard.tradacoms;

import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.ProcessControl;
import com.wm.edi.standard.framework.Template;
import com.wm.edi.standard.framework.util.BuildResult;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.OrderedNodeContainer;
import com.wm.ff.parse.ParseStatus;
import com.wm.ff.parse.ParsedElement;

/**
 * Template of one TRADACOMS file: a header message, detail messages, an optional VAT message
 * and a trailer message, as configured in the version file ({@link TradacomsConfig}). A message
 * type that is not configured makes a file of one message. Opened by its parent without an
 * MHD usage, the file holds {@link TradacomsMHDTemplate} messages and is closed by its trailer;
 * opened on an MHD usage (as {@link com.wm.edi.batch.BatchTemplate} does) it is that message.
 */
public class TradacomsFileTemplate extends BaseTradacomsTemplate {

    /**
     * Null when the starting message type is not configured; then every message is named as an
     * error part and the first message closes the file.
     */
    protected FileMessageStructure _structure;

    protected MHDCounter _mhdCounter;

    protected boolean _parentValidate;

    /**
     * True when setDocumentStartInfo received no usage; only then are MHDs intercepted, and close
     * adds just this template's structural errors instead of calling the base close.
     */
    protected boolean _isFile;

    protected TradacomsMHDTemplate _messageTemplate;

    /**
     * Set by createDocumentInfo; getCustomSettings and addChildDocument use it, so that call has
     * to come first.
     */
    protected DocumentInfo _thisInfo;

    /**
     * Counts detail messages from 1 and ends up as the Detail Message Count attribute;
     * _errorPartCount numbers error parts separately.
     */
    protected long _detailCount;

    protected long _errorPartCount;

    protected boolean _hasVAT;

    public TradacomsFileTemplate( MHDTypeVersion pVerInfo, String pId, OrderedNodeContainer pMHDChildren,
        boolean pUndefDataAllowed, MHDCounter pCounter ) {
        super( pMHDChildren, pUndefDataAllowed, false );
        _mhdCounter = pCounter;
        String type = pVerInfo == null ? null : pVerInfo.getType();
        _structure = TradacomsConfig.getTradacomsConfig().reverseLookup( type );
        // At this point _parentValidate is still false, so the first message template starts
        // without parent validation until setParentValdiate is called.
        _messageTemplate = createMessageTemplate( type );
    }

    public void setParentValdiate( boolean pState ) {
        _parentValidate = pState;
        _messageTemplate.setParentValidate( pState );
    }

    private TradacomsMHDTemplate createMessageTemplate( String pType ) {
        TradacomsMHDTemplate retval = new TradacomsMHDTemplate( _container, _undefDataAllowed, _mhdCounter );
        retval.setParentValidate( _parentValidate );
        // The trailer's template closes the file; with no configured structure every message
        // template does, giving a one-message file.
        retval.setClosesFile( _structure == null || _structure.getTrailerName().equals( pType ) );
        return retval;
    }

    public Template createChildTemplate( String pId, OrderedNodeContainer pChildren, boolean pUndefDataAllowed ) {
        return null;
    }

    /**
     * @return the template of the message being started
     */
    public Template getChildTemplate() {
        return _messageTemplate;
    }

    /**
     * An MHD of a message of this file starts the next message.
     */
    public BuildResult[] getBuildResults( String pId, ParsedElement pRecord ) {
        if ( _isFile && "MHD".equals( pId ) && _structure != null ) {
            String type = new MHDTypeVersion( pRecord ).getType();
            if ( type.equals( _structure.getHeaderName() ) || type.equals( _structure.getDetailName() )
                || type.equals( _structure.getVATName() ) || type.equals( _structure.getTrailerName() ) ) {
                // The start result carries the usage of the template current until now, and the
                // new template for this type becomes what getChildTemplate returns.
                NodeUsage usage = _messageTemplate.getUsage();
                _messageTemplate = createMessageTemplate( type );
                return new BuildResult[] { BuildResult.getStartResult( usage ) };
            }
        }
        // Other records, MHDs of unconfigured types, and all records of a single-message template
        // go to the base class.
        return super.getBuildResults( pId, pRecord );
    }

    public DocumentInfo createDocumentInfo() {
        _thisInfo = super.createDocumentInfo();
        return _thisInfo;
    }

    public void setDocumentStartInfo( String pId, ParsedElement pRecord, DocumentInfo pInfo, ParseStatus pStatus,
        NodeUsage pUsage ) {
        _isFile = pUsage == null;
        MHDTypeVersion verInfo = new MHDTypeVersion( pRecord );
        FileMessageStructure structure = TradacomsConfig.getTradacomsConfig().reverseLookup( verInfo.getType() );
        // Example: an MHD whose type is a configured file's header names the document by that
        // file's name; an unconfigured type names it by the message type itself.
        pInfo.setDocumentType( structure == null ? verInfo.getType() : structure.getFileName() );
        pInfo.setVersion( verInfo.getVersion() );
    }

    /**
     * The messages carry the file's records.
     */
    public void setDocumentInfo( String pId, ParsedElement pRecord, DocumentInfo pInfo, ParseStatus pStatus,
        NodeUsage pUsage ) {
    }

    public void getInfoFromParent( DocumentInfo pInfo, DocumentInfo pParentInfo ) {
        pInfo.addAttribute( "ApplicationReference", pParentInfo.getAttribute( "ApplicationReference" ) );
        pInfo.addAttribute( "PriorityCode", pParentInfo.getAttribute( "PriorityCode" ) );
    }

    public void getCustomSettings( ProcessControl pControl ) {
        // Only the exact string "true" switches storage; EDIBizDocProxy_Impl then keeps the whole
        // file as one content part instead of Header, one part per message and Trailer.
        if ( "true".equals( pControl.getCustomSetting( ProcessControlFactory_Impl.CUSTOM_SETTING_ALTERNATE_STORAGE ) ) ) {
            _thisInfo.useAlternateStorageMethod1();
        }
    }

    /**
     * Counts the message and names it as a content part of the file.
     */
    public void addChildDocument( DocumentInfo pChildInfo, Template pChildTemplate ) {
        _thisInfo.incrementChildCountForValidation();
        String fileControlNumber = ( (TradacomsMHDTemplate)pChildTemplate ).getFileControlNumber();
        // A message that reports a file control number overrides the one already on the file's
        // info.
        if ( fileControlNumber != null ) {
            _thisInfo.setControlNumber( fileControlNumber );
        }
        String type = pChildInfo.getDocType();
        String partName;
        if ( _structure == null ) {
            partName = MessageUtils.getErrorContentPartName( ++_errorPartCount );
        }
        else if ( type.equals( _structure.getHeaderName() ) ) {
            partName = MessageUtils.getHeaderContentPartName();
        }
        else if ( type.equals( _structure.getDetailName() ) ) {
            // Example: a header, two details and a trailer get the header part, detail parts 1 and
            // 2 and the trailer part, leaving _detailCount at 2.
            partName = MessageUtils.getDetailContentPartName( ++_detailCount );
        }
        else if ( type.equals( _structure.getVATName() ) ) {
            _hasVAT = true;
            partName = MessageUtils.getVatContentPartName();
        }
        else if ( type.equals( _structure.getTrailerName() ) ) {
            partName = MessageUtils.getTrailerContentPartName();
        }
        else {
            partName = MessageUtils.getErrorContentPartName( ++_errorPartCount );
        }
        pChildInfo.setContentPartName( partName );
    }

    public void close( DocumentInfo pInfo ) {
        if ( _isFile ) {
            // the messages check their own segments
            pInfo.addStructuralErrors( _structuralErrors );
        }
        else {
            super.close( pInfo );
        }
        pInfo.addAttribute( "Detail Message Count", String.valueOf( _detailCount ) );
        pInfo.addAttribute( "Has VAT Message", _hasVAT ? Constants.ATTRIBUTE_VALUE_HAS_VAT
            : Constants.ATTRIBUTE_VALUE_NO_VAT );
        TradacomsTransmissionTemplate.validateControlNumber( _validateControlNumber, pInfo, _dupAction,
            _outOfSequenceAction, pInfo.getTNSenderID(), pInfo.getTNReceiverID(), pInfo.getDocType(),
            "Transaction CtrlNum Status" );
        // Makes the document builder store the file as Header, one part per message and Trailer,
        // unless the alternate storage setting was applied.
        pInfo.setStoreChildrenAsContentPart( true );
        pInfo.setSplitDocument( _split );
        // When reprocessing, a file document is requested only at transmission or batch level;
        // outside reprocessing it is requested in every case.
        pInfo.setCreateBizDoc( !isReprocessing() || Constants.DOC_TYPE_TRANSMISSION.equals( getReprocessingLevel() )
            || Constants.DOC_TYPE_BATCH.equals( getReprocessingLevel() ) );
    }

    public String getDocType() {
        return "transactionDocuments";
    }
}
