/*
 * Implements the package's Java services as static methods that read inputs from the service
 * pipeline and write their outputs back into it. getICDetail parses raw EDI data, given as a
 * string, bytes, a stream or a reservation, into envelope records along with the standard, version
 * and encoding. validateEnvelope reuses getICDetail on a document's content, while
 * validateTransaction parses the document through other services; both report their results
 * through putErrors. startup registers document types through addDocType, which skips any name
 * already present. Most services wrap other exceptions in a ServiceException that carries the
 * original exception's toString.
 */
package wm.b2b;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.profile.LookupStore;
import com.wm.app.tn.profile.ProfileStore;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.edi.EDIBizDocEnvelope;
import com.wm.edi.Util;
import com.wm.edi.standard.tradacoms.DocTypeDefTool;
import com.wm.ff.parse.NodeUtil;
import com.wm.util.tspace.Reservation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wm.b2b.editn.EDIDocTypeCommon;
import wm.b2b.editn.EDIEnvelopeDocType;
import wm.b2b.editn.EDIGroupDocType;
import wm.b2b.editn.EDITa1Doctype;
import wm.b2b.editn.EDITransactionDocType;
import wm.b2b.editn.EDIdata;

/** the Java services of the folder wm.b2b.editn */
public final class editnImpl {

	/**
	 * Each standard gets an envelope type and a group type at startup, named after it, for example
	 * "X12 Envelope" and "X12 Group".
	 */
	static final String[] STANDARDS = { "X12", "UCS", "VICS", "UNEDIFACT", "EANCOM", "ODETTE", "VDA" };

public static void getICDetail(IData pipeline) throws ServiceException {
	IDataCursor cur = pipeline.getCursor();
	try {
		Object o = IDataUtil.get(cur, EDIEnvelopeDocType.KEY_EDIDATA);
		Object rid = IDataUtil.get(cur, EDIEnvelopeDocType.KEY_MAIN_RID);
		String encoding = IDataUtil.getString(cur, "encoding");
		String data = null;
		InputStream is = null;
		// The edidata value takes precedence over the reservation. A String goes to EDIdata as
		// text with no stream, and every other form goes as a stream; when neither input is
		// usable, message 32 is thrown.
		if (o instanceof String)
			data = (String)o;
		else if (o instanceof byte[])
			is = new ByteArrayInputStream((byte[])o);
		else if (o instanceof InputStream)
			is = (InputStream)o;
		else if (rid instanceof Reservation)
			is = ((Reservation)rid).getInputStream();
		else
			throw new ServiceException(EDIDocTypeCommon.formatMessage("32"));
		EDIdata edi = new EDIdata(data, is, encoding);
		IData[] envs = edi.buildEnvelope();
		// When no envelope is found, the service returns without putting any output, so callers
		// must cope with missing keys.
		if (envs == null || envs.length == 0)
			return;
		String standard = ValuesEmulator.getString(envs[0], EDIEnvelopeDocType.KEY_STD);
		IDataUtil.put(cur, EDIEnvelopeDocType.KEY_EDIENV, envs);
		// The first envelope's own standard is preferred, and EDIdata's standard string is used
		// only when that is null.
		IDataUtil.put(cur, EDIEnvelopeDocType.KEY_STD, standard == null ? edi.getStandardString() : standard);
		IDataUtil.put(cur, "version", edi.getVersion());
		IDataUtil.put(cur, EDIEnvelopeDocType.KEY_ENCODINGUSED, edi.getEncodingUsed());
	} catch (ServiceException e) {
		// Rethrown as it is, so that message 32 is not rewrapped as a toString.
		throw e;
	} catch (Exception e) {
		throw new ServiceException(e.toString());
	} finally {
		cur.destroy();
	}
}

public static void ediPartnerIDToTNPartnerID(IData pipeline) throws ServiceException {
	IDataCursor cur = pipeline.getCursor();
	try {
		String identifier = IDataUtil.getString(cur, "identifier");
		String qualifier = IDataUtil.getString(cur, "qualifier");
		// The qualifier is mapped to TN's external id type. The identifier is trimmed before
		// lookup, so " 123 " is looked up as "123". A missing identifier, missing qualifier or
		// unknown qualifier leaves id unset.
		Integer type = qualifier == null ? null : LookupStore.getExternalIDType(qualifier);
		String id = (identifier == null || type == null) ? null : ProfileStore.getInternalID(identifier.trim(), type.intValue());
		if (id != null)
			IDataUtil.put(cur, "id", id);
	} catch (Exception e) {
		throw new ServiceException(e.toString());
	} finally {
		cur.destroy();
	}
}

public static void getTspace(IData pipeline) throws ServiceException {
	BizDocEnvelope bizdoc = (BizDocEnvelope)ValuesEmulator.get(pipeline, "bizdoc");
	try {
		// Without a bizdoc, nothing is put; otherwise edidata and encoding are copied over from
		// the document's content pipeline.
		IData content = bizdoc == null ? null : EDIDocTypeCommon.createPipeline(bizdoc);
		if (content != null) {
			ValuesEmulator.put(pipeline, EDIEnvelopeDocType.KEY_EDIDATA, ValuesEmulator.get(content, EDIEnvelopeDocType.KEY_EDIDATA));
			ValuesEmulator.put(pipeline, "encoding", ValuesEmulator.get(content, "encoding"));
		}
	} catch (Exception e) {
		throw new ServiceException(e.toString());
	}
}

/** TN's validation service of the transaction types: the document parsed against its type's flat-file schema
    as EDITransactionDocType.parseDocument parses it, with validate true. Out: errorCount, errors (its parse errors) */
public static void validateTransaction(IData pipeline) throws ServiceException {
	BizDocEnvelope bizdoc = (BizDocEnvelope)ValuesEmulator.get(pipeline, "bizdoc");
	List<IData> errors = new ArrayList<IData>();
	try {
		// A document type that is not an EDITransactionDocType fails this cast, and the failure
		// surfaces as a ServiceException.
		EDITransactionDocType type = (EDITransactionDocType)bizdoc.getDocType();
		IData pipe = IDataFactory.create(new Object[][] { { "name", type.getTransaction() }, { "packageName", "WmEDIforTN" },
			{ "standard", type.getStandard() }, { "version", type.getVersion() } });
		Service.doInvoke("wm.b2b.edi.templateMgr", "getTemplate", pipe);
		IData template = (IData)ValuesEmulator.get(pipe, "templateObject");
		// When the template names a node that does not exist, one error, message 108, is reported
		// and no parse is run.
		if (NodeUtil.getNode(ValuesEmulator.getString(template, "templateName")) == null)
			errors.add(IDataFactory.create(new Object[][] { { "errorMessage", EDIDocTypeCommon.formatMessage("108") } }));
		else {
			// pipe is replaced here by a fresh pipeline built from the document's content, which
			// then gets the template and the validate flag.
			pipe = EDIDocTypeCommon.createPipeline(bizdoc);
			ValuesEmulator.put(pipe, "EDItemplate", template);
			ValuesEmulator.put(pipe, "validate", "true");
			Service.doInvoke("wm.b2b.edi", "convertToValues", pipe);
			if (ValuesEmulator.get(pipe, "errors") != null)
				errors.addAll(Arrays.asList((IData[])ValuesEmulator.get(pipe, "errors")));
		}
	} catch (Exception e) {
		throw new ServiceException(e.toString());
	}
	// Outside the try, so it runs only on success; a thrown exception leaves errorCount and errors
	// unset.
	putErrors(pipeline, errors);
}

/** TN's validation service of the envelope types (EDIEnvelopeDocType, EDIBizDocEnvelope): X12 and UN/EDIFACT
    envelope documents, the envelope errors of EDIdata (hasError). TRADACOMS documents get no errors here: the parse
    that the same processing rule switched on (ProcessControlFactory_Impl.shouldValidate) has put each structural
    error on them, and a batch or file split out of a transmission can't be parsed alone. Out: errorCount, errors */
public static void validateEnvelope(IData pipeline) throws ServiceException {
	BizDocEnvelope bizdoc = (BizDocEnvelope)ValuesEmulator.get(pipeline, "bizdoc");
	List<IData> errors = new ArrayList<IData>();
	try {
		if (!(bizdoc.getDocType() instanceof EDIBizDocEnvelope)) {
			// getICDetail reads the raw data from this content pipeline and writes its envelopes
			// back into the same IData, where the loop below reads them.
			IData content = bizdoc.getDocType().createPipeline(bizdoc);
			getICDetail(content);
			IData[] envs = (IData[])ValuesEmulator.get(content, EDIEnvelopeDocType.KEY_EDIENV);
			// Every envelope's hasError array is appended in order, and envelopes without one add
			// nothing.
			for (int i = 0; envs != null && i < envs.length; i++)
				if (ValuesEmulator.get(envs[i], "hasError") != null)
					errors.addAll(Arrays.asList((IData[])ValuesEmulator.get(envs[i], "hasError")));
		}
	} catch (Exception e) {
		throw new ServiceException(e.toString());
	}
	putErrors(pipeline, errors);
}

/** the validation services' output */
static void putErrors(IData pipeline, List<IData> errors) {
	// The count is a string, for example "2" for two errors, and errors is an empty array rather
	// than null when there are none.
	ValuesEmulator.put(pipeline, "errorCount", String.valueOf(errors.size()));
	ValuesEmulator.put(pipeline, "errors", errors.toArray(new IData[0]));
}

/** the package's startup service: registers the envelope, group and TA1 document types that are not there yet,
    and the TRADACOMS standard with its transmission and batch document types */
public static void startup(IData pipeline) throws ServiceException {
	// Seven standards give up to fourteen types here, plus the X12 TA1 type, and existing names
	// are skipped.
	for (int i = 0; i < STANDARDS.length; i++) {
		addDocType(new EDIEnvelopeDocType(), STANDARDS[i], STANDARDS[i] + " Envelope");
		addDocType(new EDIGroupDocType(), STANDARDS[i], STANDARDS[i] + " Group");
	}
	addDocType(new EDITa1Doctype(), "X12", "X12 TA1");
	// Runs on every startup, after the loop, whether or not any type was added.
	DocTypeDefTool.loadTradacomsStandard();
}

static void addDocType(BizDocType type, String standard, String name) throws ServiceException {
	// Checked before anything else, so a type already stored under this name is left untouched and
	// startup can run repeatedly.
	if (BizDocTypeStore.getByName(name, true, true) != null)
		return;
	IData data = type.getIData();
	ValuesEmulator.put(data, EDIEnvelopeDocType.KEY_STD, standard);
	type.setIData(data);
	type.setName(name);
	Util.updateBizDocId(type);
	try {
		// The add service receives the type after its standard, name and id have been set; a
		// failure is wrapped in a ServiceException.
		Service.doInvoke("wm.tn.doctype", "add", IDataFactory.create(new Object[][] { { "type", type } }));
	} catch (Exception e) {
		throw new ServiceException(e.toString());
	}
}
}
