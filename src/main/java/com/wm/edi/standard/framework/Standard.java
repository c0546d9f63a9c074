package com.wm.edi.standard.framework;

import com.wm.edi.standard.framework.util.InvalidVersionException;
import com.wm.ff.parse.DelimiterExtractorContainer;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.interfaces;

/*
 * Every standard has a (minimum):
	1) name
	2) Set of Standard Versions supported
 	3) delimiter extractor
	4) record parser 
	5) record identifier 
	6) template
	7) process control factory
*/	

public interface Standard {
	
	
	public String getStandardName();
	
	public String[] getSupportedVersions();
	
	public DelimiterExtractorContainer getDelimiterExtractor();
	
	public interfaces.RecordParser getRecordParser();
	
	public interfaces.RecordIdentifier getRecordIdentifier();
	
	public Template getTemplate(ParsedElement version) throws InvalidVersionException;
		
	public ProcessControlFactory getProcessControlFactory();		
	
} // end of Standard
