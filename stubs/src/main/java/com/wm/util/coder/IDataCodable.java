/* Small stand-in for the host server's API, written for this module: an object that converts to an IData. */
package com.wm.util.coder;

import com.wm.data.IData;

public interface IDataCodable
{
	IData getIData();
}
