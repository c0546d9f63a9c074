/* Small stand-in for the trading-networks API, written for this module: an id-type lookup failed. */
package com.wm.app.tn.profile;

public class LookupStoreException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LookupStoreException(String msg)
	{
		super(msg);
	}
}
