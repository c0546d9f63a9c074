/* Small stand-in for the host server's API, written for this module: the plain IData implementation,
   an ordered list of key/value pairs in which a key may stand more than once. */
package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;

public class Values implements IData
{
	private static final long serialVersionUID = 1L;

	private final List<String> keys = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public Values()
	{
	}

	/** sets the first value under this key, or adds it at the end */
	public void put(String key, Object value)
	{
		IDataCursor cur = getCursor();
		IDataUtil.put(cur, key, value);
	}

	public Object get(String key)
	{
		int i = keys.indexOf(key);
		return i < 0 ? null : values.get(i);
	}

	/** adds a pair at the end, even when the key is there already */
	public void add(String key, Object value)
	{
		keys.add(key);
		values.add(value);
	}

	public IDataCursor getCursor()
	{
		return new Cursor();
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < keys.size(); i++)
			sb.append(i == 0 ? "" : ", ").append(keys.get(i)).append('=').append(values.get(i));
		return sb.append('}').toString();
	}

	private class Cursor implements IDataCursor
	{
		private int pos = -1;

		public boolean first()
		{
			pos = keys.isEmpty() ? -1 : 0;
			return pos == 0;
		}

		public boolean first(String key)
		{
			pos = keys.indexOf(key);
			return pos >= 0;
		}

		public boolean last()
		{
			pos = keys.size() - 1;
			return pos >= 0;
		}

		public boolean next()
		{
			if (pos + 1 >= keys.size())
				return false;
			pos++;
			return true;
		}

		public boolean hasMoreData()
		{
			return pos + 1 < keys.size();
		}

		public String getKey()
		{
			return pos >= 0 && pos < keys.size() ? keys.get(pos) : null;
		}

		public void setKey(String key)
		{
			keys.set(pos, key);
		}

		public Object getValue()
		{
			return pos >= 0 && pos < keys.size() ? values.get(pos) : null;
		}

		public void setValue(Object value)
		{
			values.set(pos, value);
		}

		public void insertAfter(String key, Object value)
		{
			pos++;
			keys.add(pos, key);
			values.add(pos, value);
		}

		public boolean delete()
		{
			if (pos < 0 || pos >= keys.size())
				return false;
			keys.remove(pos);
			values.remove(pos);
			pos--;
			return true;
		}

		public void destroy()
		{
		}
	}
}
