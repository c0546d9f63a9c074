/* Small stand-in for the trading-networks API, written for this module: the TPA store failed. */
package com.wm.app.tn.tpa;

public class TPAStoreException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TPAStoreException(String msg)
	{
		super(msg);
	}
}
