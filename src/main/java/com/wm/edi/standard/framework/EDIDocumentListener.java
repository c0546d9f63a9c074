/*
 * Callbacks for an envelope's start and end and for each parsed record, each call carrying a
 * string key.
 */
package com.wm.edi.standard.framework;

import com.wm.ff.parse.ParsedElement;

public interface EDIDocumentListener {
	void startEnvelope(String key, String docType);
	void endEnvelope(String key, DocumentInfo info);
	void parseRecord(String key, ParsedElement element, DocumentInfo info);
}
