/* Small stand-in for the trading-networks API, written for this module: the persisted documents, kept in
   memory by internal id. */
package com.wm.app.tn.db;

import java.util.HashMap;
import java.util.Map;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocRelationship;

public class BizDocStore
{
	private static final Map<String, BizDocEnvelope> docs = new HashMap<String, BizDocEnvelope>();

	public static synchronized void insert(BizDocEnvelope doc)
	{
		docs.put(doc.getInternalId(), doc);
		doc.setPersisted(true);
		for (BizDocRelationship r : doc.getRelationships())
			relateDocuments(r.getFrom(), r.getTo(), r.getRelationship());
		// relationships stored before, by documents naming this one
		for (BizDocEnvelope other : docs.values())
			for (BizDocRelationship r : other.getRelationships())
				if (other != doc && (doc.getInternalId().equals(r.getFrom()) || doc.getInternalId().equals(r.getTo())))
					relate(doc, r.getFrom(), r.getTo(), r.getRelationship());
	}

	public static synchronized void deleteDocument(String internalId)
	{
		BizDocEnvelope doc = docs.remove(internalId);
		if (doc != null)
			doc.setPersisted(false);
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
			relate(from, fromId, toId, relationship);
		BizDocEnvelope to = docs.get(toId);
		if (to != null && to != from)
			relate(to, fromId, toId, relationship);
	}

	/** a relationship is stored once */
	private static void relate(BizDocEnvelope doc, String fromId, String toId, String relationship)
	{
		for (BizDocRelationship r : doc.getRelationships())
			if (r.getFrom().equals(fromId) && r.getTo().equals(toId) && r.getRelationship().equals(relationship))
				return;
		doc.addRelationship(fromId, toId, relationship);
	}

	public static synchronized void updateAttributes(BizDocEnvelope doc)
	{
		BizDocEnvelope stored = docs.get(doc.getInternalId());
		if (stored != null && stored != doc)
			com.wm.data.IDataUtil.merge(doc.getAttributes(), stored.getAttributes());
	}
}
