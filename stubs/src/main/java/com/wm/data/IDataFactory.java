/* Small stand-in for the host server's API, written for this module: makes IData documents. */
package com.wm.data;

import com.wm.util.Values;

public class IDataFactory
{
	public static IData create()
	{
		return new Values();
	}

	public static IData create(int size)
	{
		return new Values();
	}

	public static IData create(Object[][] pairs)
	{
		Values v = new Values();
		for (Object[] pair : pairs)
			v.add((String)pair[0], pair[1]);
		return v;
	}
}
