/* Small stand-in for the trading-networks API, written for this module: the document types of the TN data
   file (made from their class and settings) and those saved since, by id; first TN's own "Unknown" type
   (000000000000000000111111), the type of documents whose own type is not defined. */
package com.wm.app.tn.db;

import java.util.LinkedHashMap;
import java.util.Map;

import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.TestDocType;
import com.wm.app.tn.util.TNData;
import com.wm.data.IData;
import com.wm.data.IDataUtil;

public class BizDocTypeStore
{
	private static Map<String, BizDocType> types;

	private static synchronized Map<String, BizDocType> types()
	{
		if (types == null)
		{
			types = new LinkedHashMap<String, BizDocType>();
			BizDocType unknown = new TestDocType();
			unknown.setId("000000000000000000111111");
			unknown.setName("Unknown");
			types.put(unknown.getId(), unknown);
			for (Map.Entry<String, Map<String, String>> e : TNData.get("doctype").entrySet())
			{
				try {
					BizDocType t = (BizDocType)Class.forName(e.getValue().get("class")).getDeclaredConstructor().newInstance();
					IData d = t.getIData();
					IDataUtil.merge(TNData.toIData(e.getValue(), "data."), d);
					com.wm.data.ValuesEmulator.put(d, "TypeID", e.getKey());
					com.wm.data.ValuesEmulator.put(d, "TypeName", e.getValue().get("name"));
					t.setIData(d);
					for (Map.Entry<String, String> a : e.getValue().entrySet())
						if (a.getKey().startsWith("attribute."))
							t.setAttributeTransform(BizDocAttributeStore.get(a.getKey().substring(10), true), "required".equals(a.getValue()), -1, null);
					types.put(e.getKey(), t);
				} catch (ReflectiveOperationException x) {
					throw new IllegalStateException("doc type " + e.getKey() + ": " + x, x);
				}
			}
		}
		return types;
	}

	/** forgets the doc types: the next use reads the TN data file again */
	public static synchronized void reset()
	{
		types = null;
	}

	public static synchronized void save(BizDocType type)
	{
		types().put(type.getId(), type);
	}

	/** the doc types, in the order they were registered */
	public static synchronized BizDocType[] list()
	{
		return types().values().toArray(new BizDocType[0]);
	}

	/** the doc type, or null */
	public static BizDocType get(String id)
	{
		return types().get(id);
	}

	/** the doc type of this name, or null */
	public static synchronized BizDocType getByName(String name, boolean withDeleted, boolean withHidden)
	{
		for (BizDocType t : types().values())
			if (t.getName() != null && t.getName().equals(name) && (withDeleted || !t.isDeleted()) && (withHidden || !t.isHidden()))
				return t;
		return null;
	}
}
