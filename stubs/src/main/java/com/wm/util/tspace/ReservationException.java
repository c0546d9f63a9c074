/* Small stand-in for the host server's API, written for this module: a temporary-space reservation failed. */
package com.wm.util.tspace;

public class ReservationException extends Exception
{
	public ReservationException(String message)
	{
		super(message);
	}
}
