/* Small stand-in for the host's flat-file parser API, written for this module: what templates may
   ask of a running parse. */
package com.wm.ff.parse;

import com.wm.data.IData;

public interface ParseStatus
{
	IData extractElements(ParsedElement record, ErrorTracker errors, NodeDefinition def, ExistanceCheck check)
			throws StorageException;

	void setValidation(boolean validate);
}
