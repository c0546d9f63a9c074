/* Small stand-in for the host's flat-file parser API, written for this module: helpers. */
package com.wm.ff.parse;

public class Util
{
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
