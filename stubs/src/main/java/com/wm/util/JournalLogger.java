/* Small stand-in for the host server's API, written for this module: the names of the journal log's
   products (components) and of their facilities. */
package com.wm.util;

import java.util.Hashtable;

public class JournalLogger
{
	private static final Hashtable<String, String> names = new Hashtable<String, String>();

	public static void registerComponent(String product, String description)
	{
		names.put(product, description);
	}

	public static void registerFacility(String product, String facility, String description)
	{
		names.put(product + "." + facility, description);
	}

	/** the description a product or a facility ("product.0000") was registered with, or null */
	public static String getDescription(String name)
	{
		return names.get(name);
	}
}
