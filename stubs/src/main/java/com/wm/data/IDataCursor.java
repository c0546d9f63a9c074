/* Small stand-in for the host server's API, written for this module: a cursor over an IData. */
package com.wm.data;

public interface IDataCursor
{
	boolean first();
	boolean first(String key);
	boolean last();
	boolean next();
	boolean hasMoreData();
	String getKey();
	void setKey(String key);
	Object getValue();
	void setValue(Object value);
	void insertAfter(String key, Object value);
	boolean delete();
	void destroy();
}
