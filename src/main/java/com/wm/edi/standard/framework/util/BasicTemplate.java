/*
 * Gives Template implementations plain storage for the split, validation, control-number and
 * reprocessing settings, each written by its setter and read by subclasses or the getters. It also
 * gives empty defaults for the document-info hooks, so a subclass overrides only those it uses.
 * getDocType reports "BAD" until overridden.
 */
package com.wm.edi.standard.framework.util;

import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.ProcessControl;
import com.wm.edi.standard.framework.Template;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.ParseStatus;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.StorageException;

public abstract class BasicTemplate implements Template
{

    protected boolean _split;
    protected boolean _validate;
    protected boolean _validateControlNumber;
    /**
     * _dupAction and _outOfSequenceAction keep whatever codes callers pass; no range is checked
     * here.
     */
    protected int _dupAction;
    protected int _outOfSequenceAction;
    private boolean _isReprocessing;
    private String _reprocessingLevel;
    private boolean _updateControlNumber;

    public BasicTemplate()
    {
    }

    public void setSplit(boolean split)
    {
        _split = split;
    }

    public void setValidate(boolean validate)
    {
        _validate = validate;
    }

    public void setValidateControlNumber(boolean validate)
    {
        _validateControlNumber = validate;
    }

    /**
     * Does nothing by default; a subclass overrides it to read its own settings from the
     * ProcessControl.
     */
    public void getCustomSettings(ProcessControl control)
    {
    }

    public void setDuplicateControlNumberAction(int dupAction)
    {
        _dupAction = dupAction;
    }

    public void setOutOfSequenceControlNumberAction(int oosAction)
    {
        _outOfSequenceAction = oosAction;
    }

    public void setDocumentStartInfo(String id, ParsedElement record,
            DocumentInfo info, ParseStatus status, NodeUsage childUsage)
            throws StorageException
    {
    }

    public void getInfoFromParent(DocumentInfo info, DocumentInfo parent)
    {
    }

    public String getDocType()
    {
        return "BAD";
    }

    /**
     * Reprocessing is a one-way switch: nothing here sets _isReprocessing back to false, and a
     * later call only replaces the level.
     */
    public void setReprocessing(String level)
    {
        _isReprocessing = true;
        _reprocessingLevel = level;
    }

    public boolean isReprocessing()
    {
        return _isReprocessing;
    }

    public String getReprocessingLevel()
    {
        return _reprocessingLevel;
    }

    public void setChildDocumentInfo(DocumentInfo info, DocumentInfo child)
    {
    }

    public void setUpdateControlNumber(boolean update)
    {
        _updateControlNumber = update;
    }
    
    public boolean updateControlNumber(){
    	return _updateControlNumber;
    }
}
