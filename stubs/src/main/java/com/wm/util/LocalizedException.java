/* Small stand-in for the host server's API, written for this module: the base of checked
   exceptions with a localized message. */
package com.wm.util;

public class LocalizedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LocalizedException()
	{
	}
}
