/* Small stand-in for the trading-networks API, written for this module: the external id types, numbered
   in the order the TN data file names them (then as added). */
package com.wm.app.tn.profile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.wm.app.tn.util.TNData;

public class LookupStore
{
	private static final List<String> added = new ArrayList<String>();

	static synchronized List<String> types()
	{
		List<String> types = new ArrayList<String>();
		for (Map<String, String> p : TNData.get("partner").values())
			for (String k : p.keySet())
				if (k.startsWith("id.") && !types.contains(k.substring(3)))
					types.add(k.substring(3));
		for (String t : added)
			if (!types.contains(t))
				types.add(t);
		return types;
	}

	/** the number of an external id type, or null when there is no such type */
	public static Integer getExternalIDType(String name) throws LookupStoreException
	{
		int i = types().indexOf(name);
		return i < 0 ? null : Integer.valueOf(i + 1);
	}

	public static synchronized void addIDType(String name) throws LookupStoreException
	{
		if (!types().contains(name))
			added.add(name);
	}
}
