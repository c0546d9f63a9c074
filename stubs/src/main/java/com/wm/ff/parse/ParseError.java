/* Small stand-in for the host's flat-file parser API, written for this module: one error found
   while parsing or validating a record. */
package com.wm.ff.parse;

import java.io.Serializable;

public class ParseError implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final short MISSING_MANDATORY = 1;
	public static final short TOO_SHORT = 2;
	public static final short TOO_LONG = 3;
	public static final short TOO_MANY_ELEMENTS = 4;
	public static final short NO_USAGE = 11;

	private final short _code;
	private final String _detail;

	public ParseError(short code)
	{
		this(code, null);
	}

	public ParseError(short code, String detail)
	{
		_code = code;
		_detail = detail;
	}

	public String toString()
	{
		String text;
		switch (_code)
		{
			case MISSING_MANDATORY: text = "Missing mandatory element"; break;
			case TOO_SHORT: text = "Value shorter than the minimum length"; break;
			case TOO_LONG: text = "Value longer than the maximum length"; break;
			case TOO_MANY_ELEMENTS: text = "More elements than the record definition has"; break;
			case NO_USAGE: text = "Record not defined at this position"; break;
			default: text = "Parse error " + _code;
		}
		return _detail == null ? text : text + ": " + _detail;
	}
}
