/* Small stand-in for the host server's API, written for this module: one step of a WmPath: a key
   and, when given as key[n], the index into the array value. */
package com.wm.lang.ns;

public class WmPathItem
{
	private final String _name;
	private final int _index;

	public WmPathItem(String name, int index)
	{
		_name = name;
		_index = index;
	}

	public String getName()
	{
		return _name;
	}

	/** -1 when the step has no index */
	public int getIndex()
	{
		return _index;
	}
}
