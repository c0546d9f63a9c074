/* Small stand-in for the host server's API, written for this module: static access to IData keys
   (get and getString return null for a null IData). */
package com.wm.data;

import java.util.ArrayList;
import java.util.List;

public class ValuesEmulator
{
	public static Object get(IData data, String key)
	{
		if (data == null)
			return null;
		IDataCursor cur = data.getCursor();
		Object o = IDataUtil.get(cur, key);
		cur.destroy();
		return o;
	}

	public static String getString(IData data, String key)
	{
		Object o = get(data, key);
		return o == null ? null : o.toString();
	}

	public static boolean getBoolean(IData data, String key)
	{
		Object o = get(data, key);
		return o instanceof Boolean ? (Boolean)o : Boolean.valueOf(String.valueOf(o));
	}

	public static void put(IData data, String key, Object value)
	{
		IDataCursor cur = data.getCursor();
		IDataUtil.put(cur, key, value);
		cur.destroy();
	}

	public static void remove(IData data, String key)
	{
		if (data == null)
			return;
		IDataCursor cur = data.getCursor();
		IDataUtil.remove(cur, key);
		cur.destroy();
	}

	public static String[] getKeys(IData data)
	{
		List<String> keys = new ArrayList<String>();
		if (data != null)
		{
			IDataCursor cur = data.getCursor();
			for (boolean more = cur.first(); more; more = cur.next())
				keys.add(cur.getKey());
			cur.destroy();
		}
		return keys.toArray(new String[0]);
	}
}
