/* Small stand-in for the host server's API, written for this module: the server log (stderr). */
package com.wm.util;

public class Debug
{
	public static void log(int level, String facility, String message)
	{
		System.err.println("[" + facility + ":" + level + "] " + message);
	}
}
