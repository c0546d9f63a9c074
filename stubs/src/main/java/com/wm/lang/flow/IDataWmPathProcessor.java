/* Small stand-in for the host server's API, written for this module: follows a parsed WmPath through
   an IData. A step selects the key's (first) value; an index selects an element of an array value. */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.WmPathItem;

public class IDataWmPathProcessor
{
	/** the value at the path, or null when any step is missing */
	public static Object getNode(IData data, WmPathItem[] path)
	{
		Object node = data;
		for (WmPathItem item : path)
		{
			if (!(node instanceof IData))
				return null;
			IDataCursor c = ((IData) node).getCursor();
			node = c.first(item.getName()) ? c.getValue() : null;
			c.destroy();
			if (item.getIndex() >= 0)
				node = node instanceof Object[] && item.getIndex() < ((Object[]) node).length
						? ((Object[]) node)[item.getIndex()] : null;
		}
		return node;
	}
}
