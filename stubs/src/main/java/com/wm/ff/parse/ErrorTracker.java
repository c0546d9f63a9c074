/* Small stand-in for the host's flat-file parser API, written for this module: collects the
   parse errors of a document or record. */
package com.wm.ff.parse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ErrorTracker implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<ParseError> _errors = new ArrayList<ParseError>();

	public void addRunningError(ParseError error)
	{
		_errors.add(error);
	}

	/** the errors so far, in the order added (empty when none) */
	public ParseError[] getRunningErrors()
	{
		return _errors.toArray(new ParseError[0]);
	}
}
