/* Small stand-in for the host's flat-file parser API, written for this module: the parser's settings. */
package com.wm.ff.parse;

public class Config
{
	private static int bigDocThreshold = -1;

	/** the size (bytes) from which the parser keeps a document's content out of memory; -1: never */
	public static void setBigDocThreshold(int threshold)
	{
		bigDocThreshold = threshold;
	}

	public static int getBigDocThreshold()
	{
		return bigDocThreshold;
	}
}
