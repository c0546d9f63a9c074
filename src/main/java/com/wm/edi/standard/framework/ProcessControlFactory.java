/*
 * Supplies a root ProcessControl, and another chosen by key and document info.
 */
package com.wm.edi.standard.framework;

public interface ProcessControlFactory{

	public ProcessControl getRootControl();
	
	public ProcessControl getControlFor(String key, DocumentInfo info);
}
