/*
 * Declares per-document processing choices: validation, control-number checks, splitting, sender
 * and receiver identification, named custom settings, and int actions for out-of-sequence and
 * duplicate input.
 */
package com.wm.edi.standard.framework;

import java.io.Serializable;

public interface ProcessControl extends Serializable{
	public boolean shouldValidate(DocumentInfo info);
	public boolean shouldValidateControlNumber();
	public boolean shouldSplit();
	public String identifySender(DocumentInfo parentInfo, DocumentInfo info);
	public String identifyReceiver(DocumentInfo parentInfo, DocumentInfo info);
	public String getCustomSetting(String settingName);
	public int getOutOfSequenceAction();
	public int getDuplicateAction();
}
