/* Small stand-in for the trading-networks API, written for this module: a TN store failed. */
package com.wm.app.tn.db;

public class DatastoreException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DatastoreException(String msg)
	{
		super(msg);
	}
}
