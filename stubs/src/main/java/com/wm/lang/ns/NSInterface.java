/* Small stand-in for the host server's API, written for this module: a namespace folder (interface). */
package com.wm.lang.ns;

public class NSInterface
{
	/** the node type of a folder */
	public static final String TYPE = "interface";
}
