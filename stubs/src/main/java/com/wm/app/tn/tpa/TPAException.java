/* Small stand-in for the trading-networks API, written for this module: a TPA operation was refused;
   getIData() gives the TPA's details. */
package com.wm.app.tn.tpa;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

public class TPAException extends Exception
{
	private static final long serialVersionUID = 1L;
	private final IData data;

	public TPAException(String msg, IData data)
	{
		super(msg);
		this.data = data != null ? data : IDataFactory.create(new Object[][] {{"error", msg}});
	}

	public IData getIData()
	{
		return data;
	}
}
