/* Small stand-in for the host server's API, written for this module: the journal log handler. It keeps
   the facilities of each product that are let through and writes their entries to the server log. */
package com.wm.app.log;

import java.util.Hashtable;

import com.wm.util.Debug;
import com.wm.util.JournalLogger;

public class JournalLogHandler
{
	private final Hashtable<String, int[]> filter = new Hashtable<String, int[]>();

	public Hashtable<String, int[]> getFilterProductIds()
	{
		return filter;
	}

	public void addFilterProductId(String product, int[] facilities)
	{
		filter.put(product, facilities);
	}

	/** writes the entry to the server log if its product and facility are let through */
	public void log(JournalLogEntry entry)
	{
		int[] facilities = filter.get(entry.product);
		if (facilities == null)
			return;
		for (int f : facilities)
			if (f == entry.major) {
				String facility = entry.product + "." + String.format("%04d", entry.major);
				String name = JournalLogger.getDescription(facility);
				Debug.log(entry.severity, name != null ? name : facility, entry.text);
				return;
			}
	}
}
