/* Small stand-in for the host's flat-file parser API, written for this module: helpers. */
package com.wm.ff.parse;

import java.io.IOException;

import com.wm.ff.parse.io.FFDataSource;

public class Util
{
	/** fills buf from the source (after any leading whitespace when skipWhitespace); returns the number
	    of characters put in, -1 at the end of the data */
	public static int fillBuffer(FFDataSource src, char[] buf, boolean skipWhitespace) throws IOException
	{
		int c = src.read();
		while (skipWhitespace && c >= 0 && Character.isWhitespace(c))
			c = src.read();
		int n = 0;
		while (c >= 0 && n < buf.length)
		{
			buf[n++] = (char) c;
			if (n < buf.length)
				c = src.read();
		}
		return n > 0 ? n : -1;
	}

	/** the character a delimiter description stands for (a character, an escape such as \n,
	    or a hex code such as 0x1C), or -1 when it can't be resolved */
	public static int getChar(String s)
	{
		if (s == null || s.length() == 0)
			return -1;
		if (s.length() == 1)
			return s.charAt(0);
		if (s.length() == 2 && s.charAt(0) == '\\')
		{
			int i = "nrtf\\".indexOf(s.charAt(1));
			return i < 0 ? -1 : "\n\r\t\f\\".charAt(i);
		}
		if (s.startsWith("0x") || s.startsWith("0X"))
		{
			try {
				int c = Integer.parseInt(s.substring(2), 16);
				return c <= Character.MAX_VALUE ? c : -1;
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}
}
