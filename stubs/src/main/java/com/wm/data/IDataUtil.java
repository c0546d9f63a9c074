/* Small stand-in for the host server's API, written for this module: cursor helpers. */
package com.wm.data;

public class IDataUtil
{
	public static Object get(IDataCursor cur, String key)
	{
		return cur.first(key) ? cur.getValue() : null;
	}

	public static String getString(IDataCursor cur, String key)
	{
		Object o = get(cur, key);
		return o instanceof String ? (String)o : null;
	}

	/** the value at the cursor's position, as a String */
	public static String getString(IDataCursor cur)
	{
		Object o = cur.getValue();
		return o instanceof String ? (String)o : null;
	}

	public static IData getIData(IDataCursor cur, String key)
	{
		Object o = get(cur, key);
		return o instanceof IData ? (IData)o : null;
	}

	public static void put(IDataCursor cur, String key, Object value)
	{
		if (cur.first(key))
			cur.setValue(value);
		else
		{
			cur.last();
			cur.insertAfter(key, value);
		}
	}

	public static void remove(IDataCursor cur, String key)
	{
		if (cur.first(key))
			cur.delete();
	}

	/** copies every key of src into dst, replacing values of keys dst already has */
	public static void merge(IData src, IData dst)
	{
		if (src == null || dst == null)
			return;
		IDataCursor s = src.getCursor();
		IDataCursor d = dst.getCursor();
		for (boolean more = s.first(); more; more = s.next())
			put(d, s.getKey(), s.getValue());
		s.destroy();
		d.destroy();
	}
}
