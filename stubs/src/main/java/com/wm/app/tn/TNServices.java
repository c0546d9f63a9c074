/* Small stand-in for the trading-networks services, written for this module: the services of the folders
   wm.tn, wm.tn.doc, wm.tn.doc.xml, wm.tn.route, wm.tn.doctype and wm.tn.portal.lists that the module calls.
   Recognition asks each registered document type in order (isType, then recognize); the first that answers
   creates the document (createEnvelope) from the same pipeline (none: a document of TN's Unknown type). Routing
   validates the document when the first matching processing rule says so (validate yes or true in any case, as
   ProcessControlFactory_Impl reads it; the doc type's validation service; each error it returns is added to the
   document), then persists it (with its relationships and its error entries) unless the document says not to. */
package com.wm.app.tn;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocRelationship;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.util.tspace.Reservation;

public class TNServices
{
	/** wm.tn:receive: recognizes the pipeline, creates the document and routes it unless TN_parms/doNotRoute */
	public static void receive(IData pipeline) throws ServiceException
	{
		if (ValuesEmulator.get(pipeline, "TN_parms") == null)
			ValuesEmulator.put(pipeline, "TN_parms", IDataFactory.create());
		routeXml(pipeline);
	}

	/** wm.tn.doc.xml:routeXml: as receive, for a pipeline built by the caller */
	public static void routeXml(IData pipeline) throws ServiceException
	{
		recognize(pipeline);
		BizDocEnvelope bizdoc = (BizDocEnvelope)ValuesEmulator.get(pipeline, "bizdoc");
		if (!"true".equals(ValuesEmulator.getString((IData)ValuesEmulator.get(pipeline, "TN_parms"), "doNotRoute")))
			route(bizdoc);
	}

	/** wm.tn.doc:recognize: the document the first document type that recognizes the pipeline creates; when none
	    does, a document of TN's Unknown type holding the data received (edidata, or a transaction set's Content or
	    tspace reservation _RID_) */
	public static void recognize(IData pipeline) throws ServiceException
	{
		try {
			for (BizDocType type : BizDocTypeStore.list())
				if (type.isType(pipeline) && type.recognize(pipeline))
				{
					BizDocEnvelope bizdoc = type.createEnvelope(pipeline);
					ValuesEmulator.put(pipeline, "bizdoc", bizdoc);
					return;
				}
			Object data = ValuesEmulator.get(pipeline, "edidata");
			if (data == null)
				data = ValuesEmulator.get(pipeline, ValuesEmulator.get(pipeline, "Content") != null ? "Content" : "_RID_");
			if (data instanceof InputStream)
				data = ((InputStream)data).readAllBytes();
			else if (data instanceof String)
				data = ((String)data).getBytes(StandardCharsets.UTF_8);
			BizDocEnvelope bizdoc = BizDocTypeStore.get("000000000000000000111111").newEnvelope();
			if (data instanceof Reservation)
				bizdoc.addContentPart("bytes", "application/octet-stream", 0, -1, "tspace", (Reservation)data);
			else if (data instanceof byte[] && ((byte[])data).length > 0)
				bizdoc.addContentPart("bytes", "application/octet-stream", (byte[])data, 0);
			if (bizdoc.getContentParts().length > 0)
			{
				ValuesEmulator.put(pipeline, "bizdoc", bizdoc);
				return;
			}
		} catch (Exception e) {
			throw new ServiceException(e.toString());
		}
		throw new ServiceException("No document type recognizes the document");
	}

	/** wm.tn.route:routeBizdoc */
	public static void routeBizdoc(IData pipeline) throws ServiceException
	{
		route((BizDocEnvelope)ValuesEmulator.get(pipeline, "bizdoc"));
	}

	static void route(BizDocEnvelope bizdoc) throws ServiceException
	{
		if (bizdoc == null)
			throw new ServiceException("bizdoc is missing");
		NSName svc = bizdoc.getDocType().getValidationService();
		String validate = RoutingRuleStore.getFirstMatch(bizdoc).getPreRoutingFlags().getValidate();
		if (svc != null && ("yes".equalsIgnoreCase(validate) || "true".equalsIgnoreCase(validate)))
			try {
				IData out = Service.doInvoke(svc, IDataFactory.create(new Object[][] {{"bizdoc", bizdoc}}));
				for (IData e : (IData[])ValuesEmulator.get(out, "errors"))
					bizdoc.getErrorSet().addError(new ActivityLogEntry(0, "Validation", "Validation error", ValuesEmulator.getString(e, "errorMessage")));
			} catch (Exception e) {
				throw new ServiceException(e.toString());
			}
		if (bizdoc.getInternalPersistOption())
			BizDocStore.insert(bizdoc);
	}

	/** wm.tn.doc:persist: stores the document */
	public static void persist(IData pipeline) throws ServiceException
	{
		BizDocEnvelope bizdoc = (BizDocEnvelope)ValuesEmulator.get(pipeline, "bizdoc");
		if (bizdoc == null)
			throw new ServiceException("bizdoc is missing");
		BizDocStore.insert(bizdoc);
	}

	/** wm.tn.doc:viewAs: the stored document internalId, with its relationships when getRelated is true */
	public static void viewAs(IData pipeline) throws ServiceException
	{
		String id = ValuesEmulator.getString(pipeline, "internalId");
		BizDocEnvelope bizdoc = BizDocStore.getDocument(id, !"false".equals(ValuesEmulator.getString(pipeline, "getContent")));
		if (bizdoc == null)
			throw new ServiceException("No document " + id);
		ValuesEmulator.put(pipeline, "bizdoc", bizdoc);
		if ("true".equals(ValuesEmulator.getString(pipeline, "getRelated")))
		{
			BizDocRelationship[] rels = bizdoc.getRelationships();
			IData[] related = new IData[rels.length];
			for (int i = 0; i < rels.length; i++)
				related[i] = IDataFactory.create(new Object[][] {
					{"relationship", rels[i].getRelationship()}, {"from", rels[i].getFrom()}, {"to", rels[i].getTo()}});
			ValuesEmulator.put(pipeline, "relatedDocs", related);
		}
	}

	/** wm.tn.doc:updateAttributes: stores the attribute values of a stored document */
	public static void updateAttributes(IData pipeline)
	{
		BizDocStore.updateAttributes((BizDocEnvelope)ValuesEmulator.get(pipeline, "bizdoc"));
	}

	/** wm.tn.doc:setAttribute: sets the attribute attribId to attribValue, and stores it when the document is stored */
	public static void setAttribute(IData pipeline) throws ServiceException
	{
		BizDocEnvelope bizdoc = (BizDocEnvelope)ValuesEmulator.get(pipeline, "bizdoc");
		String id = ValuesEmulator.getString(pipeline, "attribId");
		BizDocAttribute attr = BizDocAttributeStore.get(id, true);
		if (bizdoc == null || attr == null)
			throw new ServiceException("No document or no attribute " + id);
		bizdoc.setStringValue(attr.getName(), ValuesEmulator.getString(pipeline, "attribValue"));
		if (bizdoc.isPersisted())
			updateAttributes(pipeline);
	}

	/** wm.tn.doc:deleteDocuments: removes the stored document docId */
	public static void deleteDocuments(IData pipeline)
	{
		BizDocStore.deleteDocument(ValuesEmulator.getString(pipeline, "docId"));
	}

	/** wm.tn.doctype:add: registers the document type "type" */
	public static void add(IData pipeline)
	{
		BizDocTypeStore.save((BizDocType)ValuesEmulator.get(pipeline, "type"));
	}

	/** wm.tn.doctype:update: replaces the registered document type of the same id */
	public static void update(IData pipeline)
	{
		add(pipeline);
	}

	/** the system attributes: the document's own ids, which TN_parms may set (id, name) */
	private static final String[][] SYSTEM_ATTRIBUTES = {{"SenderID", "Sender"}, {"ReceiverID", "Receiver"},
		{"DocumentID", "Document ID"}, {"GroupID", "Group ID"}, {"ConversationID", "Conversation ID"}};

	/** wm.tn.portal.lists:getSystemDocAttributes */
	public static void getSystemDocAttributes(IData pipeline)
	{
		IData[] list = new IData[SYSTEM_ATTRIBUTES.length];
		for (int i = 0; i < list.length; i++)
			list[i] = IDataFactory.create(new Object[][] {{"name", SYSTEM_ATTRIBUTES[i][1]}, {"deleted", Boolean.FALSE},
				{"description", SYSTEM_ATTRIBUTES[i][1]}, {"id", SYSTEM_ATTRIBUTES[i][0]}, {"type", "STRING"}, {"persist", Boolean.TRUE}});
		ValuesEmulator.put(pipeline, "attributes", list);
	}
}
