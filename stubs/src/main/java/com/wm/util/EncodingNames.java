/* Small stand-in for the host server's API, written for this module: maps an encoding name (MIME or
   Java) to the name Java's readers and writers take. */
package com.wm.util;

import java.nio.charset.Charset;

public class EncodingNames
{
	/** the Java name of the encoding, or null when it is null or unknown */
	public static String getJavaName(String name)
	{
		try {
			return name == null ? null : Charset.forName(name.trim()).name();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
