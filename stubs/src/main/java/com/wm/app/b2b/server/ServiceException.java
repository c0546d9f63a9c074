/* Small stand-in for the host server's API, written for this module: a service failed. */
package com.wm.app.b2b.server;

public class ServiceException extends Exception
{
	public ServiceException(String message)
	{
		super(message);
	}

	public ServiceException(Throwable cause)
	{
		super(cause.toString(), cause);
	}
}
