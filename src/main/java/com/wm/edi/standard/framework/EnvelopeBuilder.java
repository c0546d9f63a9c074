/*
 * Collects an envelope's output in an in-memory byte buffer behind a character writer. It also
 * keeps fields for a parent builder and a template, which the shown constructors do not set.
 * Methods for child envelopes, data, header, trailer and data stream are the points subclasses
 * override.
 */
package com.wm.edi.standard.framework;

import com.wm.ff.parse.ParsedElement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

public class EnvelopeBuilder {
	protected Writer _out;
	protected OutputStream _byteOut;
	protected EnvelopeBuilder _parent;
	protected Template _thisTemplate;
	/**
	 * Leaves _out and _byteOut null, so a subclass using it must assign both before writing.
	 */
	protected EnvelopeBuilder(){
		
	}
	
	public EnvelopeBuilder(Template thisTemplate, String encoding){
		_byteOut = new ByteArrayOutputStream();
		// With no charset given, the writer uses the platform default. It buffers, so text reaches
		// _byteOut only after _out is flushed.
		_out = new OutputStreamWriter(_byteOut);
	}
	public EnvelopeBuilder startChildEnvelope(String recordID,ParsedElement element,Template thisTemplate){
		return null;
	}
	public EnvelopeBuilder endChildEnvelope(String recordID,ParsedElement element){
		return null;
	}
	public void addData(ParsedElement element){
		
	}
	public ParsedElement getEnvelopeHeader(){
		return null;
	}
	public ParsedElement getEnvelopeTrailer(){
		return null;
	}
	public InputStream getData(){
		return null;
	}
	public boolean hasChildEnvelopes(){
		return false;
	}
	public Iterator getChildEnvelopeIterator(){
		return null;
	}

	class ChildEnvelope {
		
	}
}
