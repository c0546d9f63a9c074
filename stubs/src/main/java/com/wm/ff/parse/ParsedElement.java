/* Small stand-in for the host's flat-file parser API, written for this module: a parsed record or
   element. A record's children are [tag, element1, element2, ...]; a composite element's children are
   its components; a simple element has no children and acts as its own only component. Values have the
   release characters removed; blank values are kept as read. The boolean of get/getFieldString says
   whether the child is required: true makes an absent child an error, false gives null. */
package com.wm.ff.parse;

import java.io.Serializable;

public class ParsedElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String _value;
	private final ParsedElement[] _children;
	private final String _raw;

	/** a simple element */
	ParsedElement(String value)
	{
		this(value, null, null);
	}

	/** a record (raw: the segment as read, with its terminator) or a composite element */
	ParsedElement(String value, ParsedElement[] children, String raw)
	{
		_value = value;
		_children = children;
		_raw = raw;
	}

	public int getChildCount()
	{
		return _children == null ? 1 : _children.length;
	}

	public ParsedElement get(int i)
	{
		return get(i, true);
	}

	public ParsedElement get(int i, boolean required)
	{
		if (_children == null && i == 0)
			return this;
		if (_children != null && i >= 0 && i < _children.length)
			return _children[i];
		if (required)
			throw new IndexOutOfBoundsException("no child " + i + " in " + _value);
		return null;
	}

	/** the text of child i (a composite's text includes its component delimiters) */
	public String getFieldString(int i, boolean required)
	{
		ParsedElement e = get(i, required);
		return e == null ? null : e._value;
	}

	public String getRawData()
	{
		return _raw != null ? _raw : _value;
	}

	boolean isEmpty()
	{
		if (_children == null)
			return _value.length() == 0;
		for (ParsedElement c : _children)
			if (!c.isEmpty())
				return false;
		return true;
	}

	String getValue()
	{
		return _value;
	}

	public String toString()
	{
		return getRawData();
	}
}
