/*
 * Implements ProcessControl with fixed answers: every check returns false, every lookup returns
 * null and both actions return 0, so validation, control-number checks and splitting stay off and
 * no state is kept.
 */
package com.wm.edi.standard.framework.util;

import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.ProcessControl;

public class EmptyProcessControl implements ProcessControl
{

    public boolean shouldValidate(DocumentInfo info)
    {
        // Ignores the DocumentInfo, so no document is ever validated through this control.
        return false;
    }

    public boolean shouldValidateControlNumber()
    {
        return false;
    }

    public boolean shouldSplit()
    {
        return false;
    }

    public String identifySender(DocumentInfo parentInfo,
            DocumentInfo controlInfo)
    {
        return null;
    }

    public String identifyReceiver(DocumentInfo parentInfo,
            DocumentInfo controlInfo)
    {
        return null;
    }

    public String getCustomSetting(String name)
    {
        return null;
    }

    public int getOutOfSequenceAction()
    {
        return 0;
    }

    public int getDuplicateAction()
    {
        return 0;
    }
}
