/*
 * Pairs a fixed name with a DocumentInfo that can be saved and replaced at any time.
 */
package com.wm.edi.standard.framework;

import java.io.Serializable;

public class Part implements Serializable {

	private String _name;
	/**
	 * Serializing a Part with saved contents fails unless the DocumentInfo is serializable too.
	 */
	private DocumentInfo _docInfo;
	
	public Part(String name){
		_name = name;
	}
	public String getName(){
		return _name;
	}
	public DocumentInfo getContents(){
		// Null until saveContents is first called.
		return _docInfo;
	}
	public void saveContents(DocumentInfo info){
		_docInfo = info;
	}
}
