/* Small stand-in for the trading-networks API, written for this module: a doc type's failure. */
package com.wm.app.tn.doc;

public class BizDocTypeException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BizDocTypeException(String msg)
	{
		super(msg);
	}

	public BizDocTypeException(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public void addException(Exception e)
	{
		addSuppressed(e);
	}
}
