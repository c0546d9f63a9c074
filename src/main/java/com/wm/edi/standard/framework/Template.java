/*
 * Declares what a standard's template must offer while a document is parsed: recognizing by name
 * where envelopes start and end, building and filling DocumentInfo objects from parsed elements,
 * linking child templates and child documents, and taking validation, splitting and control-number
 * settings.
 */
package com.wm.edi.standard.framework;

import com.wm.edi.standard.framework.util.BuildResult;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.ParseStatus;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.StorageException;

public interface Template
{

    public Template getChildTemplate();

    public BuildResult[] getBuildResults(String name, ParsedElement element);

    public DocumentInfo createDocumentInfo();

    public boolean startsEnvelope(String name);

    public boolean endsEnvelope(String name);

    public void close(DocumentInfo info);

    public void setDocumentStartInfo(String name, ParsedElement element,
            DocumentInfo info, ParseStatus status, NodeUsage childNode)
            throws StorageException;

    public void setDocumentInfo(String name, ParsedElement element,
            DocumentInfo info, ParseStatus status, NodeUsage node)
            throws StorageException;

    public void addChildDocument(DocumentInfo info, Template child);

    public void setValidate(boolean validate);
    
    public void setSplit(boolean split);

    public void setValidateControlNumber(boolean validateControlNumber);

    /**
     * Returns nothing, so any settings read from the ProcessControl must be kept by the template
     * itself.
     */
    public void getCustomSettings(ProcessControl control);

    /**
     * Action codes are plain ints, and EmptyProcessControl returns 0 for both the duplicate and
     * the out-of-sequence action.
     */
    public void setDuplicateControlNumberAction(int action);

    public void setOutOfSequenceControlNumberAction(int action);

    public void getInfoFromParent(DocumentInfo info, DocumentInfo parent);

    public String getDocType();

    /**
     * Reprocessing is set from a String, while isReprocessing reports only a boolean.
     */
    public void setReprocessing(String replaycontrol);

    public boolean isReprocessing();

    public String getReprocessingLevel();

    public void setChildDocumentInfo(DocumentInfo info, DocumentInfo child);

    public void setUpdateControlNumber(boolean update);
}
