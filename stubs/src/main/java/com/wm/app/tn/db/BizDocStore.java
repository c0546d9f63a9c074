/* Small stand-in for the trading-networks API, written for this module: the persisted documents, kept in
   memory by internal id. */
package com.wm.app.tn.db;

import java.util.HashMap;
import java.util.Map;

import com.wm.app.tn.doc.BizDocEnvelope;

public class BizDocStore
{
	private static final Map<String, BizDocEnvelope> docs = new HashMap<String, BizDocEnvelope>();

	public static synchronized void insert(BizDocEnvelope doc)
	{
		docs.put(doc.getInternalId(), doc);
		doc.setPersisted(true);
	}

	/** the document, or null */
	public static synchronized BizDocEnvelope getDocument(String internalId, boolean withContent)
	{
		return docs.get(internalId);
	}

	public static synchronized void relateDocuments(String fromId, String toId, String relationship)
	{
		BizDocEnvelope from = docs.get(fromId);
		if (from != null)
			from.addRelationship(fromId, toId, relationship);
		BizDocEnvelope to = docs.get(toId);
		if (to != null && to != from)
			to.addRelationship(fromId, toId, relationship);
	}

	public static synchronized void updateAttributes(BizDocEnvelope doc)
	{
		BizDocEnvelope stored = docs.get(doc.getInternalId());
		if (stored != null && stored != doc)
			com.wm.data.IDataUtil.merge(doc.getAttributes(), stored.getAttributes());
	}
}
