/* Small stand-in for the trading-networks API, written for this module: a document ("bizdoc"). It is an
   IData: its ids are kept under the keys InternalID, DocTypeID, SenderID, ReceiverID, DocumentID, GroupID,
   ConversationID, UserStatus, DocTimestamp, and its attribute values under Attributes (by name). */
package com.wm.app.tn.doc;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import com.wm.app.tn.util.Config;
import com.wm.app.tn.util.IDMaker;
import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.util.tspace.Reservation;

public class BizDocEnvelope extends Values
{
	private static final long serialVersionUID = 1L;

	private transient BizDocType docType;
	private final List<BizDocContentPart> parts = new ArrayList<BizDocContentPart>();
	private final List<BizDocRelationship> relationships = new ArrayList<BizDocRelationship>();
	private final BizDocErrorSet errors = new BizDocErrorSet();
	private final Values attributes = new Values();
	private byte[] content;
	private boolean persisted, persistOption = true;
	private String receiveSvc;

	public BizDocEnvelope(BizDocType docType)
	{
		this.docType = docType;
		put("InternalID", IDMaker.get());
		put("DocTypeID", docType == null ? null : docType.getId());
		put("DocTimestamp", new Timestamp(System.currentTimeMillis()));
		put("Attributes", attributes);
	}

	public String getInternalId() { return (String)get("InternalID"); }
	public BizDocType getDocType() { return docType; }
	public String getSenderId() { return (String)get("SenderID"); }
	public void setSenderId(String id) { put("SenderID", id); }
	public String getReceiverId() { return (String)get("ReceiverID"); }
	public void setReceiverId(String id) { put("ReceiverID", id); }
	public String getDocumentId() { return (String)get("DocumentID"); }
	public void setDocumentId(String id) { put("DocumentID", id); }
	public String getGroupId() { return (String)get("GroupID"); }
	public void setGroupId(String id) { put("GroupID", id); }
	public String getConversationId() { return (String)get("ConversationID"); }
	public void setConversationId(String id) { put("ConversationID", id); }
	public void setUserStatus(String status) { put("UserStatus", status); }
	public Timestamp getTimestamp() { return (Timestamp)get("DocTimestamp"); }
	public void setReceiveSvc(String svc) { receiveSvc = svc; }
	public boolean isPersisted() { return persisted; }
	public void setPersisted(boolean persisted) { this.persisted = persisted; }
	public boolean getInternalPersistOption() { return persistOption; }
	public void setInternalPersistOption(boolean persist) { persistOption = persist; }
	public BizDocErrorSet getErrorSet() { return errors; }

	/** the attribute values by attribute name */
	public IData getAttributes() { return attributes; }
	public String getStringValue(String name) { Object o = attributes.get(name); return o == null ? null : o.toString(); }
	public void setStringValue(String name, String value) { attributes.put(name, value); }
	public void setStringListValue(String name, String[] value) { attributes.put(name, value); }
	public void setNumberListValue(String name, Double[] value) { attributes.put(name, value); }
	public void setDateListValue(String name, Timestamp[] value) { attributes.put(name, value); }

	public BizDocContentPart[] getContentParts()
	{
		return parts.toArray(new BizDocContentPart[0]);
	}

	public BizDocContentPart getContentPart(String name)
	{
		for (BizDocContentPart p : parts)
			if (p.getPartName().equals(name))
				return p;
		return null;
	}

	/** adds (or replaces) a part kept in tspace */
	public void addContentPart(String name, String mime, int offset, int length, String storage, Reservation r)
	{
		setPart(new BizDocContentPart(name, mime, null, storage, r));
	}

	/** adds (or replaces) a part kept in memory, at the given index */
	public void addContentPart(String name, String mime, byte[] data, int index)
	{
		BizDocContentPart p = new BizDocContentPart(name, mime, data, "database", null);
		if (getContentPart(name) == null && index >= 0 && index <= parts.size())
			parts.add(index, p);
		else
			setPart(p);
	}

	private void setPart(BizDocContentPart p)
	{
		BizDocContentPart old = getContentPart(p.getPartName());
		if (old == null)
			parts.add(p);
		else
			parts.set(parts.indexOf(old), p);
	}

	/** a document with a part in tspace, or one past the large-document threshold, is large */
	public boolean isLargeDocument()
	{
		for (BizDocContentPart p : parts)
			if (p.getStorageRef() != null || (Config.getLargeDocThreshold() > 0 && p.getLength() > Config.getLargeDocThreshold()))
				return true;
		return false;
	}

	public void setContent(byte[] content) { this.content = content; }
	public void setContentBytes(byte[] content) { this.content = content; }
	public byte[] getContentBytes() { return content; }

	public BizDocRelationship addRelationship(String from, String to, String relationship)
	{
		BizDocRelationship r = new BizDocRelationship(from, to, relationship);
		relationships.add(r);
		return r;
	}

	public BizDocRelationship[] getRelationships()
	{
		return relationships.toArray(new BizDocRelationship[0]);
	}
}
