package com.wm.edi.batch;

import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.ProcessControl;
import com.wm.edi.standard.framework.Template;
import com.wm.edi.standard.framework.util.EmptyProcessControl;
import com.wm.edi.standard.framework.util.OrderedContainerTemplate;
import com.wm.edi.standard.tradacoms.MHDCounter;
import com.wm.edi.standard.tradacoms.MHDTypeVersion;
import com.wm.edi.standard.tradacoms.TradacomsFileTemplate;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.OrderedNodeContainer;
import com.wm.ff.parse.ParseStatus;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.StorageException;

/**
 * A generic batch support provided by EDI
 */
public class BatchTemplate 
    extends OrderedContainerTemplate 
{
    final ProcessControl _emptyProcessControl;
    protected MHDTypeVersion  _verInfo = null;
    protected MHDCounter      _mhdCounter;

    /**
     * @param root The reference model for this instance (CANNOT be null)
     */
    public BatchTemplate(
        OrderedNodeContainer root,
        boolean undefDataAllowed){
        super(root,undefDataAllowed);
        _emptyProcessControl = new EmptyProcessControl();
        _mhdCounter          = new MHDCounter();
        }

    public BatchTemplate(
        OrderedNodeContainer root,
        boolean undefDataAllowed, boolean isRoot) {
        super(root, undefDataAllowed, isRoot);
        _emptyProcessControl = new EmptyProcessControl();
        _mhdCounter          = new MHDCounter();
    }

    /** This constructor supplies a container and also attempts extraction
     * of type/version from a parsed record reference.
     * @param root THe reference container
     * @param record ParsedElement reference
     */
    public BatchTemplate(OrderedNodeContainer root, boolean undefDataAllowed, ParsedElement record) {
        this(root,undefDataAllowed);
        _verInfo = new MHDTypeVersion(record);
    }

    /**
     * Implementers must provide a suitable child template.
     */
    @Override
    public Template createChildTemplate(String id, OrderedNodeContainer children, boolean undefDataAllowed) {
        Template t;
        if ( id.equals("MHD") ) {
            t = new TradacomsFileTemplate(_verInfo,id, children, undefDataAllowed,_mhdCounter);
        } else {
            t = new com.wm.edi.standard.tradacoms.BatchTemplate(children, undefDataAllowed,_mhdCounter);
        }

        return t;
    }
    /**
     * Creates the DocumentInfo used by our children.
     * @return DocumentInfo something usually passed in our setDocumentInfo method.
     */
    @Override
    public DocumentInfo createDocumentInfo() {
        return new DocumentInfo();
    }
    /**
     * Implementers know how to publish their children documents.
     */
    @Override
    public void addChildDocument(DocumentInfo childInfo, Template childTemplate) {
    }
    /**
     * This method allows a container template to customize behaviors for
     * child template processing.
     */
    @Override
    public void getCustomSettings(ProcessControl control) {
        // nothing
    }
    /**
     * Implementers are given the opportunity to extract information for the publishable extract
     * that is more appropriate for them (complex logic) instead of the normal approach where the
     * fields simply mimic the parsed record field definition (like a polled document scan).
     */
    @Override
    public void setDocumentInfo(String id, ParsedElement record, DocumentInfo dInfo, ParseStatus status, NodeUsage usage)
        throws StorageException {
        // nothing
    }
}
