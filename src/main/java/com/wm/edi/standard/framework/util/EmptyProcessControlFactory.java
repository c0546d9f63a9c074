/*
 * Hands out a single EmptyProcessControl, made once in the constructor, for the root and for every
 * document type; both lookups ignore their arguments, so all callers share that instance.
 */
package com.wm.edi.standard.framework.util;

import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.ProcessControl;
import com.wm.edi.standard.framework.ProcessControlFactory;

public class EmptyProcessControlFactory implements ProcessControlFactory
{
    ProcessControl _emptyControl;

    public EmptyProcessControlFactory()
    {
        _emptyControl = new EmptyProcessControl();
    }

    public ProcessControl getRootControl()
    {
        return _emptyControl;
    }

    public ProcessControl getControlFor(String documentType, DocumentInfo info)
    {
        return _emptyControl;
    }
}
