/* Small stand-in for the trading-networks API, written for this module: a partner-profile lookup failed. */
package com.wm.app.tn.profile;

public class ProfileStoreException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ProfileStoreException(String msg)
	{
		super(msg);
	}
}
