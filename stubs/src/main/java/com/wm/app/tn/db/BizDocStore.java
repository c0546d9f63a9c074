/* Small stand-in for the trading-networks API, written for this module: the persisted documents, kept in
   memory by internal id; each document stored is written to the server log, as TN's console shows it. */
package com.wm.app.tn.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocRelationship;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.data.ValuesEmulator;
import com.wm.util.Debug;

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
		log(doc);
	}

	/** the document's type, ids, attributes, content parts, relationships and errors, a line each */
	private static void log(BizDocEnvelope doc)
	{
		Debug.log(4, "TN", "Stored \"" + (doc.getDocType() == null ? null : doc.getDocType().getName()) + "\" " + doc.getInternalId()
			+ ": sender " + doc.getSenderId() + ", receiver " + doc.getReceiverId() + ", document id " + doc.getDocumentId());
		StringJoiner attrs = new StringJoiner(", "), parts = new StringJoiner(", "), related = new StringJoiner(", ");
		for (String name : ValuesEmulator.getKeys(doc.getAttributes()))
		{
			Object v = ValuesEmulator.get(doc.getAttributes(), name);
			if (v != null)
				attrs.add(name + " = " + (v instanceof Object[] ? Arrays.toString((Object[])v) : v));
		}
		for (BizDocContentPart p : doc.getContentParts())
			parts.add(p.getPartName() + " (" + p.getStorageType() + ", " + p.getLength() + " bytes)");
		for (BizDocRelationship r : doc.getRelationships())
			related.add((doc.getInternalId().equals(r.getFrom()) ? r.getTo() : r.getFrom()) + " \"" + r.getRelationship() + '"');
		Debug.log(4, "TN", "  attributes: " + attrs);
		Debug.log(4, "TN", "  content parts: " + parts);
		Debug.log(4, "TN", "  related: " + related);
		for (ActivityLogEntry e : doc.getErrorSet().getErrors())
			Debug.log(4, "TN", "  error " + e);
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
		// withContent is ignored in this stub: the stored object itself comes back, content and
		// all, while TN reads the document from its database and loads the content only when asked
		// to.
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
