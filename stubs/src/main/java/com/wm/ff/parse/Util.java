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
}
