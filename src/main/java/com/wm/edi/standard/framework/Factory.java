/*
 * Declares how a standard is recognised from a text buffer, how its Standard object is created,
 * and the names and versions it reports.
 */
package com.wm.edi.standard.framework;

import com.wm.ff.parse.ParsedElement;

import java.io.IOException;

public interface Factory {
	//Stream Reader, return result
	boolean isStandardRecognized(String buffer) throws IOException;
	
	//Factory...creates the Standard
	Standard createStandard();

	//ID
	String getStandardName();

	String getStandardDocTypeName();

	/**
	 * Redeclaring equals adds no obligation: implementations keep Object's identity comparison
	 * unless they override it.
	 */
	@Override
	boolean equals(Object ref);
	
	//getVersions
	String[] getSupportedVersions();
	
	int getCharsToRead();
	
	boolean startsStandard(ParsedElement record);
	
	
}
