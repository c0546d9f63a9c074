/* Small stand-in for the trading-networks API, written for this module: the document attributes of the
   TN data file, and those inserted since. */
package com.wm.app.tn.db;

import java.util.LinkedHashMap;
import java.util.Map;

import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.util.TNData;

public class BizDocAttributeStore
{
	private static final Map<String, BizDocAttribute> inserted = new LinkedHashMap<String, BizDocAttribute>();

	/** the attribute, or null */
	public static synchronized BizDocAttribute get(String id, boolean withDeleted)
	{
		BizDocAttribute a = inserted.get(id);
		Map<String, String> m = TNData.get("attribute").get(id);
		if (a == null && m != null)
			a = new BizDocAttribute(id, m.get("name"), m.get("description"), m.getOrDefault("type", "STRING"), true);
		return a == null || (a.isDeleted() && !withDeleted) ? null : a;
	}

	public static BizDocAttribute get(String id)
	{
		return get(id, false);
	}

	public static synchronized void insert(BizDocAttribute attr) throws DatastoreException
	{
		if (get(attr.getId(), true) != null)
			throw new DatastoreException("Attribute " + attr.getId() + " exists");
		inserted.put(attr.getId(), attr);
	}
}
