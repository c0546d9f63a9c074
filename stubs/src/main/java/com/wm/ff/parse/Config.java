/* Small stand-in for the host's flat-file parser API, written for this module: the parser's settings. */
package com.wm.ff.parse;

public class Config
{
	/** the size (bytes) from which the parser keeps a document's content out of memory; the stand-in
	    parser keeps every document in memory, so the setting has no effect */
	public static void setBigDocThreshold(int threshold)
	{
	}
}
