/*
 * Adds a callback made before a record is parsed, given its definition and parser.
 */
package com.wm.edi.standard.framework;

import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.Parser;

public interface QueryListener extends EDIDocumentListener{
	public void preParseRecord(String key, String docType,NodeDefinition def, Parser status);
}
