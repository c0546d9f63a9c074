/* Small stand-in for the host server's API, written for this module: a pipeline document,
   ordered key/value pairs (duplicate keys allowed), serializable with its values. */
package com.wm.data;

public interface IData extends java.io.Serializable
{
	IDataCursor getCursor();
}
