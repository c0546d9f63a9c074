/* Small stand-in for the host's flat-file parser API, written for this module: the record builder.
   The stand-in parser reads no field format configuration of its own, so resetting it drops nothing. */
package com.wm.ff.parse;

public class BuildRec
{
	public static void resetConfig()
	{
	}
}
