/* Small stand-in for the trading-networks API, written for this module: a doc type's failure. */
package com.wm.app.tn.doc;

import java.util.ArrayList;
import java.util.List;

public class BizDocTypeException extends Exception
{
	private static final long serialVersionUID = 1L;
	private final List<Exception> exceptions = new ArrayList<Exception>();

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
		exceptions.add(e);
	}

	public Exception[] getExceptions()
	{
		return exceptions.toArray(new Exception[0]);
	}
}
