/* Small stand-in for the trading-networks API, written for this module: a document type. It is an IData
   (the doc types' coders' create() returns them); getIData/setIData carry its settings, the first seven in
   a fixed order (get(int) reads them by position: 6 is the required attributes). */
package com.wm.app.tn.doc;

import java.io.Reader;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.route.PreRoutingFlags;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

public abstract class BizDocType extends Values
{
	private static final long serialVersionUID = 1L;

	private String id, name, description;
	private boolean deleted, hidden, routable = true;
	private Timestamp lastModified = new Timestamp(System.currentTimeMillis());
	private NSName validationService;
	private PreRoutingFlags preRoutingFlags = new PreRoutingFlags();
	/** attribute id -> BizDocAttributeTransform */
	protected IData attribs = new Values();
	/** attribute id -> "true" when the attribute is required */
	private IData required = new Values();

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public boolean isDeleted() { return deleted; }
	public boolean isHidden() { return hidden; }
	public boolean isRoutable() { return routable; }
	public Timestamp getLastModifiedTime() { return lastModified; }
	public NSName getValidationService() { return validationService; }
	public void setValidationService(NSName svc) { validationService = svc; }
	public PreRoutingFlags getPreRoutingFlags() { return preRoutingFlags; }

	public BizDocEnvelope newEnvelope()
	{
		return new BizDocEnvelope(this);
	}

	public void setAttributeTransform(BizDocAttribute attr, boolean isRequired, int function, String[] args)
	{
		ValuesEmulator.put(attribs, attr.getId(), new BizDocAttributeTransform(attr, function, args, -1, null));
		setAttributeRequirement(attr.getId(), isRequired);
	}

	public BizDocAttributeTransform getAttributeTransform(String attrId)
	{
		return (BizDocAttributeTransform)ValuesEmulator.get(attribs, attrId);
	}

	public Enumeration<String> getAttributeIds()
	{
		return Collections.enumeration(java.util.Arrays.asList(ValuesEmulator.getKeys(attribs)));
	}

	public BizDocAttribute getAttribute(String attrId)
	{
		BizDocAttributeTransform t = getAttributeTransform(attrId);
		return t != null ? t.getAttribute() : BizDocAttributeStore.get(attrId, true);
	}

	public void setAttributeRequirement(String attrId, boolean isRequired)
	{
		ValuesEmulator.put(required, attrId, String.valueOf(isRequired));
	}

	public boolean isAttributeRequired(String attrId)
	{
		return "true".equals(ValuesEmulator.getString(required, attrId));
	}

	/** the settings by position, as getIData gives them */
	public Object get(int index)
	{
		IDataCursor c = getIData().getCursor();
		boolean ok = c.first();
		for (int i = 0; ok && i < index; i++)
			ok = c.next();
		return ok ? c.getValue() : null;
	}

	public IData getIData()
	{
		return IDataFactory.create(new Object[][] {{"TypeID", id}, {"TypeName", name}, {"TypeDescription", description},
			{"LastModified", lastModified}, {"Deleted", String.valueOf(deleted)}, {"Hidden", String.valueOf(hidden)},
			{"RequiredAttributes", required}, {"Routable", String.valueOf(routable)}, {"Attributes", attribs},
			{"ValidationService", validationService == null ? null : validationService.toString()},
			{"PreRoutingFlags", preRoutingFlags}});
	}

	public void setIData(IData data)
	{
		id = ValuesEmulator.getString(data, "TypeID");
		name = ValuesEmulator.getString(data, "TypeName");
		description = ValuesEmulator.getString(data, "TypeDescription");
		deleted = "true".equals(ValuesEmulator.getString(data, "Deleted"));
		hidden = "true".equals(ValuesEmulator.getString(data, "Hidden"));
		routable = !"false".equals(ValuesEmulator.getString(data, "Routable"));
		if (ValuesEmulator.get(data, "RequiredAttributes") != null)
			required = (IData)ValuesEmulator.get(data, "RequiredAttributes");
		if (ValuesEmulator.get(data, "Attributes") != null)
			attribs = (IData)ValuesEmulator.get(data, "Attributes");
		String svc = ValuesEmulator.getString(data, "ValidationService");
		if (svc != null)
			validationService = NSName.create(svc);
		if (ValuesEmulator.get(data, "PreRoutingFlags") != null)
			preRoutingFlags = (PreRoutingFlags)ValuesEmulator.get(data, "PreRoutingFlags");
	}

	/** an activity-log entry recording a change of one setting of a doc type */
	public static ActivityLogEntry createActivityLog(String action, String field, String oldValue, String newValue, String docTypeId)
	{
		ActivityLogEntry e = new ActivityLogEntry(2, "Document Type", action + " " + field,
			field + ": " + oldValue + " -> " + newValue + " (" + docTypeId + ")");
		e.setRelatedDocId(docTypeId);
		return e;
	}

	public abstract boolean isType(IData pipeline);
	public abstract boolean recognize(IData pipeline) throws BizDocTypeException;
	public abstract BizDocEnvelope createEnvelope(IData pipeline) throws BizDocTypeException;
	public abstract IData createPipeline(BizDocEnvelope env) throws BizDocTypeException;
	public abstract BizDocType copy();
	public abstract byte[] getContentBytes(BizDocEnvelope env);
	public abstract void setContentBytes(BizDocEnvelope env, byte[] bytes);
	public abstract String getContentType(BizDocEnvelope env);
	public abstract void compare(BizDocType oldType, BizDocType newType, Vector<ActivityLogEntry> logs);

	public Reader getFormattedContentPart(BizDocEnvelope env, String partName)
	{
		return null;
	}

	public boolean isFormattedContentPart(BizDocEnvelope env, String partName)
	{
		return false;
	}

	public String toString()
	{
		return name + " (" + id + ")";
	}
}
