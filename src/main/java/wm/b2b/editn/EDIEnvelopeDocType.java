/*
 * Recognizes inbound EDI interchange envelopes and turns each one into a bizdoc. It then splits
 * the bizdoc into group and transaction documents, which are passed back through recognition.
 * createEnvelope drives one EnvelopeStatus per call through a fixed order: read pipeline values,
 * split multi-envelope input, load trading partner settings, set attributes and content, and check
 * the envelope control number; after that it generates functional acknowledgments or TA1s and
 * submits the children. EnvelopeStatus holds all per-document state and layers settings: the
 * default TPA first, then either the inbound envelope info or the user TPA. Static helpers handle
 * control number bookkeeping, sender and receiver IDs for groups and transactions, buffering of
 * large streams, and reprocessing of stored documents.
 */
package wm.b2b.editn;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.BDRelationshipOperations;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.doc.BizDocAttributeTransform;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocRelationship;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.BizDocTypeException;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.route.PreRoutingFlags;
import com.wm.app.tn.route.RoutingRule;
import com.wm.app.tn.route.RoutingRuleStore;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.tpa.TPAException;
import com.wm.app.tn.tpa.TPALock;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.app.tn.tpa.TPAStoreException;
import com.wm.app.tn.util.Config;
import com.wm.app.tn.util.ValuesEmulatorUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.edi.EDIBizDocEnvelope;
import com.wm.edi.base.EDILog;
import com.wm.lang.ns.NSName;
import com.wm.util.EncodingNames;
import com.wm.util.Values;
import com.wm.util.coder.IDataCodable;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import wm.b2b.editn.db.CntrlNumDBOps;
import wm.b2b.editn.db.DBConst;
import wm.b2b.editn.db.DuplicateControlNumberException;
import wm.b2b.editn.db.FADBConst;
import wm.b2b.editn.db.InvalidControlNumberException;
import wm.b2b.editn.db.ItemNotFoundException;
import wm.b2b.editn.db.OutOfSequenceControlNumberException;
import wm.b2b.editn.db.StatusDBops;

/**
 * Each instance handles one EDI standard, held in _standard and carried through setIData and
 * getIData; recognize accepts only pipelines whose standard key equals it.
 */
public class EDIEnvelopeDocType extends BizDocType {
	
	public static final NSName SVC_GETDETAILS = NSName.create("wm.b2b.editn:getICDetail");
	public static final NSName SVC_ENVPROCESS = NSName.create("wm.b2b.edi:envelopeProcess");
	public static final NSName SVC_RECV = NSName.create("wm.tn.doc.xml:routeXml");
	public static final NSName SVC_RECOG = NSName.create("wm.tn.doc:recognize");
    public static final NSName SVC_LOG = NSName.create("wm.tn:log");
	
	private static final String STD_X12 = "X12";
	private static final String STD_UNEDIFACT = "UNEDIFACT";

	public static final String KEY_STD = "standard";
	public static final String KEY_EDIDATA = "edidata";
	public static final String KEY_EDIENV = "editn_env";
	public static final String KEY_EDIGRP = "editn_grp";
	public static final String KEY_EDIXTN = "editn_xtn";
	public static final String KEY_EDITA1 = "editn_ta1";
	public static final String KEY_DOCID = "DocumentID";
	public static final String KEY_ENVID = "EnvelopeID";
	public static final String KEY_GROUPID = "GroupID";
	public static final String KEY_SENDERID = "SenderID";
	public static final String KEY_RECEIVERID = "ReceiverID";
	public static final String KEY_ERRORS = "errors";
	public static final String KEY_RELDOCID = "relatedDocID";

	public static final String KEY_CONTENTTYPE = "application/EDI";
	/**
	 * Pipeline key under which a transaction's Reservation is handed to child recognition in place
	 * of raw Content bytes.
	 */
	public static final String KEY_RESERVATION_ID = "_RID_";
	/**
	 * Pipeline key holding the Reservation for the whole interchange once a large stream has been
	 * spilled; splitEnvelopes and isType read it instead of copying or rereading the stream.
	 */
	public static final String KEY_MAIN_RID = "_MAIN_RID_";
	public static final String ENV_PREFIX = "EDI_ENV";
	public static final String KEY_BATCH = "Batch";

	public static final String KEY_SQ = "SenderQualifier";
	public static final String KEY_SID = "SenderIdentifier";
	public static final String KEY_RQ = "ReceiverQualifier";
	public static final String KEY_RID = "ReceiverIdentifier";

	public static final String KEY_ENCODINGUSED = "encodingUsed";
	public static final String KEY_ACKREQUESTED = "ACKrequested";
	public static final String KEY_ENVELOPECONTROLNUMBERSTATUS = "envelopeControlNumberStatus";
	public static final String KEY_GROUPCONTROLNUMBERSTATUS = "groupControlNumberStatus";
	
	private static final String VERSION_NO = "1.0";
	static final NSName EDIENV_VALIDATION_SVC = NSName
			.create("wm.b2b.editn:validateEnvelope");

	/**
	 * Standard name for this document type, loaded by setIData and compared by checkStandard.
	 */
	private String _standard;
	/**
	 * Transport protocol taken from the TN_parms of the current recognize call; it is kept per
	 * thread so concurrent receipts do not mix values, and setBDEVars clears it after use.
	 */
	private static final ThreadLocal<String> transportProtocol = new ThreadLocal<String>();
	/**
	 * Fallback transport media read from the default TPA in getSettings; unlike transportProtocol
	 * it is one static value shared by every thread and instance, and setBDEVars resets it to
	 * null.
	 */
	private static String transportProtocolFromTPA;
	
	/**
	 * Control number actions produced by getAction; NOTE is the result whenever a setting is
	 * absent or not recognized.
	 */
	public static final int IGNORE=1;
	public static final int REJECT=2;
	public static final int NOTE=3;
	/**
	 * Envelope schema name expected for the current run; createEnvelope adds a message when the
	 * value differs and then resets it to this default.
	 */
	public static String envelopeSchemaUsed = "wm.b2b.editn.rec:EDIHEADERS";

	public EDIEnvelopeDocType() {
		setValidationService(EDIENV_VALIDATION_SVC);
	}

	/**
	 * Builds the type from stored data; unlike the no-argument constructor it does not register
	 * EDIENV_VALIDATION_SVC here.
	 */
	public EDIEnvelopeDocType(IData in) {
		this.setIData(in);
	}

	/**
	 * Accepts a pipeline that already holds parsed envelopes. It also accepts raw EDI data whose
	 * first 1024 characters, once trimmed, do not start with STX. Peeking at a stream uses it up,
	 * so the edidata entry is replaced with a fresh stream or with bytes, which keeps the pipeline
	 * usable for later steps. A failure while peeking leaves start null, and the result is then
	 * false.
	 */
	public boolean isType(IData in) {
		boolean retval = false;
		IDataCursor hc = in.getCursor();
		if (hc.first(KEY_EDIENV)) {
			retval = true;
		} else if (hc.first(KEY_EDIDATA)) {
			Object o = hc.getValue();
			String encoding = (String)IDataUtil.get(hc,"encoding");
			// An explicit encoding in the pipeline wins; otherwise the shared EDI default decodes
			// the peeked bytes.
			if (encoding == null) encoding = EDIDocTypeCommon.getEncoding();
			String start = null;
			int len = 1024;
			if (o instanceof java.io.InputStream) {
				byte[] tmp = null;
				try {
					// A Reservation stored by an earlier call is reread from its start, because
					// reading the first block consumed that stream.
					if (hc.first(KEY_MAIN_RID)) {
						o = hc.getValue();
						InputStream is = ((Reservation)o).getInputStream();
						tmp = new byte[len];
						// read may return fewer than 1024 bytes; len keeps the real count so only
						// bytes actually read are decoded.
						len = is.read(tmp);
						is.close();
						is = ((Reservation)o).getInputStream();
						if (hc.first(KEY_EDIDATA)) hc.delete();
						hc.insertAfter(KEY_EDIDATA,is);
					} else {
						hc.first(KEY_EDIDATA);
						// Buffers the stream: small input comes back as bytes, and input over the
						// large-document threshold comes back as a Reservation.
						o = streamToBytesOrReservation(in);
						if (o instanceof byte[]) {
							hc.delete();
							hc.insertAfter(KEY_EDIDATA,o);
							tmp = (byte[])o;
							if (tmp.length < len) {
								len = tmp.length;
							}
						} else if (o instanceof Reservation) {
							InputStream is = ((Reservation)o).getInputStream();
							tmp = new byte[len];
							len = is.read(tmp);
							is.close();
							is = ((Reservation)o).getInputStream();
							hc.delete();
							hc.insertAfter(KEY_EDIDATA,is);
							// Storing the Reservation lets a later isType call take the branch
							// above instead of rereading a consumed stream.
							hc.insertAfter(KEY_MAIN_RID, (Reservation)o);
						}
					}
					if (tmp != null) {
						start = new String(tmp,0,len,encoding);
					}
				} catch (Exception e) {
                    e.printStackTrace();
                }
			} else if (o instanceof byte[]) {
				if (((byte[])o).length < len) {
					len = ((byte[])o).length;
				}
				try {
					start = new String((byte[])o,0,len,encoding);
				} catch (java.io.UnsupportedEncodingException e) {
				}
			} else if (o instanceof String) {
				start = (String)o;
			}
			if (start != null) {
				// Example: a 5000-character string is cut to its first 1024 characters before
				// trimming and the STX test.
				if (start.length() > 1024) {
					len = 1024;
				} else {
					len = start.length();
				}
				String copy = start.substring(0,len);
				copy = copy.trim();
				// Input starting with STX is declined here, so this type only claims other
				// envelope formats.
				if (copy.startsWith("STX")) {
					retval = false;
				} else {
					retval = true;
				}
			}
		}
		hc.destroy();
		return retval;
	}

	/**
	 * Remembers the transport protocol for setBDEVars. For raw data it first runs the interchange
	 * detail service, which parses the envelopes into the pipeline, and then matches the standard
	 * key against this type; already parsed input skips the parse. Any exception from parsing or
	 * from the standard check is wrapped as a BizDocTypeException with message 208.
	 */
	public boolean recognize(IData in) throws BizDocTypeException {
		IDataCursor hc = in.getCursor();
		IData tn_params = (IData)ValuesEmulator.get(in, "TN_parms");
		// Set on every call, even when no protocol is present, so a value left on this thread by
		// an earlier document is always replaced.
		transportProtocol.set(ValuesEmulator.getString(tn_params, "protocol"));
		if (hc.first(KEY_EDIENV)) {
			hc.destroy();
			return checkStandard(in);
		} else if (hc.first(KEY_EDIDATA)) {
			try {
				hc.destroy();
				Service.doInvoke(SVC_GETDETAILS, in);
				return checkStandard(in);
			} catch (Exception e) {
				EDILog.logError(3, 208);
				BizDocTypeException bde = new BizDocTypeException(EDIDocTypeCommon.formatMessage("208"));
				bde.addException(e);
				throw bde;
			}
		}
		return false;
	}
	
	/**
	 * Holds all state for processing one envelope bizdoc. Callers must run the steps in order:
	 * constructor, getPipelineVars, splitEnvelopes, submitEnvelopes, getSettings, setBDEVars,
	 * isDocRejected, getRoutingInfo, then FA generation and submitChildren. Later steps read
	 * fields such as details, envInfo, userTPAData and cnum that earlier steps set.
	 */
	static class EnvelopeStatus {
		Values result=null;
		IData in=null;
		/**
		 * Main envelope bizdoc returned to the caller; tempBizdocEnv mirrors its content so the
		 * original envelope can be persisted separately.
		 */
		BizDocEnvelope bizdocEnv=null;
		BizDocEnvelope tempBizdocEnv=null;
        /**
         * Set from the TPA in createEnvelope; EnvelopeFirst routes the envelope before its
         * children and makes submitChildren use recognize for them.
         */
        String documentPersistOrder = "EnvelopeLast";
		boolean resubmit = false;
		boolean force = false;
		String batch=null;
		String version=null;
		IData[] envs;
		IData envelope;
		IData defaultTPAData=null;
		Vector vEnvelopes;
		IData envInfo=null;
		/**
		 * Numeric processing mode passed to control number and envelope info lookups; getSettings
		 * pairs 1003 with Production, 1004 with Testing and 1005 with Custom.
		 */
		int prodMode = 1005;
		String mode = "Custom";
		String FAReconciliation = "false";
		boolean createDoc = true;
		String internalID;
		CntrlNumDBOps cndb;
		String _encoding;
		String _standard;
		boolean ACKrequested = false;
		/**
		 * Number of envelopes submitted separately by submitEnvelopes; the initial -1 means none.
		 */
		int endEnv = -1;
		/**
		 * Parsed envelope control number, or -1 when the raw value is not numeric.
		 */
		BigDecimal cnum;
		IData details;
		String senderID = null;
		String receiverID = null;
		String senderIdentifier = null;
		String senderQualifier = null;
		String receiverIdentifier = null;
		String receiverQualifier = null;
		IData[] hasError=null;
		String groupType;
		String controlNumber;
		IData userTPAData;
		String _shouldValidate;
		BizDocType _docType;
		String splitOption;
		String defaultSplOption ;
		String GSSqual;
		String GSRqual;
		boolean verifyEnvCtrl = true;
		boolean verifyGrpCtrl = false;
		/**
		 * Envelope control number actions; the default group values below keep the default TPA
		 * result before the inbound or user TPA layers override these.
		 */
		int dupAction = NOTE;
		int outOfSequenceAction = NOTE;
		
		int defaultGroupDupAction = NOTE;
		int defaultGroupOutOfSequenceAction = NOTE;

		String autoGenerateFA = "Off";
		String FALevel = "Default";
		String processDocument = "All";
		String generateControlNumber = "FromInboundDocument"; 
		String syntaxErrorStatus = "Rejected";
		String logicalErrorStatus = "Rejected";
		String childTransactionRejectedStatus = "Rejected";
		String envelopeFAStatus = "Accepted";
		IData faMessageIdentificationInfo = null;
		String FAData = null;
		/**
		 * Per-group FA documents and statuses collected by generateFA(Object), later merged by
		 * setFAStatusForAllGroups and wrapped by submitFAVector.
		 */
		Vector<String> FADataVector=null;
		Vector<IData> FAStatusVector=null;
		String FASenderID = "000000000000000000000000";
		String FAReceiverID = "000000000000000000000000";
		String syntaxIdentifier;
		String  directoryVersionNumber;
		String  syntaxReleaseNumber;
		
		boolean FAAddGroup = false;
		boolean FACtlNumberWleadingZero = false;
		String tpaUsageMessage = null;

		BizDocEnvelope FAbde = null;
		/**
		 * Result of isDocRejected, passed on to the group and transaction pipelines.
		 */
		String envelopeControlNumberStatus = "Not Validated";
		String userFFSchemaForEnvelope;
		boolean persistOriginalEnvelope = false;

		/**
		 * Takes the standard from the document type, which must be a group or an envelope type.
		 * Any other type, or a failure reading the default TPA, raises error 217.
		 */
		public EnvelopeStatus(IData data, BizDocType docType) throws BizDocTypeException {
			in = data;
			_docType = docType;
			if (_docType instanceof EDIGroupDocType) {
				_standard = ((EDIGroupDocType)_docType).getStandard();
			} else if (_docType instanceof EDIEnvelopeDocType) {
				_standard = ((EDIEnvelopeDocType)_docType)._standard;
			} else {
				String msg = "null";
				if (_docType != null) msg = _docType.getClass().getName();
				EDILog.logError(3,217);
				throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("217",msg));
			}
			result = new Values();
			try {
				defaultTPAData = EDIDocTypeCommon.getDefaultTPAData();
			} catch (Exception e) {
				EDILog.logError(3,217);
				throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("217",e.toString()));
			}
		}

		/**
		 * Creates fresh bizdocs and reads the switches and the parsed envelope list from the
		 * pipeline. Parsed envelopes arrive either as an array, from whose first entry the syntax
		 * fields are taken, or as a single IData. Anything else is an error: 202 for a missing
		 * value, and 204 naming the unexpected class.
		 */
		public void getPipelineVars() throws BizDocTypeException {
			bizdocEnv = _docType.newEnvelope();
			tempBizdocEnv = _docType.newEnvelope();
			// VDA envelopes are not persisted by default; rejectDoc can still switch persistence
			// back on.
			if("VDA".equals(_standard)) {
				bizdocEnv.setInternalPersistOption(false);
			}

			resubmit = EDIEnvelopeDocType.getResubmitInd(in);
			force = EDIEnvelopeDocType.getSwitchInd(in);
			batch = EDIEnvelopeDocType.getBatchInd(in);
			version = ValuesEmulator.getString(in,"version");
			_encoding = ValuesEmulator.getString(in,KEY_ENCODINGUSED);

			Object ediObj = ValuesEmulatorUtil.get(in,KEY_EDIENV);

			if (ediObj instanceof IData[]) {
				envs = (IData[])ediObj;
				this.syntaxIdentifier = ValuesEmulator.getString(envs[0], "SyntaxIdentifier");
				this.directoryVersionNumber = ValuesEmulator.getString(envs[0], "DirectoryVersionNumber");
				this.syntaxReleaseNumber = ValuesEmulator.getString(envs[0], "SyntaxReleaseNumber");
			} else if (ediObj instanceof IData) {
				envelope = (IData) ediObj;
				this.syntaxIdentifier = ValuesEmulator.getString(envelope, "SyntaxIdentifier");
				this.directoryVersionNumber = ValuesEmulator.getString(envelope, "DirectoryVersionNumber");
				this.syntaxReleaseNumber = ValuesEmulator.getString(envelope, "SyntaxReleaseNumber");
			} else {
				if (ediObj == null) {
					EDILog.logError(3,202);
					throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("202"));
				}
				String pattern = EDIDocTypeCommon.formatMessage("204");
				String message = MessageFormat.format(pattern, new String[]{ediObj.getClass().getName()});
				throw new BizDocTypeException(message);
			}
		}

		/**
		 * Decides how more than one parsed envelope is handled. If the default TPA sets
		 * persistMultipleDocEnvelope to false, this status processes the last envelope and the
		 * others are submitted on their own; example: three envelopes give endEnv 2 and envelope
		 * envs[2], and envs[0] and envs[1] are submitted. Otherwise all envelopes are submitted
		 * and bizdocEnv becomes a container holding the whole interchange. A single envelope is
		 * simply taken, and no envelope at all is error 206.
		 */
		public void splitEnvelopes() throws BizDocTypeException {
			if (envs != null) {
				if (envs.length > 1) {
					endEnv = envs.length;
					String test = (String)EDIDocTypeCommon.getIDataValuebyPath(defaultTPAData,"persistMultipleDocEnvelope");
					// Any value other than false, including a missing one, keeps the container
					// behaviour.
					boolean persistMulDocEvelope = !"false".equalsIgnoreCase(test);
					internalID = null;
					if (!persistMulDocEvelope) {
						endEnv--;
						envelope = envs[endEnv];
						ValuesEmulator.put(in,"persistMultipleDocEnvelope","false");
					} else {
						// A large interchange is attached by Reservation as a tspace content part
						// instead of being copied into memory.
						Object r = ValuesEmulator.get(in,KEY_MAIN_RID);
						if (r == null) {
							Object o = ValuesEmulatorUtil.get(in,KEY_EDIDATA);
							if (o instanceof byte[]) {
								setContentBytes(bizdocEnv, (byte[])o, _encoding);
								setContentBytes(tempBizdocEnv, (byte[])o, _encoding);
							} else if (o instanceof String) {
								try {
									setContentBytes(bizdocEnv, ((String)o).getBytes(_encoding), _encoding);
									setContentBytes(tempBizdocEnv, ((String)o).getBytes(_encoding), _encoding);
								} catch (java.io.UnsupportedEncodingException u) {
									String em = EDIDocTypeCommon.formatMessage("214",_encoding);
									EDILog.logError(3,214);
									throw new BizDocTypeException(em);
								}
							} else {
								bizdocEnv.setContentBytes(null);
								tempBizdocEnv.setContentBytes(null);
							}
						} else {
							bizdocEnv.addContentPart("EDIdata", KEY_CONTENTTYPE + "; charset=" + _encoding,0,-1,"tspace",(Reservation)r);
							bizdocEnv.setContent(null);
							tempBizdocEnv.addContentPart("EDIdata", KEY_CONTENTTYPE + "; charset=" + _encoding,0,-1,"tspace",(Reservation)r);
							tempBizdocEnv.setContent(null);
						}
						bizdocEnv.setStringValue("EDI Batch", batch);
						bizdocEnv.setStringValue("EDI Acknowledgment", "DISABLE");
						bizdocEnv.setStringValue("EDI Version", version);
						bizdocEnv.setStringValue("EDI Outbound FA", "False");
						bizdocEnv.setStringValue("EDI Status", "Processed");
						tempBizdocEnv.setStringValue("EDI Status", "Persisted");
						bizdocEnv.setReceiverId("000000000000000000000000");
						bizdocEnv.setSenderId("000000000000000000000000");
						bizdocEnv.setDocumentId(null);
						// A non-null internalID tells submitEnvelopes to relate each submitted
						// envelope to this container. envelope stays null on this path, so
						// createEnvelope skips the per-envelope steps and returns the container.
						internalID = bizdocEnv.getInternalId();
					}
				} else if (envs.length == 1) {
					if (envs[0] != null) envelope = envs[0];
				}
			} else if (envelope == null) {
				String message = EDIDocTypeCommon.formatMessage("206");
				EDILog.logError(3,206);
				throw new BizDocTypeException(message);
			}
		}

		/**
		 * Builds a separate pipeline for each envelope, carrying that envelope's standard, version
		 * and group type, and sends it through routeXml or recognize, so each envelope runs this
		 * whole flow on its own. Results are gathered into envelopeDocuments of the input
		 * pipeline. Any failure stops the loop with error 216.
		 */
		public void submitEnvelopes() throws BizDocTypeException {
			if (envs != null) {
				vEnvelopes = new Vector();
				for (int i = 0; i < endEnv; i++) {
					try {
						IData newPipe = IDataFactory.create();
						ValuesEmulator.put(newPipe,"editn_env",envs[i]);
						String envStandard = ValuesEmulator.getString(envs[i],KEY_STD);
						String envVersion = ValuesEmulator.getString(envs[i],"version");
						ValuesEmulator.put(newPipe,KEY_STD,envStandard);
						ValuesEmulator.put(newPipe,"version",envVersion);
						ValuesEmulator.put(newPipe,KEY_ENCODINGUSED,_encoding);
						ValuesEmulator.put(newPipe,"batch",batch);
						String groupType = ValuesEmulator.getString(envs[i],"GroupType");
						ValuesEmulator.put(newPipe,"GroupType",groupType);
						if (force) ValuesEmulator.put(newPipe, "$wmEDIForceSwitch", "true");
						// resubmit is true unless the incoming pipeline carried
						// $wmEDIResubmitSwitch; the else branch adds that switch to the child
						// pipeline, so the nested run sees resubmit as false.
						if (resubmit) {
							Service.doInvoke(SVC_RECV, newPipe);
						} else {
							ValuesEmulator.put(newPipe, "$wmEDIResubmitSwitch", "false");
							Service.doInvoke(SVC_RECOG, newPipe);
						}
						if (internalID != null) {
							BizDocEnvelope bde = (BizDocEnvelope)ValuesEmulator.get(newPipe, "bizdoc");
							if (bde.isPersisted()) {
								// The relationship label depends on the shared new-label setting;
								// both labels join the container to the persisted child envelope.
								if (EDIDocTypeCommon.useNewRelationshipLabel()) {
									bizdocEnv.addRelationship(internalID, bde.getInternalId(), "Multiple Envelope - Envelope");
								} else {
									bizdocEnv.addRelationship(internalID, bde.getInternalId(), "EDI Envelope");
								}
							}
						}
						Values v = (Values)ValuesEmulator.get(newPipe, "envelopeDocuments");
						if (v != null) {
							vEnvelopes.addElement(v);
						}
					} catch (Exception e) {
						EDILog.logError(3,216);
						throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("216",e.toString()));
					}
				}
				if (vEnvelopes != null && vEnvelopes.size() > 0) {
					Values[] eResults = new Values[vEnvelopes.size()];
					vEnvelopes.copyInto(eResults);
					ValuesEmulator.put(in, "envelopeDocuments", eResults);
				}
			}
		}

		/**
		 * Maps a TPA action string to a constant: ProcessNormally gives IGNORE, Reject gives
		 * REJECT, and anything else, including null, gives NOTE.
		 */
		static int getAction(String s) {
			int retval = NOTE;
			if ("ProcessNormally".equals(s)) {
				retval = IGNORE;
			} else if ("Reject".equals(s)) {
				retval = REJECT;
			}
			return retval;
		}

		/**
		 * Returns the passed default unless the setting is present; any value other than true,
		 * ignoring case, turns group verification off.
		 */
		public boolean getVerifyGroupCntrlNum(IData info, boolean verifyGrpCtrl) {
			String tmp = (String)ValuesEmulator.get(info, "validateInboundGroupControlNumbers");
			if (tmp != null) {
				if (tmp.equalsIgnoreCase("true")) {
					verifyGrpCtrl = true;
				} else {
					verifyGrpCtrl = false;
				}
			}
			return verifyGrpCtrl;
		}

		/**
		 * Overrides the default only when duplicateControlNumberAction is present; an unknown
		 * string becomes NOTE through getAction.
		 */
		public int getDupAction(IData info, int dupAction) {
			String tmp = (String)ValuesEmulator.get(info, "duplicateControlNumberAction");
			if (tmp != null) {
				dupAction = getAction(tmp);
			}
			return dupAction;
		}

		/**
		 * Overrides the default only when outOfSequenceControlNumberAction is present, with the
		 * same mapping as getDupAction.
		 */
		public int getOOSAction(IData info, int outOfSequenceAction) {
			String tmp = (String)ValuesEmulator.get(info, "outOfSequenceControlNumberAction");
			if (tmp != null) {
				outOfSequenceAction = getAction(tmp);
			}
			return outOfSequenceAction;
		}


		/**
		 * Applies one layer of control number settings over the current fields. A key that is
		 * absent keeps the earlier layer's value. Calling it for the default TPA and then for the
		 * inbound or user settings therefore gives the later layers priority.
		 */
		public void loadCntrlNum(IData info) {
			String tmp = (String)ValuesEmulator.get(info, "validateInboundEnvelopeControlNumbers");
			if (tmp != null) {
				if (tmp.equalsIgnoreCase("true")) {
					verifyEnvCtrl = true;
				} else {
					verifyEnvCtrl = false;
				}
			}
			verifyGrpCtrl = getVerifyGroupCntrlNum(info, verifyGrpCtrl);
			dupAction = getDupAction(info, dupAction);
			outOfSequenceAction = getOOSAction(info, outOfSequenceAction);			
		}
		
		/**
		 * Overlays FA generation settings from one configuration layer. A string field changes
		 * only when the new value is one of the listed choices, so an unknown value keeps the
		 * earlier one. addGroup and ctlNumberWleadingZero can only be switched on; a later layer
		 * cannot set them back to false. The schema name and message identifier are always
		 * replaced, and become null when absent.
		 */
		public void loadFAGenerationOptions(IData info) {		
			String tmp = (String)ValuesEmulator.get(info,"autoGenerateFA");
			if ("On".equals(tmp) || "Off".equals(tmp) || "Per Document".equals(tmp) ) {
				autoGenerateFA = tmp;
			}
			
			tmp = (String)ValuesEmulator.get(info,"FALevel");
			if ("Default".equals(tmp) || "TransactionSet".equals(tmp) || "Segment".equals(tmp) || "Element".equals(tmp)) {
				FALevel = tmp;
			}

			tmp = (String)ValuesEmulator.get(info,"processDocument");
			if ("All".equals(tmp) || "Only Accepted".equals(tmp) || "Not Rejected".equals(tmp)) {
				processDocument = tmp;
			}

			tmp = (String)ValuesEmulator.get(info,"generateControlNumber");
			if ("FromInboundDocument".equals(tmp) || "Random".equals(tmp) || "FromControlNumberTable".equals(tmp)) {
				generateControlNumber = tmp;
			}

			tmp = (String)ValuesEmulator.get(info,"addGroup");
			if ("true".equals(tmp)) {
				FAAddGroup = true;
			} 
			
	                tmp = (String)ValuesEmulator.get(info,"ctlNumberWleadingZero");
			if ("true".equals(tmp)) {
				FACtlNumberWleadingZero = true;
			}
			// Rejection rules set the FA status reported for syntax errors, logical errors and
			// rejected child transactions; each key accepts only its own set of values.
			IData rRules = (IData)ValuesEmulator.get(info, "RejectionRules");
			if (rRules != null) {
				tmp = (String)ValuesEmulator.get(rRules,"syntaxErrorStatus");
				if ("Rejected".equals(tmp) || "Accepted".equals(tmp) || "Accepted, But Errors Were Noted".equals(tmp)) {
					this.syntaxErrorStatus = tmp;
				}

				tmp = (String)ValuesEmulator.get(rRules,"logicalErrorStatus");
				if ("Rejected".equals(tmp) || "Accepted".equals(tmp) || "Accepted, But Errors Were Noted".equals(tmp)) {
					this.logicalErrorStatus = tmp;
				}

				tmp = (String)ValuesEmulator.get(rRules,"childTransactionRejectedStatus");
				if ("Rejected".equals(tmp) || "Partially Accepted".equals(tmp) || "Accepted, But Errors Were Noted".equals(tmp)) {
					this.childTransactionRejectedStatus = tmp;
				}
			}
			userFFSchemaForEnvelope = (String)ValuesEmulator.get(info,"userFFSchemaForEnvelope");
			faMessageIdentificationInfo = (IData)ValuesEmulator.get(info, "MessageIdentifier");
		}
		
		/**
		 * Same overlay as the one-argument form, but most settings come from the DocumentSettings
		 * entry whose groupType matches, and from the whole block when none matches.
		 * generateControlNumber and userFFSchemaForEnvelope are always read from the outer block.
		 */
		public void loadFAGenerationOptions(IData info, String groupType) {
			IData tpaSetingsToUse = info;
			IData[] documentSettings = (IData[])ValuesEmulator.get(info,"DocumentSettings");
			if(documentSettings != null) {
				// The first matching entry wins; later entries for the same group type are
				// ignored.
				for(IData documentSetting : documentSettings){
					String groupTypeTemp = ValuesEmulator.getString(documentSetting, "groupType");
					if(groupTypeTemp != null && groupTypeTemp.equals(groupType)) {
						tpaSetingsToUse = documentSetting;
						break;
					}
				}
			}
			
			String tmp = (String)ValuesEmulator.get(tpaSetingsToUse,"autoGenerateFA");
			if ("On".equals(tmp) || "Off".equals(tmp) || "Per Document".equals(tmp) ) {
				autoGenerateFA = tmp;
			}
			
			tmp = (String)ValuesEmulator.get(tpaSetingsToUse,"FALevel");
			if ("Default".equals(tmp) || "TransactionSet".equals(tmp) || "Segment".equals(tmp) || "Element".equals(tmp)) {
				FALevel = tmp;
			}

			tmp = (String)ValuesEmulator.get(tpaSetingsToUse,"processDocument");
			if ("All".equals(tmp) || "Only Accepted".equals(tmp) || "Not Rejected".equals(tmp)) {
				processDocument = tmp;
			}

			tmp = (String)ValuesEmulator.get(info,"generateControlNumber");
			if ("FromInboundDocument".equals(tmp) || "Random".equals(tmp) || "FromControlNumberTable".equals(tmp)) {
				generateControlNumber = tmp;
			}

			tmp = (String)ValuesEmulator.get(tpaSetingsToUse,"addGroup");
			if ("true".equals(tmp)) {
				FAAddGroup = true;
			} 
			
	                tmp = (String)ValuesEmulator.get(tpaSetingsToUse,"ctlNumberWleadingZero");
			if ("true".equals(tmp)) {
				FACtlNumberWleadingZero = true;
			}
			
			IData rRules = (IData)ValuesEmulator.get(tpaSetingsToUse, "RejectionRules");
			if (rRules != null) {
				tmp = (String)ValuesEmulator.get(rRules,"syntaxErrorStatus");
				if ("Rejected".equals(tmp) || "Accepted".equals(tmp) || "Accepted, But Errors Were Noted".equals(tmp)) {
					this.syntaxErrorStatus = tmp;
				}

				tmp = (String)ValuesEmulator.get(rRules,"logicalErrorStatus");
				if ("Rejected".equals(tmp) || "Accepted".equals(tmp) || "Accepted, But Errors Were Noted".equals(tmp)) {
					this.logicalErrorStatus = tmp;
				}

				tmp = (String)ValuesEmulator.get(rRules,"childTransactionRejectedStatus");
				if ("Rejected".equals(tmp) || "Partially Accepted".equals(tmp) || "Accepted, But Errors Were Noted".equals(tmp)) {
					this.childTransactionRejectedStatus = tmp;
				}
			}		
			
			userFFSchemaForEnvelope = (String)ValuesEmulator.get(info,"userFFSchemaForEnvelope");
			faMessageIdentificationInfo = (IData)ValuesEmulator.get(tpaSetingsToUse, "MessageIdentifier");
		}

		/**
		 * Reads one status from the FA status tree returned by the FA service, where -1 means that
		 * level is not indexed. Example: (-1,-1) gives the envelope Status, (1,-1) the second
		 * group's Status, (1,2) the third transaction of the second group, and (-1,2) the third
		 * transaction directly under the envelope. An index out of range or a missing array gives
		 * null.
		 */
		protected static String getFAStatus(int groupIndex, int transIndex, IData FAStatus) {
			if (groupIndex == -1 && transIndex == -1) {
				return ValuesEmulator.getString(FAStatus,"Status");
			} else if (groupIndex >= 0) {
				IData[] groups = (IData[])ValuesEmulator.get(FAStatus, "Group");
				if (groups != null && groups.length > groupIndex) {
					if (transIndex == -1) {
						return ValuesEmulator.getString(groups[groupIndex], "Status");
					} else {
						IData[] trans = (IData[])ValuesEmulator.get(groups[groupIndex], "Transaction");
						if (trans != null && trans.length > transIndex) {
							return ValuesEmulator.getString(trans[transIndex], "Status");
						}
					}
				}
			} else if (transIndex >= 0) {
				IData[] trans = (IData[])ValuesEmulator.get(FAStatus, "Transaction");
				if (trans != null && trans.length > transIndex) {
					return ValuesEmulator.getString(trans[transIndex], "Status");
				}
			}
			return null;
		}
		/**
		 * Writes FAStatus values onto the envelope, each group and each transaction. allStatus,
		 * when given, is used everywhere. Otherwise an explicit value from the tree wins and
		 * missing ones are filled in. For X12, UCS and VICS the envelope and the groups default to
		 * A. For other standards the envelope defaults to A, while groups and transactions inherit
		 * the level above under FALevel Default and become R under any other level.
		 */
		protected void setFAStatus(IData FAStatus, String allStatus) {
			boolean isX12Like = STD_X12.equals(_standard) || "UCS".equals(_standard) || "VICS".equals(_standard);
			if (allStatus != null) {
				envelopeFAStatus = allStatus;
			} else if (isX12Like) {
				envelopeFAStatus = "A";
			} else {
				String status = null;
				if ((status = getFAStatus(-1, -1, FAStatus)) == null) {
					status = "A";
				}
				envelopeFAStatus = status;
			}
			ValuesEmulator.put(envelope, "FAStatus", envelopeFAStatus);
			IData[] groups = getGroups();
			if (groups != null) {
				for (int i=0; i<groups.length; i++) {
					String status = null;
					if (allStatus != null) {
						status = allStatus;
					} else if ((status = getFAStatus(i, -1, FAStatus)) == null) {
						if (isX12Like) {
							status = "A";
						} else {
							// Example: an EDIFACT envelope at FALevel Segment with no status for
							// group 0 sets that group to R; at FALevel Default the group takes the
							// envelope status.
							status = "Default".equals(FALevel) ? envelopeFAStatus : "R";
						}
					}
					String gStatus = status;
					ValuesEmulator.put(groups[i], "FAStatus", status);
					TransactionInfoSet set = (TransactionInfoSet)ValuesEmulator.get(groups[i], "transaction");
					if (set != null) {
						int totalInfo = set.getInfoSize();
						String[] FA = new String[totalInfo];
						for (int j=0; j<totalInfo; j++) {
							if (allStatus != null) {
								status = allStatus;
							} else if ((status = getFAStatus(i, j, FAStatus)) == null) {
								// A group status of FA is passed down to its transactions whatever
								// the FALevel.
								if ("FA".equals(gStatus)) {
									status = "FA";
								} else {
									status = "Default".equals(FALevel) ? gStatus : "R";
								}
							}
							FA[j] = status;
						}
						ValuesEmulator.put(groups[i], "transaction_FAStatus", FA);
					}
				}
			}
			// Transactions directly under the envelope, outside any group, get their statuses here
			// and inherit from the envelope.
			TransactionInfoSet set = getTransactions();
			if (set != null) {
				int totalInfo = set.getInfoSize();
				String[] FA = new String[totalInfo];
				for (int j=0; j<totalInfo; j++) {
					String status = null;
					if (allStatus != null) {
						status = allStatus;
					} else if ((status = getFAStatus(-1, j, FAStatus)) == null) {
						if ("FA".equals(envelopeFAStatus)) {
							status = "FA";
						} else {
							status = "Default".equals(FALevel) ? envelopeFAStatus : "R";
						}
					}
					FA[j] = status;
				}
				ValuesEmulator.put(envelope, "transaction_FAStatus", FA);
			}
		}

		/**
		 * True only when the envelope carries no TA1 segment of its own and the TPA has
		 * X12TA1Generation with autoGenerateTA1 set exactly to lowercase on; a null TPA gives
		 * false.
		 */
		protected boolean shouldGenerateTA1(IData tpaData) {
			IData[] ta1Segment = getTA1Segment();
			if (ta1Segment == null && tpaData != null) {
				IData x12TA1 = (IData)ValuesEmulator.get(tpaData, "X12TA1Generation");
				if (x12TA1 == null) {
					return false;
				}
				String autoGenerateFlag = ValuesEmulator.getString(x12TA1, "autoGenerateTA1");
				if (autoGenerateFlag != null && autoGenerateFlag.equals("on")) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Reads the whole inbound interchange as text, from the Reservation when one is present,
		 * runs the X12 TA1 generator on it and submits any result. A read or generation failure is
		 * recorded on the envelope as an error, and the method ends without a TA1.
		 */
		protected void generateAndSubmitTA1(String sender, String receiver) {
			String edidata = null;
			try {
				Object rs = ValuesEmulator.get(details, "_RID_");
				if (rs == null) {
					edidata = (String)ValuesEmulatorUtil.get(details, KEY_EDIDATA);
				} else {
					edidata = getStringFromInputStream(((Reservation)rs).getInputStream(), _encoding);
				}
			} catch (java.io.IOException e) {
				EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("279"), EDIDocTypeCommon.formatMessage("272",e.toString()));
				return;
			}
			IData pipe = IDataFactory.create(new Object[][] {
				{ "edidata", edidata },
				{ "includeFA","False" }
			});
			try {
				Service.doInvoke("wm.b2b.edi","generateX12TA1", pipe);
			} catch(Exception e) {
				EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("279"), EDIDocTypeCommon.formatMessage("281", e.toString()));
				return;
			}
			String ta1Result = ValuesEmulator.getString(pipe, "result");
			if (ta1Result != null) {
				EDIDocTypeCommon.addMessage(bizdocEnv,EDIDocTypeCommon.formatMessage("287"),null);
				submitTA1(ta1Result,sender,receiver);
			}
		}

		/**
		 * Decodes the whole stream in blocks of 4096 characters, using the shared default encoding
		 * when none is given. A read failure is printed and the text read so far is returned; the
		 * reader is closed in every case.
		 */
		private static String getStringFromInputStream(InputStream is, String encoding) {

			BufferedReader br = null;
			StringBuilder sb = new StringBuilder();

			char[] chars = new char[4096];
			int n;
			try {
				br = new BufferedReader(new InputStreamReader(is, encoding == null ? EDIDocTypeCommon.getEncoding() : encoding));
				while ((n = br.read(chars)) != -1) {
					sb.append(chars, 0, n);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return sb.toString();
		}

		/**
		 * Reloads the FA options for one group before deciding. It uses the user TPA's
		 * FAGeneration block with the group-specific overlay, or else the inbound block of the
		 * envelope info. The loaded options stay in the fields and affect later calls. An FA is
		 * wanted only when batch is None and autoGenerateFA is On, or Per Document with an
		 * acknowledgment requested in the envelope.
		 */
		protected boolean shouldGenerateFA(String groupType) {
			
			if (userTPAData != null) {
				IData tmp = (IData)ValuesEmulator.get(userTPAData,"FAGeneration");
				if (tmp != null) {
					this.loadFAGenerationOptions(tmp, groupType);
				}
			} else if (envInfo != null) {
				IData inbound = (IData)ValuesEmulator.get(envInfo,"INBOUND");
				IData tmp = (IData)ValuesEmulator.get(inbound,"FAGeneration");
				if (tmp != null) {
					this.loadFAGenerationOptions(tmp);
				}
			}
			
			boolean isBatch = !"None".equals(batch);
			boolean requestedAutoFA = "On".equals(autoGenerateFA) || ("Per Document".equals(autoGenerateFA) && ACKrequested);
			return !isBatch && requestedAutoFA;
		}
		
		/**
		 * Same decision as the group form, using the options already loaded by getSettings.
		 */
		protected boolean shouldGenerateFA() {
			boolean isBatch = !"None".equals(batch);
			boolean requestedAutoFA = "On".equals(autoGenerateFA) || ("Per Document".equals(autoGenerateFA) && ACKrequested);
			return !isBatch && requestedAutoFA;
		}
		
		/**
		 * Merges the per-group FA statuses gathered by generateFA(Object) into one tree and
		 * applies it with setFAStatus. For X12-like and EDIFACT-like standards it takes the first
		 * group of each stored status and the control number of the last one; for other standards
		 * only the first stored status is used. The envelope status may then reject the document
		 * according to processDocument, and any status other than A or FA is logged as an error.
		 */
		public void setFAStatusForAllGroups() {
			if (FAStatusVector == null) {return;}
			int numberOfGroups = FAStatusVector.size();
			IData completeFAStatus = null;
			String controllNumber = null;
			Vector<IData> groupFAVector = new Vector<IData>();
			boolean isX12Like = STD_X12.equals(_standard) || "UCS".equals(_standard) || "VICS".equals(_standard);
			boolean isEDIFACT = STD_UNEDIFACT.equalsIgnoreCase(_standard) || 
								"EANCOM".equalsIgnoreCase(_standard) || 
								"ODETTE".equalsIgnoreCase(_standard);
			if (!isX12Like && !isEDIFACT) { 
				completeFAStatus = FAStatusVector.get(0);
			}
			else {		
				for (int i = 0; i < numberOfGroups; i++) {
					IData faStatus = FAStatusVector.get(i);
					controllNumber = ValuesEmulator.getString(faStatus, "ControlNumber");
					IData groupData = ((IData[]) ValuesEmulator.get(faStatus, "Group"))[0];
					groupFAVector.add(groupData);
				}
				IData[] groupFAStatusArray = new IData[numberOfGroups];
				groupFAVector.toArray(groupFAStatusArray);
				completeFAStatus = IDataFactory.create(new Object[][] { { "ControlNumber", controllNumber }, { "Group", groupFAStatusArray } });
			}
			EDIDocTypeCommon.addMessage(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("296"), dumpIData(completeFAStatus, 0));	
			setFAStatus(completeFAStatus, null);
			boolean rejected = false;
			String FAStatusString = EDIDocTypeCommon.getFAStatusString(envelopeFAStatus);
			String reason = EDIDocTypeCommon.formatMessage("274", FAStatusString);
			// Only Accepted keeps A and E, and Not Rejected also keeps P. Example: Not Rejected
			// with envelope status R rejects the document with dbStatus 180.
			if ("Only Accepted".equals(processDocument)) {
				rejected = !"A".equals(envelopeFAStatus) && !"E".equals(envelopeFAStatus);
			} else if ("Not Rejected".equals(processDocument)) {
				rejected = !"A".equals(envelopeFAStatus) && !"P".equals(envelopeFAStatus) && !"E".equals(envelopeFAStatus);
			}

			if (rejected) {
				rejectDoc(180, reason, "Generate FA - " + FAStatusString);
			} else if ("A".equals(envelopeFAStatus) || "FA".equals(envelopeFAStatus)) {
				// success cases, do nothing
			} else {
				EDIDocTypeCommon.addError(bizdocEnv,EDIDocTypeCommon.formatMessage("291"),reason);
			}
 		}
		/**
		 * Generates the FA for one group's data without interchange envelopes, so submitFAVector
		 * can later wrap several together. The output document and the returned status are
		 * appended to the shared vectors. A failure, or a status array without exactly one entry,
		 * marks everything R. Returns false when either partner ID equals the literal ID constant
		 * and there is no envelope info, when data is missing, or when the service fails.
		 */
		public boolean generateFA(Object edidata) {

			boolean error = false;
			if((("000000000000000000000000".equals(senderID)) || ("000000000000000000000000".equals(receiverID)))&& (envInfo == null)) {
				EDIDocTypeCommon.addWarning(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("271"));
				return false;
			}
			if (edidata == null) {
				EDIDocTypeCommon.addError(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("272",""));
				return false;
			}
			boolean addGroup = false;    // for edifact envelope.
			// X12, UCS and VICS always add group envelopes to the FA; other standards follow the
			// addGroup setting.
			if(STD_X12.equals(_standard) || "UCS".equals(_standard) || "VICS".equals(_standard)) {
				addGroup = true;
			}
			else{
				addGroup = FAAddGroup;
			}
			IData pipe = IDataFactory.create(new Object[][] { {"edidata", edidata},{"encoding", _encoding},{"FArequest", "yes"},
										{"FALevel", FALevel},{"generateControlNumber", generateControlNumber},{"addGroups", addGroup ? "true":"false"},
										{"ctlNumberWleadingZero", FACtlNumberWleadingZero ? "true":"false"},{"addICEnvelopes", "false"}, {"syntaxErrorStatus", syntaxErrorStatus},
										{"logicalErrorStatus", logicalErrorStatus},
										{"userFFSchemaForEnvelope", userFFSchemaForEnvelope},
										{"childTransactionRejectedStatus", childTransactionRejectedStatus}});
			if(faMessageIdentificationInfo != null) {
				ValuesEmulator.put(pipe,"MessageIdentifier", faMessageIdentificationInfo);
			}
			try {
				Service.doInvoke("wm.b2b.edi.util", "generateFA", pipe);
			} catch (Exception e) {
				EDIDocTypeCommon.addError(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("273",e.toString()));
				setFAStatus(null, "R");
				error = true;
			}
			if (!error) {
				Object outDocument = ValuesEmulator.get(pipe, "outDocument");
				if (outDocument != null && outDocument instanceof String[]) {
					if (FADataVector==null) {
						FADataVector = new Vector<String>();
					}
					FADataVector.add(((String[])outDocument)[0]);
				}

				IData[] FAStatues = (IData[])ValuesEmulator.get(pipe, "Envelope");

				boolean isEDIFACT = STD_UNEDIFACT.equalsIgnoreCase(_standard) || 
									"EANCOM".equalsIgnoreCase(_standard) || 
									"ODETTE".equalsIgnoreCase(_standard);

				// Save the FAStatus to FAStatusVector
				
				if (FAStatues != null && FAStatues.length == 1) {
					if (FAStatusVector==null) {
						FAStatusVector = new Vector<IData>();
					}
					// EDIFACT-like standards return an interchange-level status; wrapping it as a
					// one-group tree lets setFAStatusForAllGroups merge it the same way as X12
					// results.
					if (!isEDIFACT) {
						FAStatusVector.add(FAStatues[0]);
					}
					else {
						// wrap the interchange status as a single group
						String contrlNumber = ValuesEmulator.getString(FAStatues[0], "ControlNumber");
						String faStatus = ValuesEmulator.getString(FAStatues[0], "Status");
						
						IData[] Groups = new IData[1];
						Groups[0] = IDataFactory.create( new Object[][] {
							{ "ControlNumber", contrlNumber },
							{ "Status", faStatus }
						});
						IData tmp = IDataFactory.create( new Object[][] {
							{ "ControlNumber", contrlNumber },
							{ "Group", Groups }
						});
						FAStatusVector.add(tmp);
					}
				} else {
					EDIDocTypeCommon.addError(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("276"));
					setFAStatus(null, "R");
				}
				
			}	
			return !error;
		}

		/**
		 * Generates one FA for the whole interchange, with interchange envelopes added by the
		 * service. It stores the text in FAData for submitFA and applies the returned status at
		 * once. It then applies the processDocument rejection rule in the same way as
		 * setFAStatusForAllGroups. The return value reports only whether the service call
		 * succeeded.
		 */
		public boolean generateFA() {
			boolean error = false;
			if((("000000000000000000000000".equals(senderID)) || ("000000000000000000000000".equals(receiverID)))&& (envInfo == null)) {
				EDIDocTypeCommon.addWarning(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("271"));
				return false;
			}
			Object edidata = null;
			try {
				// A large interchange is passed as a stream read from its Reservation instead of
				// as a string.
				Object rs = ValuesEmulator.get(details, "_RID_");
				if (rs == null) {
					edidata = (String)ValuesEmulatorUtil.get(details, KEY_EDIDATA);
				} else {
					edidata = ((Reservation)rs).getInputStream();
				}
			} catch (java.io.IOException e) {
				EDIDocTypeCommon.addError(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("272",e.toString()));
				return false;
			}
			if (edidata == null) {
				EDIDocTypeCommon.addError(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("272",""));
				return false;
			}
			boolean addGroup = false;    // for edifact envelope.
			if(STD_X12.equals(_standard) || "UCS".equals(_standard) || "VICS".equals(_standard)) {
				addGroup = true;
			}
			else{
				addGroup = FAAddGroup;
			}
			IData pipe = IDataFactory.create(new Object[][] { {"edidata", edidata},{"encoding", _encoding},{"FArequest", "yes"},
										{"FALevel", FALevel},{"generateControlNumber", generateControlNumber},{"addGroups", addGroup ? "true":"false"},
										{"ctlNumberWleadingZero", FACtlNumberWleadingZero ? "true":"false"},{"addICEnvelopes", "true"}, {"syntaxErrorStatus", syntaxErrorStatus},
										{"logicalErrorStatus", logicalErrorStatus},
										{"childTransactionRejectedStatus", childTransactionRejectedStatus}});
			if(faMessageIdentificationInfo != null) {
				ValuesEmulator.put(pipe,"MessageIdentifier", faMessageIdentificationInfo);
			}
            try {
				Service.doInvoke("wm.b2b.edi.util", "generateFA", pipe);
			} catch (Exception e) {
				EDIDocTypeCommon.addError(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("273",e.toString()));
				setFAStatus(null, "R");
				error = true;
			}
			if (!error) {
				Object outDocument = ValuesEmulator.get(pipe, "outDocument");
				if (outDocument != null && outDocument instanceof String[]) {
					FAData = ((String[])outDocument)[0];
				}

				IData[] FAStatues = (IData[])ValuesEmulator.get(pipe, "Envelope");

				if (FAStatues != null && FAStatues.length == 1) {
					// add the FA Status for each group to messages
					EDIDocTypeCommon.addMessage(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("296"), dumpIData(FAStatues[0], 0));
					
					setFAStatus(FAStatues[0], null);	
				} else {
					EDIDocTypeCommon.addError(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("276"));
					setFAStatus(null, "R");
				}
			}
			boolean rejected = false;
			String FAStatusString = EDIDocTypeCommon.getFAStatusString(envelopeFAStatus);
			String reason = EDIDocTypeCommon.formatMessage("274", FAStatusString);
			if ("Only Accepted".equals(processDocument)) {
				rejected = !"A".equals(envelopeFAStatus) && !"E".equals(envelopeFAStatus);
			} else if ("Not Rejected".equals(processDocument)) {
				rejected = !"A".equals(envelopeFAStatus) && !"P".equals(envelopeFAStatus) && !"E".equals(envelopeFAStatus);
			}
			if (rejected) {
				rejectDoc(180, reason, "Generate FA - " + FAStatusString);
			} else if ("A".equals(envelopeFAStatus) || "FA".equals(envelopeFAStatus)) {
				// success cases, do nothing
			} else {
				EDIDocTypeCommon.addError(bizdocEnv,EDIDocTypeCommon.formatMessage("291"),reason);
			}
			return !error;
		}

		/**
		 * Wraps all collected per-group FA documents in one new ISA interchange. The inbound
		 * interchange is parsed again, without validation, to recover its ISA values and
		 * delimiters. Sender and receiver are swapped, so the FA is addressed to the inbound
		 * sender. The wrapped text goes to FAData, and submitFA builds and routes the bizdoc.
		 */
		private void submitFAVectorX12() throws BizDocTypeException
		{
			if (FADataVector!=null && FADataVector.size() != 0)
			{
				String[] faDataArray = new String[FADataVector.size()];
				FADataVector.toArray(faDataArray);
				Object edidata = null;
				try {
					Object rs = ValuesEmulator.get(details, "_RID_");
					if (rs == null) {
						edidata = (String)ValuesEmulatorUtil.get(envelope, KEY_EDIDATA);
					} else {
						edidata = ((Reservation)rs).getInputStream();
					}
				} catch (java.io.IOException e) {
					EDIDocTypeCommon.addError(null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("272",e.toString()));
					throw new BizDocTypeException(e.toString());
				}
				IData pipeTemp = IDataFactory.create(new Object[][] {
				{ "edidata", edidata },
				{ "iterator", "true" },
				{ "keepResults", "true"},
				{ "validate", "false"},
				{ "returnErrors", "inResults"},
				{ "EDIFFSchema", "wm.b2b.edi.EDIFFSchema:ICS4X12_large" }
				});
					
					try
					{
						Service.doInvoke("wm.b2b.edi","convertToValues", pipeTemp);
					}
					catch (Exception e)
					{
						EDIDocTypeCommon.addError(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("273",e.toString()));
					}

// get input delimiters
				IData icDetails = (IData)ValuesEmulator.get(pipeTemp, "EDIValues");
				IData isaData = (IData)ValuesEmulator.get(icDetails, "ISA");
				IData delimiters = (IData)ValuesEmulator.get(isaData, "@delimiters");

// ISA elements reused for the outbound interchange
            	String isa01 = ValuesEmulator.getString((IData)ValuesEmulator.get(isaData, "ISA01"),"code");
            	String isa02 = ValuesEmulator.getString(isaData, "ISA02");
				String isa03 = ValuesEmulator.getString((IData)ValuesEmulator.get(isaData, "ISA03"), "code");
				String isa04 = ValuesEmulator.getString(isaData, "ISA04");
				String isa11 = ValuesEmulator.getString((IData)ValuesEmulator.get(isaData, "ISA11"), "code");
				String isa12 = ValuesEmulator.getString((IData)ValuesEmulator.get(isaData, "ISA12"), "code");
				String isa15 = ValuesEmulator.getString((IData)ValuesEmulator.get(isaData, "ISA15"), "code");
				String isa13 = ValuesEmulator.getString(isaData, "ISA13");
				IData pipe = null;
				
				String cntFromTable = "false";
				String ctlNumberWleadingZeroTemp = Boolean.toString(FACtlNumberWleadingZero);
				// check the generate control number setting from tpa
				if("FromControlNumberTable".equals(generateControlNumber)) {
					cntFromTable = "true";
				}
				else{
					ctlNumberWleadingZeroTemp = "false";
				}
				// The first branch, taken for the FromInboundDocument setting, also passes the
				// inbound ISA13 as ctlNumber; the other branch leaves it out.
				if("FromInboundDocument".endsWith(generateControlNumber)) {
					pipe = IDataFactory.create(new Object[][]{
						{"documents", faDataArray}, {"ctlVersion", version},
						{"receiver", senderIdentifier}, {"receiverQual", senderQualifier},
						{"sender", receiverIdentifier}, {"senderQual", receiverQualifier},
						{"ctlFromTable", cntFromTable}, {"authQual", isa01},
						{"authInfo", isa02}, {"securityQual", isa03},
						{"securityInfo", isa04}, {"ctlVersion", isa12},
						{"repSeparator", isa11}, {"ctlNumber", isa13}, {"testIndicator", isa15},
						{"ctlNumberWleadingZero", ctlNumberWleadingZeroTemp},
						{"delimiters",delimiters} });
				}
				else{
					pipe = IDataFactory.create(new Object[][]{
						{"documents", faDataArray}, {"ctlVersion", version},
						{"receiver", senderIdentifier}, {"receiverQual", senderQualifier},
						{"sender", receiverIdentifier}, {"senderQual", receiverQualifier},
						{"ctlFromTable", cntFromTable}, {"authQual", isa01},
						{"authInfo", isa02}, {"securityQual", isa03},
						{"securityInfo", isa04}, {"ctlVersion", isa12},
						{"repSeparator", isa11}, {"testIndicator", isa15},
						{"ctlNumberWleadingZero", ctlNumberWleadingZeroTemp},
						{"delimiters",delimiters} });
				}
	 			try {
					Service.doInvoke("wm.b2b.edi.util", "addICEnvelope", pipe);
				} catch (Exception e) {
					EDIDocTypeCommon.addError(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("273",e.toString()));
				}
				FAData = ValuesEmulator.getString(pipe, "outDocument");
				submitFA();
			}
		}

		/**
		 * EDIFACT counterpart of submitFAVectorX12. It recovers the UNB values and delimiters from
		 * the inbound interchange and wraps the collected FA documents as one interchange with
		 * CONTRL as the application reference, with sender and receiver swapped.
		 */
		private void submitFAVectorEDIFACT() throws BizDocTypeException
		{
			if (FADataVector!=null && FADataVector.size() != 0)
			{
				String[] faDataArray = new String[FADataVector.size()];
				FADataVector.toArray(faDataArray);
				Object edidata = null;
				try {
					Object rs = ValuesEmulator.get(details, "_RID_");
					if (rs == null) {
						edidata = (String)ValuesEmulatorUtil.get(envelope, KEY_EDIDATA);
					} else {
						edidata = ((Reservation)rs).getInputStream();
					}
				} catch (java.io.IOException e) {
					EDIDocTypeCommon.addError(null,EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("272",e.toString()));
					throw new BizDocTypeException(e.toString());
				}
				IData pipeTemp = IDataFactory.create(new Object[][] {
				{ "edidata", edidata },
				{ "iterator", "true" },
				{ "keepResults", "true"},
				{ "validate", "false"},
				{ "returnErrors", "inResults"},
				{ "EDIFFSchema", "wm.b2b.edi.EDIFFSchema:ICS4UNEDIFACTDEF_large" }
				});
					
				try
				{
					Service.doInvoke("wm.b2b.edi","convertToValues", pipeTemp);
				}
				catch (Exception e)
				{
					EDIDocTypeCommon.addError(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("273",e.toString()));
				}

// get input delimiters
				IData icDetails = (IData)ValuesEmulator.get(pipeTemp, "EDIValues");
				IData unbData = (IData)ValuesEmulator.get(icDetails, "UNB");
				IData delimiters = (IData)ValuesEmulator.get(unbData, "@delimiters");

// UNB01, abstract subelements				
				IData UNB01 = (IData)ValuesEmulator.get(unbData, "UNB01");
				String unb01_01 = ValuesEmulator.getString(UNB01, "S00101");
				String unb01_02 = ValuesEmulator.getString(UNB01, "S00102");
				String unb01_03 = ValuesEmulator.getString(UNB01, "S00103");
				String unb01_04 = ValuesEmulator.getString(UNB01, "S00104");
				String unb01_05 = ValuesEmulator.getString(UNB01, "S00105");

// UNB02, abstract subelements			
				IData UNB02 = (IData)ValuesEmulator.get(unbData, "UNB02");
				String unb02_03 = ValuesEmulator.getString(UNB02, "S00203");
				String unb02_04 = ValuesEmulator.getString(UNB02, "S00204");

// UNB03, abstract subelements
				IData UNB03 = (IData)ValuesEmulator.get(unbData, "UNB03");
				String unb03_03 = ValuesEmulator.getString(UNB03, "S00303");
				String unb03_04 = ValuesEmulator.getString(UNB03, "S00304");
				
// UNB06, abstract subelements
				IData UNB06 = (IData)ValuesEmulator.get(unbData, "UNB06");
				String unb06_01 = ValuesEmulator.getString(UNB06, "S00501");
				String unb06_02 = ValuesEmulator.getString(UNB06, "S00502");

// UNB05, UNB08, UNB10, UNB11
				String unb05 = ValuesEmulator.getString(unbData, "UNB05");
				String unb08 = ValuesEmulator.getString(unbData, "UNB08");
				String unb10 = ValuesEmulator.getString(unbData, "UNB10");
				String unb11 = ValuesEmulator.getString(unbData, "UNB11");

				String cntFromTable = "false";
				String ctlNumberWleadingZeroTemp = Boolean.toString(FACtlNumberWleadingZero);
				IData pipe = null;
				// check the generate control number setting from tpa
				if("FromControlNumberTable".equals(generateControlNumber)) {
					cntFromTable = "true";
				}
				else{
					ctlNumberWleadingZeroTemp = "false";
				}
				
				// In each branch, a present UNB02 sub-element S00204 selects the form that passes
				// internal IDs and sub-IDs; otherwise the routing address and reverse route are
				// passed. Only the branch taken for FromInboundDocument passes UNB05 as the
				// interchange reference.
				if("FromInboundDocument".endsWith(generateControlNumber)) {
					if(unb02_04 == null)
					{
						pipe = IDataFactory.create(new Object[][]{
						{"documents", faDataArray}, {"ctlVersion", version},
						{"receiverId", senderIdentifier}, {"receiverQual", senderQualifier},
						{"senderId", receiverIdentifier}, {"senderQual", receiverQualifier},
						{"ctlFromTable", cntFromTable}, {"syntaxId", unb01_01},
						{"syntaxVersion", unb01_02}, {"routingAddress", unb02_03},
						{"reverseRoute", unb03_03}, {"ICreference", unb05},
						{"password", unb06_01}, {"passwordQual", unb06_02},
						{"applReference", "CONTRL"}, {"applReference", unb08}, {"ackRequested", ""},
						{"agreementId", unb10}, {"testIndicator", unb11}, 
						{"ctlNumberWleadingZero", ctlNumberWleadingZeroTemp},
						{"delimiters",delimiters},
						{"directoryVersionNumber", unb01_03},
						{"characterEncoding", unb01_04},
						{"syntaxReleaseNumber",unb01_05} });
					}
					else
					{
						pipe = IDataFactory.create(new Object[][]{
						{"documents", faDataArray}, {"ctlVersion", version},
						{"receiverId", senderIdentifier}, {"receiverQual", senderQualifier},
						{"senderId", receiverIdentifier}, {"senderQual", receiverQualifier},
						{"ctlFromTable", cntFromTable}, {"syntaxId", unb01_01},
						{"syntaxVersion", unb01_02}, {"receiverInternalId", unb02_03},
						{"receiverInternalSubId", unb02_04},{"senderInternalId", unb03_03},
						{"senderInternalSubId", unb03_04}, {"ICreference", unb05},
						{"password", unb06_01}, {"passwordQual", unb06_02},
						{"applReference", "CONTRL"}, {"applReference", unb08}, {"ackRequested", ""},
						{"agreementId", unb10}, {"testIndicator", unb11}, 
						{"ctlNumberWleadingZero", ctlNumberWleadingZeroTemp},
						{"delimiters",delimiters},
						{"directoryVersionNumber", unb01_03},
						{"characterEncoding", unb01_04},
						{"syntaxReleaseNumber",unb01_05} });
					}
				}
				else
				{
					if(unb02_04 != null)
					{
						pipe = IDataFactory.create(new Object[][]{
						{"documents", faDataArray}, {"ctlVersion", version},
						{"receiverId", senderIdentifier}, {"receiverQual", senderQualifier},
						{"senderId", receiverIdentifier}, {"senderQual", receiverQualifier},
						{"ctlFromTable", cntFromTable}, {"syntaxId", unb01_01},
						{"syntaxVersion", unb01_02}, {"receiverInternalId", unb02_03},
						{"receiverInternalSubId", unb02_04},{"senderInternalId", unb03_03},
						{"senderInternalSubId", unb03_04}, {"password", unb06_01},
						{"passwordQual", unb06_02}, {"applReference", "CONTRL"}, {"applReference", unb08},
						{"ackRequested", ""}, {"agreementId", unb10}, {"testIndicator", unb11}, 
						{"ctlNumberWleadingZero", ctlNumberWleadingZeroTemp},
						{"delimiters",delimiters},
						{"directoryVersionNumber", unb01_03},
						{"characterEncoding", unb01_04},
						{"syntaxReleaseNumber",unb01_05} });
					}
					else
					{
						pipe = IDataFactory.create(new Object[][]{
						{"documents", faDataArray}, {"ctlVersion", version},
						{"receiverId", senderIdentifier}, {"receiverQual", senderQualifier},
						{"senderId", receiverIdentifier}, {"senderQual", receiverQualifier},
						{"ctlFromTable", cntFromTable}, {"syntaxId", unb01_01},
						{"syntaxVersion", unb01_02}, {"routingAddress", unb02_03},
						{"reverseRoute", unb03_03}, {"password", unb06_01},
						{"passwordQual", unb06_02}, {"applReference", "CONTRL"}, {"applReference", unb08},
						{"ackRequested", ""}, {"agreementId", unb10}, {"testIndicator", unb11}, 
						{"ctlNumberWleadingZero", ctlNumberWleadingZeroTemp},
						{"delimiters",delimiters},
						{"directoryVersionNumber", unb01_03},
						{"characterEncoding", unb01_04},
						{"syntaxReleaseNumber",unb01_05} });
					}
				}
	 			try {
					Service.doInvoke("wm.b2b.edi.util", "addICEnvelopeEDIFACT", pipe);
				} catch (Exception e) {
					EDIDocTypeCommon.addError(createDoc ? bizdocEnv : null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("273",e.toString()));
				}
				FAData = ValuesEmulator.getString(pipe, "outDocument");
				submitFA();
			}
		}

		/**
		 * Does nothing when no FA documents were collected; otherwise X12, UCS and VICS use ISA
		 * wrapping and every other standard uses the UNB form.
		 */
		public void submitFAVector() throws BizDocTypeException {
			if ((FADataVector == null) || (FADataVector.size() == 0)) {
				return;
			}
			if(STD_X12.equals(_standard) || "UCS".equals(_standard) || "VICS".equals(_standard)) {
				submitFAVectorX12();
			}
			else{
				submitFAVectorEDIFACT();
			}
		}

		/**
		 * Turns FAData into an outbound bizdoc and routes it. The FA text is parsed again so its
		 * control number can become the document ID, and sender and receiver come from FASenderID
		 * and FAReceiverID set in getSettings. The group ID is the inbound envelope control
		 * number, and trackEDI links the FA to the inbound envelope. A missing FAData only logs a
		 * message.
		 */
		public void submitFA() {
			if ( FAData == null ) {
				EDIDocTypeCommon.addMessage(bizdocEnv,EDIDocTypeCommon.formatMessage("278"),null);
				return;
			}

			IData[] ida = null;
			String FAControlNumber = null;
			EDIdata edi = new EDIdata(FAData, null, _encoding);
			try {
				ida = edi.buildEnvelope(true);
			} catch (Exception e1) {
				EDIDocTypeCommon.addError(FAbde,EDIDocTypeCommon.formatMessage("280"),EDIDocTypeCommon.formatMessage("216",e1.toString()));
				return;
			}
			if (ida != null && ida.length == 1) FAControlNumber = ValuesEmulator.getString(ida[0], KEY_ENVID);
			// build the bizdoc for the outbound FA
			FAbde = _docType.newEnvelope();
			FAbde.setInternalPersistOption(true);
			if (FAControlNumber != null) FAbde.setDocumentId(FAControlNumber);
			BizDocAttributeTransform.validateAndSetSender(FAbde, FASenderID);
			BizDocAttributeTransform.validateAndSetReceiver(FAbde, FAReceiverID);
			FAbde.setStringValue("EDI Batch", "None");
			FAbde.setStringValue("EDI Processing Mode", mode );
			FAbde.setStringValue("EDI Acknowledgment","true".equalsIgnoreCase(FAReconciliation)? "NONE" : "DISABLE");
			FAbde.setStringValue("EDI Version", version);
			FAbde.setStringValue("EDI Group Type", groupType);
			FAbde.setStringValue("EDI Outbound FA", "True");
			FAbde.setStringValue("EDI Status", "Processed");
			try {
				setContentBytes(FAbde, FAData.getBytes(_encoding),_encoding);
			} catch (java.io.UnsupportedEncodingException u) {
				EDIDocTypeCommon.addError(FAbde,EDIDocTypeCommon.formatMessage("280"),EDIDocTypeCommon.formatMessage("214",_encoding));
			}
			FAbde.setGroupId(ValuesEmulatorUtil.getString(details, "EnvelopeID"));

			try {
				EDIDocTypeCommon.trackEDI(ida, FAbde, bizdocEnv);
			} catch (Exception e1) {
				EDIDocTypeCommon.addError(FAbde,EDIDocTypeCommon.formatMessage("284"),EDIDocTypeCommon.formatMessage("241",e1.toString()));				
			}
			IData pipe = IDataFactory.create(new Object[][] {
				{ "bizdoc", FAbde }
			});
			try {
				Service.doInvoke("wm.tn.route", "routeBizdoc", pipe);
			} catch(Exception e) {
				EDIDocTypeCommon.addError(FAbde, EDIDocTypeCommon.formatMessage("282"),EDIDocTypeCommon.formatMessage("283", e.toString()));
			}
		}
		
		/**
		 * Builds a TA1 bizdoc from the generated text, sent from the inbound receiver to the
		 * inbound sender. It relates the TA1 to the envelope with the label TA1, then routes and
		 * persists it. A parse failure stops before routing; later failures are recorded on the
		 * TA1 bizdoc.
		 */
		public void submitTA1(String ta1Output,String sender,String receiver) {
			if ( ta1Output == null ) {
				return;
			}	
			EDIdata edi = new EDIdata(ta1Output, null, _encoding);
			IData[] ida = null;
			BizDocEnvelope ta1bde = _docType.newEnvelope();
			try {
				ida = edi.buildEnvelope(true);
			} catch (Exception e1) {
				EDIDocTypeCommon.addError(ta1bde,EDIDocTypeCommon.formatMessage("285"),EDIDocTypeCommon.formatMessage("216",e1.toString()));
				return;
			}
			String ta1ControlNumber = null;
			if (ida != null && ida.length == 1) ta1ControlNumber = ValuesEmulator.getString(ida[0], KEY_ENVID);
			if (ta1ControlNumber != null) ta1bde.setDocumentId(ta1ControlNumber);
			BizDocAttributeTransform.validateAndSetSender(ta1bde, receiver);
			BizDocAttributeTransform.validateAndSetReceiver(ta1bde, sender);
			ta1bde.setStringValue("EDI Batch", "None");
			ta1bde.setStringValue("EDI Processing Mode", mode );
			ta1bde.setStringValue("EDI Acknowledgment","true".equalsIgnoreCase(FAReconciliation)? "NONE" : "DISABLE");
			ta1bde.setStringValue("EDI Version", version );
			ta1bde.setStringValue("EDI Outbound FA", "True");
			ta1bde.setStringValue("EDI Status", "Processed");
			try {
				setContentBytes(ta1bde, ta1Output.getBytes(_encoding),_encoding);
			} catch (java.io.UnsupportedEncodingException u) {
				EDIDocTypeCommon.addError(ta1bde,EDIDocTypeCommon.formatMessage("285"),EDIDocTypeCommon.formatMessage("214",_encoding));
			}
			ta1bde.setGroupId(ValuesEmulatorUtil.getString(details, "EnvelopeID"));
			ta1bde.addRelationship(ta1bde.getInternalId(), bizdocEnv.getInternalId(), "TA1");
			// route and then persist the TA1 bizdoc
			IData pipe = IDataFactory.create(new Object[][] {
				{ "bizdoc", ta1bde }
			});
			try {
				Service.doInvoke("wm.tn.route", "routeBizdoc", pipe);
				Service.doInvoke("wm.tn.doc", "persist", pipe);
			} catch(Exception e) {
				EDIDocTypeCommon.addError(ta1bde, EDIDocTypeCommon.formatMessage("286"),EDIDocTypeCommon.formatMessage("283", e.toString()));
			}
		}
		/**
		 * Loads partner data and settings for the chosen envelope, so it must run after
		 * splitEnvelopes has set envelope. It reads IDs, version, test indicator and control
		 * number, then looks up the envelope info. With envelope info, settings come from its
		 * INBOUND block; without it, from the user TPA found by sender and receiver ID. The
		 * default TPA is applied first, so either source overrides it.
		 */
		public void getSettings() throws BizDocTypeException {
			details = envelope;
			hasError = (IData[])ValuesEmulator.get(envelope, "hasError");
			String errorMsg = ValuesEmulatorUtil.getString(details, "InvalidData");
			if(errorMsg != null) {
				EDIDocTypeCommon.addError(bizdocEnv,"Invalid data", errorMsg);
			}
			senderID = ValuesEmulatorUtil.getString(details, KEY_SENDERID);
			receiverID = ValuesEmulatorUtil.getString(details, KEY_RECEIVERID);
			senderIdentifier = ValuesEmulatorUtil.getString(details, "SenderIdentifier");
			senderQualifier = ValuesEmulatorUtil.getString(details, "SenderQualifier");
			receiverIdentifier = ValuesEmulatorUtil.getString(details, "ReceiverIdentifier");
			receiverQualifier = ValuesEmulatorUtil.getString(details, "ReceiverQualifier");
			tempBizdocEnv.setSenderId(senderID);
			tempBizdocEnv.setReceiverId(receiverID);
			tempBizdocEnv.setUserStatus("Original EDI Envelope");
			version = ValuesEmulator.getString(details, "version");
			String testIndicator = ValuesEmulatorUtil.getString(details, "testIndicator");
			// Example: testIndicator T or 1 to 4 gives Testing; P, 0 or a missing value gives
			// Production; anything else gives Custom. A user TPA processingMode may override this
			// further down.
			char ti = (testIndicator == null || testIndicator.length() <= 0)?'P':testIndicator.charAt(0);
			if (ti == 'T' || ti == '1' || ti == '2' ||
							ti == '3' || ti == '4' ) {
				prodMode = 1004;
				mode = "Testing";
			} else if (ti == 'P' || ti == '0') {
				prodMode = 1003;
				mode = "Production";
			} else {
				prodMode = 1005;
				mode = "Custom";
			}
			ACKrequested = ("1".equals(ValuesEmulatorUtil.getString(details, KEY_ACKREQUESTED)));
			groupType = ValuesEmulatorUtil.getString(details, "GroupType");
			controlNumber = ValuesEmulatorUtil.getString(details, KEY_ENVID);
			if(controlNumber == null)  {
				controlNumber = "";
			}

			// Example: 000123 parses to 123; a blank or non-numeric value gives the -1 sentinel
			// plus a warning, and isDocRejected later treats it as invalid.
			cnum = DBConst.BIG_DECIMAL_ZERO;
			try {
				cnum = new BigDecimal(controlNumber.trim());
			} catch (NumberFormatException e) {
				String msg1 = EDIDocTypeCommon.formatMessage("222",_standard);
				String msg2 = EDIDocTypeCommon.formatMessage("223",controlNumber);
				EDIDocTypeCommon.addWarning(bizdocEnv,msg1,msg2);
				cnum = DBConst.BIG_DECIMAL_NEGATIVE_ONE;
			}

			// The envelope info is looked up with S as the last argument first, then with R.
			envInfo = EDIDocTypeCommon.getEnvInfo(senderQualifier,senderIdentifier,receiverQualifier,receiverIdentifier, prodMode, 'S');
			if(envInfo == null) envInfo = EDIDocTypeCommon.getEnvInfo(senderQualifier,senderIdentifier,receiverQualifier,receiverIdentifier, prodMode, 'R');
			splitOption = null;
			defaultSplOption = (String)ValuesEmulator.get(defaultTPAData,"splitOption");
			transportProtocolFromTPA = (String) ValuesEmulator.get(defaultTPAData,"EDITransportMedia");
			GSSqual = senderQualifier;
			GSRqual = receiverQualifier;
			// verifyEnvCtrl starts true for each lookup and is then changed only by the settings
			// layers below.
			verifyEnvCtrl = true;
			userTPAData = null;
			if(defaultSplOption == null) {
				defaultSplOption = "Transaction";
			}
			IData tmp = (IData)ValuesEmulator.get(defaultTPAData,"ControlNumberManagement");
			if (tmp != null) {  
			// set default controlnumber setting to variables first.
			// then get real control number setting from user TPA
				loadCntrlNum(tmp);
				// Keeps the default TPA actions before the inbound or user TPA layers change
				// dupAction and outOfSequenceAction.
				defaultGroupDupAction = dupAction;
				defaultGroupOutOfSequenceAction = outOfSequenceAction;
			}
			
			tmp = (IData)ValuesEmulator.get(defaultTPAData,"FAGeneration");
			if (tmp != null) {
				loadFAGenerationOptions(tmp);
			}
			cndb = CntrlNumDBOps.getInstance();
			if (envInfo != null) {
				FAReconciliation = EDIDocTypeCommon.getTPAValue(defaultTPAData, null,"FAReconciliation");
				IData inbound = (IData)ValuesEmulator.get(envInfo,"INBOUND");
				if (inbound != null) {
					GSSqual = (String)ValuesEmulator.get(inbound,"GSSenderQual");
					// A blank or * GS qualifier in the envelope info falls back to the interchange
					// qualifier.
					if (GSSqual == null || GSSqual.length() == 0 || GSSqual.trim().equals("*")) {
						GSSqual = senderQualifier;
					}
					GSRqual = (String)ValuesEmulator.get(inbound,"GSReceiverQual");
					if (GSRqual == null || GSRqual.length() == 0 || GSRqual.trim().equals("*")) {
						GSRqual = receiverQualifier;
					}
					// With envelope info, verifyCtrl and createDoc are yes or no strings;
					// createDoc set to no on a single envelope stops that envelope from being
					// persisted.
					verifyEnvCtrl = ((String)ValuesEmulator.get(inbound,"verifyCtrl")).equals("yes");
					createDoc = ((String)ValuesEmulator.get(inbound,"createDoc")).equals("yes");
					if (!createDoc && ((envs == null) || (envs.length <= 1))) bizdocEnv.setInternalPersistOption(false);
					tmp = (IData)ValuesEmulator.get(inbound, "ControlNumberManagement");
					if (tmp != null) {  
						loadCntrlNum(tmp);
					}

					tmp = (IData)ValuesEmulator.get(inbound, "FAGeneration");
					if (tmp != null) {
						loadFAGenerationOptions(tmp);
						IData outbound = (IData)ValuesEmulator.get(envInfo,"OUTBOUND");
						if(outbound != null)
						{
							// FA sender and receiver come from the OUTBOUND block when set there;
							// a yes in that block also switches on addGroup or leading-zero
							// control numbers.
							String sid = (String)EDIDocTypeCommon.getIDataValuebyPath(outbound,"FAGeneration/FASender");
							String rid = (String)EDIDocTypeCommon.getIDataValuebyPath(outbound,"FAGeneration/FAReceiver");
							if(sid != null)
							{
								FASenderID = sid;
							}
							if(rid != null)
							{
								FAReceiverID = rid;
							}
							String test = null;
							
							test = (String)EDIDocTypeCommon.getIDataValuebyPath(outbound,"FAGeneration/addGroup");
							if("yes".equals(test))
							{
								FAAddGroup = true;
							}
		                    test = (String)EDIDocTypeCommon.getIDataValuebyPath(outbound,"FAGeneration/ctlNumberWleadingZero");
							if("yes".equals(test))
							{
								FACtlNumberWleadingZero = true;
							}
							    						
						}
					}
				}
			} else {
				Map<String, String> attrMap = new HashMap<String, String>();
				try {
					userTPAData = EDIDocTypeCommon.getTPAData(senderID,receiverID, attrMap);
				} catch ( Exception e) {
					EDILog.logError(3,218);
					throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("218",e.toString()));
				}

				if (userTPAData != null && !"VDA".equals(_standard)) {
					tpaUsageMessage = EDIDocTypeCommon.formatMessage("4024",attrMap.get("TPAId"),attrMap.get("Sender"),attrMap.get("Receiver"));
					EDIDocTypeCommon.addProcessingMessage(bizdocEnv, tpaUsageMessage,tpaUsageMessage);
				}
				// An empty IData stands in when no user TPA exists, so the lookups below read null
				// rather than fail.
				if(userTPAData == null)
				{
					userTPAData = IDataFactory.create();
				}
				splitOption = (String)ValuesEmulator.get(userTPAData,"splitOption");
				if (splitOption == null || splitOption.trim().length() == 0 ) {
					splitOption = defaultSplOption;
				}
				String TPAmode = EDIDocTypeCommon.getTPAValue(defaultTPAData, userTPAData,"processingMode");
				// Interchange Defined keeps the mode derived from the test indicator; any other
				// value replaces it and sets prodMode to match.
				if (!"Interchange Defined".equalsIgnoreCase(TPAmode)) {
					mode = TPAmode;
					if ("Testing".equals(mode)) {
						prodMode = 1004;
					} else if ("Production".equals(mode)) {
						prodMode = 1003;
					} else {
						prodMode = 1005;
					}
				}

				FAReconciliation = EDIDocTypeCommon.getTPAValue(defaultTPAData, userTPAData,"FAReconciliation");	
				tmp = (IData)ValuesEmulator.get(userTPAData, "ControlNumberManagement");
				if (tmp != null) {
					loadCntrlNum(tmp);
				}
				// Without envelope info the FA travels the opposite way, so its sender is the
				// inbound receiver and its receiver the inbound sender.
				FASenderID = receiverID;
				FAReceiverID = senderID;
				tmp = (IData)ValuesEmulator.get(userTPAData, "FAGeneration");
				if (tmp != null) {
					loadFAGenerationOptions(tmp);
				}
			}
		}

		/**
		 * Checks the envelope control number and sets sender and receiver on the bizdoc. It
		 * returns true only when a duplicate or out-of-sequence number has the REJECT action, and
		 * VDA is never rejected. The check runs only when verification is on and batch is None.
		 * The result is always recorded in the Envelope CtrlNum Status attribute.
		 */
		public boolean isDocRejected() {
			boolean retval = false;
			boolean outOfSequence = false;
			boolean duplicate = false;
			String msg = null;
			boolean allowCustomControlNumber = false;

			if("VDA".equals(_standard))  {
				return false;
			}

			// The EDIAllowCustomControlNumberSequences system property enables a first lookup by
			// identifier and qualifier, ahead of the TN ID lookup.
			String allowCustomControlNumberString = System.getProperty("EDIAllowCustomControlNumberSequences","false");
			if ("true".equals(allowCustomControlNumberString)) {
				allowCustomControlNumber = true;
			}

			if (verifyEnvCtrl && batch.equals("None")) {
				try {
					
					// Throws InvalidControlNumberException for the -1 parse sentinel, which is
					// handled below as out of sequence.
					EDIEnvelopeDocType.validateControlNumberParsed(cnum, controlNumber);
					// Parsed negative numbers other than -1 skip the database check.
					if (verifyEnvCtrl &&  cnum.compareTo(DBConst.BIG_DECIMAL_ZERO) >= 0) {
						if (envInfo != null) {
							// The flags passed to the database check are true unless the matching
							// action is REJECT.
							cndb.validateControlNumber(senderIdentifier, senderQualifier, receiverIdentifier, receiverQualifier, _standard, prodMode,version, "ENVELOPE",true, dupAction != REJECT, outOfSequenceAction != REJECT, cnum);
						}
						else if (!"000000000000000000000000".equals(senderID) && !"000000000000000000000000".equals(receiverID)) {
							boolean alreadyValidated = false;
							if (allowCustomControlNumber) {
								try {
									alreadyValidated = true;
									cndb.validateControlNumber(senderIdentifier, senderQualifier, receiverIdentifier, receiverQualifier, _standard, prodMode,version, "ENVELOPE", false, dupAction != REJECT, outOfSequenceAction != REJECT, cnum);
								} catch (ItemNotFoundException infd) {
									alreadyValidated = false;
								}
							}
							// When no custom sequence exists, the TN ID sequence is checked; if
							// that is missing as well, the starting number is taken from the TPA
							// by setCtrlFromTPA.
							if(!alreadyValidated) {
								try {
									cndb.validateControlNumber(senderID, null, receiverID, null, _standard, prodMode,version, "ENVELOPE", false, dupAction != REJECT, outOfSequenceAction != REJECT, cnum);
								}
								catch (ItemNotFoundException nfd) {
									setCtrlFromTPA(bizdocEnv,userTPAData, defaultTPAData,senderID,receiverID,_standard,prodMode,version,cnum);
								}
							}
						}
					}
				} catch (OutOfSequenceControlNumberException e) {
					outOfSequence = true;
					msg = e.getLocalizedMessage();
				} catch (DuplicateControlNumberException e) {
					duplicate = true;
					msg = e.getLocalizedMessage();
				} catch (InvalidControlNumberException e ) {
					outOfSequence = true;
					msg = e.getLocalizedMessage();
				} catch (Exception e) {
					e.printStackTrace();
					if (createDoc) {
						String msg1 = EDIDocTypeCommon.formatMessage("226",_standard);
						String[] ss = new String[2];
						ss[0] = _standard;
						ss[1] = e.toString();
						String msg2 = EDIDocTypeCommon.formatMessage("229",ss);
						EDIDocTypeCommon.addWarning(bizdocEnv,msg1,msg2);
					}
				}
			}
			if(!"VDA".equals(_standard))
			{          
				// Without envelope info the bizdoc takes the resolved sender and receiver; a side
				// still equal to the literal ID constant is reported as an error naming its
				// qualifier and identifier.
				if(envInfo == null)
				{
					BizDocAttributeTransform.validateAndSetSender(bizdocEnv, senderID);
					BizDocAttributeTransform.validateAndSetReceiver(bizdocEnv, receiverID);
					if ("000000000000000000000000".equals(senderID)) {
						EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("233"), EDIDocTypeCommon.formatMessage("232",senderQualifier,senderIdentifier));
					}
					if ("000000000000000000000000".equals(receiverID)) {
						EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("234"), EDIDocTypeCommon.formatMessage("232",receiverQualifier,receiverIdentifier));
					}
				}
			}
			// Example: a duplicate number with action REJECT calls rejectDoc with 120 and returns
			// true; with IGNORE only a warning is added, with NOTE an error, and processing
			// continues in both cases.
			if(duplicate) {
				if (dupAction == NOTE) {
					EDIDocTypeCommon.addError(bizdocEnv,EDIDocTypeCommon.formatMessage("245"),msg);
				}
				else if (dupAction == REJECT) {
					retval = true;
					rejectDoc(120,msg,"Duplicate Control Number");
				}
				else if (dupAction == IGNORE) {
					EDIDocTypeCommon.addWarning(bizdocEnv,EDIDocTypeCommon.formatMessage("245"),msg);
				}
			}
			if (outOfSequence) {
				if (outOfSequenceAction == NOTE) {
					EDIDocTypeCommon.addError(bizdocEnv,EDIDocTypeCommon.formatMessage("246"),msg);
				}
				else if (outOfSequenceAction == REJECT) {
					retval = true;
					rejectDoc(210,msg,"Out of Sequence Control Number");
				}
				else if (outOfSequenceAction == IGNORE) {
					EDIDocTypeCommon.addWarning(bizdocEnv,EDIDocTypeCommon.formatMessage("246"),msg);
				}
			}
			if (!verifyEnvCtrl) {
				envelopeControlNumberStatus = "Not Validated";
			} else if (duplicate) {
				envelopeControlNumberStatus = "Duplicate";
			} else if (outOfSequence) {
				envelopeControlNumberStatus = "Out Of Sequence";
			} else {
				envelopeControlNumberStatus = "Valid";
			}

			bizdocEnv.setStringValue("Envelope CtrlNum Status", envelopeControlNumberStatus);
			return retval;
		}

		protected void publishDoc(String reason, String userStatus) {
		}
		
		/**
		 * Marks the envelope as rejected. It forces the envelope to be persisted, adds an error
		 * with the reason, sets EDI Status to the given text and records the status code through
		 * StatusDBops. Codes 120 and 210, passed by the control number checks, get a different
		 * error title from other codes, such as the 180 passed by the FA checks. A failing
		 * database call is recorded as an error.
		 */
		protected void rejectDoc(int dbStatus, String reason, String status) {
			bizdocEnv.setInternalPersistOption(true);
			if( (dbStatus == 120) ||
				(dbStatus == 210)) {
				EDIDocTypeCommon.addError(bizdocEnv,EDIDocTypeCommon.formatMessage("247"),reason);
			}
			else {
				EDIDocTypeCommon.addError(bizdocEnv,EDIDocTypeCommon.formatMessage("290"),reason);
			}
			bizdocEnv.setStringValue("EDI Status", status);
			try {
				StatusDBops sdb = StatusDBops.getInstance();
				sdb.rejectDoc(bizdocEnv,dbStatus);
			} catch (Exception e) {
				EDIDocTypeCommon.addError(bizdocEnv,EDIDocTypeCommon.formatMessage("260"),e.getMessage());
			}
		}

		/**
		 * Copies envelope values onto the bizdocs and attaches the interchange content. Transport
		 * media comes from this thread's recognize call, or else from the default TPA; both
		 * sources are then cleared so the next document does not inherit them. Content is copied
		 * as bytes from string data, or attached by Reservation for large input. An unsupported
		 * encoding fails with 214.
		 */
		public void setBDEVars() throws BizDocTypeException {
			if (transportProtocol.get() != null) {
				bizdocEnv.setStringValue("EDI Transport Media", transportProtocol.get());
			} else {
				bizdocEnv.setStringValue("EDI Transport Media", transportProtocolFromTPA);
			}
			transportProtocol.remove();
			transportProtocolFromTPA = null;

			bizdocEnv.setDocumentId(controlNumber);
			tempBizdocEnv.setDocumentId(controlNumber);
			bizdocEnv.setStringValue("EDI Batch", batch);
			bizdocEnv.setStringValue("EDI Processing Mode", mode );
			bizdocEnv.setStringValue("EDI Acknowledgment","true".equalsIgnoreCase(FAReconciliation)? "NONE" : "DISABLE");
			bizdocEnv.setStringValue("EDI Version", version );
			bizdocEnv.setStringValue("EDI Group Type", groupType);
			bizdocEnv.setStringValue("EDI Outbound FA", "False");
			bizdocEnv.setStringValue("EDI Status", "Processed");
			if (syntaxIdentifier != null) {
				bizdocEnv.setStringValue("Syntax Identifier", syntaxIdentifier);
			}
			if (directoryVersionNumber != null) {
				bizdocEnv.setStringValue("Directory Version Number", directoryVersionNumber);
			}

			if (syntaxReleaseNumber != null) {
				bizdocEnv.setStringValue("Syntax Release Number", syntaxReleaseNumber);
			}

			tempBizdocEnv.setStringValue("EDI Status", "Persisted");
			// An _RID_ entry in the envelope details marks content kept in a tspace Reservation.
			Object rs = ValuesEmulator.get(details, "_RID_");
			if (rs == null) {
				try {
					String edata = (String)ValuesEmulatorUtil.get(details, KEY_EDIDATA);
					if (edata != null) {
						setContentBytes(bizdocEnv,edata.getBytes(_encoding),_encoding);
						setContentBytes(tempBizdocEnv,edata.getBytes(_encoding),_encoding);
					} else {
						EDIDocTypeCommon.addError(bizdocEnv,EDIDocTypeCommon.formatMessage("301"),null);
					}
				} catch (java.io.UnsupportedEncodingException u) {
					String em = EDIDocTypeCommon.formatMessage("214",_encoding);
					EDILog.logError(3,214);
					throw new BizDocTypeException(em);
				}
			} else {
				bizdocEnv.addContentPart("EDIdata", KEY_CONTENTTYPE + "; charset=" + _encoding,0,-1,"tspace",(Reservation)rs);
				bizdocEnv.setContent(null);
				tempBizdocEnv.addContentPart("EDIdata", KEY_CONTENTTYPE + "; charset=" + _encoding,0,-1,"tspace",(Reservation)rs);
				tempBizdocEnv.setContent(null);
			}
			bizdocEnv.setGroupId(ValuesEmulatorUtil.getString(details, KEY_ENVID));
		}

		/**
		 * Reads the validate flag from the first matching routing rule, for use by shouldSplit. It
		 * sets up FA tracking for EDIFACT, EANCOM and ODETTE envelopes that carry tracking data,
		 * and settles the split option: a missing option becomes Transaction, and Interchange
		 * becomes Group when FA reconciliation is on.
		 */
		public void getRoutingInfo() {
			RoutingRule rr = RoutingRuleStore.getFirstMatch(bizdocEnv);
			PreRoutingFlags pflags = rr.getPreRoutingFlags();

			_shouldValidate = pflags.getValidate();
			
		  // SetFA_Status attribute and populate tracking (if final level FA)
			int faStatus = ("true".equalsIgnoreCase(FAReconciliation)) ?
							FADBConst.NONE : FADBConst.DISABLED;
			if ((STD_UNEDIFACT.equalsIgnoreCase(_standard) || 
				 "EANCOM".equalsIgnoreCase(_standard) || 
				 "ODETTE".equalsIgnoreCase(_standard)) && EDIDocTypeCommon.isFATrackingData(details)) {
				bizdocEnv.setStringValue("EDI FA Status", "true".equalsIgnoreCase(FAReconciliation) ? 
					"Not Acknowledged": "Disabled");
				EDIDocTypeCommon.insertTrackingData(EDIDocTypeCommon.FA_TYPE_ENVELOPE, bizdocEnv, _docType.getId(), controlNumber, 
					null, null, groupType, version, faStatus);
				
			}

			//set split option
			if(splitOption == null || splitOption.length() == 0) {
				splitOption = "Transaction";
			}
			if("Interchange".equalsIgnoreCase(splitOption) && "true".equalsIgnoreCase(FAReconciliation))
				splitOption = "Group";
		}

		/**
		 * Sets the conversation ID from sender, receiver and control number when getConversationID
		 * returns one; a failure is recorded as error 212 and processing continues.
		 */
		public void setCID() {
			try {
				String cid = EDIEnvelopeDocType.getConversationID(ENV_PREFIX,_docType.getId(),bizdocEnv.getSenderId(),bizdocEnv.getReceiverId(),bizdocEnv.getDocumentId(),force);
				if (cid != null) {
					bizdocEnv.setConversationId(cid.trim());
				}
			} catch (Exception e) {
				EDILog.logError(3,212);
				EDIDocTypeCommon.addError(bizdocEnv,EDIDocTypeCommon.formatMessage("212"),e.getMessage());
			}
		}

		/**
		 * Children are submitted unless the routing rule asks for validation and the envelope has
		 * errors. In that case the first error message is recorded and the user status marks the
		 * validation failure. Example: validate set to yes with one hasError entry returns false.
		 */
		public boolean shouldSplit() {
			boolean sp = !_shouldValidate.equals("yes") || hasError == null;
			if (!sp && hasError != null) {
				bizdocEnv.setUserStatus("Envelope Validation Error");
				EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("297"), (String)ValuesEmulator.get(hasError[0], "errorMessage"));
			}
			return sp;
		}

		/**
		 * Builds the pipeline for one group, or returns null when the group should not become a
		 * document of its own. With envelope info, the group's own TPA is looked up by its GS IDs;
		 * it can override verification, actions and split option, and it replaces the shared
		 * userTPAData that later FA checks read. FA and CONTRL groups are always split out unless
		 * the option is Interchange and reconciliation is false; other groups only under the Group
		 * or Transaction option.
		 */
		public IData getGroupPipeline(IData group) throws BizDocTypeException {
			IData retval = null;
			 //for group level
			boolean verify = verifyGrpCtrl;
			int dup = dupAction;
			int oos = outOfSequenceAction;
			String localSplitOption = defaultSplOption;
			String GSID = null;
			String GRID = null;
			String TNGSsid = null;
			String TNGSrid = null;
			if (envInfo != null) {
				GSID = ValuesEmulator.getString(group,"SenderID");
				GRID = ValuesEmulator.getString(group,"ReceiverID");
				// GS IDs become TN IDs using the GS qualifiers settled in getSettings.
				TNGSsid = EDIdata.getTNID(GSSqual, GSID);
				TNGSrid = EDIdata.getTNID(GSRqual, GRID);

				Map<String,String> attrMap = new HashMap<String,String>();
				try {
					userTPAData = EDIDocTypeCommon.getTPAData(TNGSsid, TNGSrid,attrMap);
				} catch (Exception e) {
					EDILog.logError(3,218);
					throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("218",e.toString()));
				}
				if (userTPAData != null) {
					IData cntlInfo = (IData)ValuesEmulator.get(userTPAData,"ControlNumberManagement");
					// A TPA without splitOption leaves localSplitOption null, so only FA and
					// CONTRL groups pass the check below.
					localSplitOption = (String)ValuesEmulator.get(userTPAData,"splitOption");
					if (cntlInfo != null) {
						verify = getVerifyGroupCntrlNum(cntlInfo,verify);
						dup = getDupAction(cntlInfo,dup);
						oos = getOOSAction(cntlInfo,oos);
					}
				} else {
					localSplitOption = defaultSplOption;
				}
			} else if (splitOption != null) {
				localSplitOption = splitOption;
			}
			String gType = ValuesEmulator.getString(group,"GroupType");
			if("Group".equalsIgnoreCase(localSplitOption) || "Transaction".equalsIgnoreCase(localSplitOption) || "FA".equals(gType) || "CONTRL".equals(gType)) {

				// FA and CONTRL groups are skipped under Interchange splitting only when
				// reconciliation is exactly false.
				if(("FA".equals(gType) || "CONTRL".equals(gType)) && "Interchange".equalsIgnoreCase(localSplitOption) && "false".equals(FAReconciliation))
					return retval;

				IData newPipe = IDataFactory.create();
				if (envInfo != null) {

					ValuesEmulator.put(group, "SenderID", TNGSsid);
					ValuesEmulator.put(group, KEY_SID, GSID);
					ValuesEmulator.put(group, KEY_SQ, GSSqual);
					ValuesEmulator.put(group,"ReceiverID",TNGSrid);
					ValuesEmulator.put(group, KEY_RID, GRID);
					ValuesEmulator.put(group, KEY_RQ, GSRqual);
				} else {
					// Without envelope info the group IDs follow the TPA's GS routing mode.
					EDIEnvelopeDocType.setGSIDs(defaultTPAData, userTPAData, group, senderID, senderIdentifier, senderQualifier, receiverID, receiverIdentifier, receiverQualifier, false);
				}

				// The child is asked to check the group control number only when verification is
				// on for this group.
				if (verify) {
					ValuesEmulator.put(newPipe, "verifyCntrl", "yes");
					ValuesEmulator.put(newPipe, "dupAction", String.valueOf(dup));
					ValuesEmulator.put(newPipe, "outOfSequenceAction", String.valueOf(oos));
				}

				ValuesEmulator.put(newPipe, KEY_ENVELOPECONTROLNUMBERSTATUS, envelopeControlNumberStatus);
				ValuesEmulator.put(newPipe, KEY_EDIGRP, group);
				ValuesEmulator.put(newPipe, KEY_STD, _standard);
				ValuesEmulator.put(newPipe, KEY_ENCODINGUSED, _encoding);
				String Gversion = ValuesEmulator.getString(group,"version");
				ValuesEmulator.put(newPipe, "version", Gversion );
				ValuesEmulator.put(newPipe, "splitOption", localSplitOption);
				ValuesEmulator.put(newPipe, "FAReconciliation", FAReconciliation);
				ValuesEmulator.put(newPipe, "processingMode",mode);
				ValuesEmulator.put(newPipe, "batch",batch);
				ValuesEmulator.put(newPipe, "processDocument", processDocument);
				if (force) ValuesEmulator.put(newPipe, "$wmEDIForceSwitch", "true");
				if (!resubmit) ValuesEmulator.put(newPipe, "$wmEDIResubmitSwitch", "false");
				ValuesEmulator.put(newPipe, "tpaUsageMessage", tpaUsageMessage);
				retval = newPipe;
			}
			return retval;
		}

		public IData[] getGroups() {
			return (IData[])ValuesEmulator.get(envelope,"group");
		}

		public TransactionInfoSet getTransactions() {
			return (TransactionInfoSet)ValuesEmulator.get(envelope,"transaction");
		}

		public IData[] getTA1Segment() {
			return (IData[])ValuesEmulator.get(envelope,"TA1");
		}

		/**
		 * Sets the sender and receiver IDs on a transaction that sits outside any group, then
		 * builds its pipeline. With envelope info the reverse route IDs are used and the split
		 * option is Transaction. Otherwise useReverseRoute picks the reverse route IDs (true),
		 * internal IDs with sub-IDs (useInternalIds), or the interchange identifiers. Null is
		 * returned unless the split option is Transaction or the transaction is an FA with
		 * reconciliation on.
		 */
		public IData getTransactionPipe(IData transaction) throws BizDocTypeException {
			IData retval = null;
			String type = ValuesEmulator.getString(transaction,"type");
			String localSplitOption = defaultSplOption;

			if (envInfo != null) {
				String GSID = ValuesEmulator.getString(transaction,"ReverseRouteSID");
				String GRID = ValuesEmulator.getString(transaction,"ReverseRouteRID");
				ValuesEmulator.put(transaction, "SenderID", GSID);				
				ValuesEmulator.put(transaction, "ReceiverID", GRID);
				String TNGSsid = EDIdata.getTNID(GSSqual, GSID);
				String TNGSrid = EDIdata.getTNID(GSRqual, GRID);
				ValuesEmulator.put(transaction, "SenderID", TNGSsid);
				ValuesEmulator.put(transaction, KEY_SID, GSID);
				ValuesEmulator.put(transaction, KEY_SQ, GSSqual);
				ValuesEmulator.put(transaction, "ReceiverID", TNGSrid);
				ValuesEmulator.put(transaction, KEY_RID, GRID);
				ValuesEmulator.put(transaction, KEY_RQ, GSRqual);
				localSplitOption = "Transaction";
			} else {
				if (splitOption != null) {
			 		localSplitOption = splitOption;
				}

				String useReverseRoute = EDIDocTypeCommon.getTPAValue(defaultTPAData, userTPAData,"useReverseRoute");
				String GSID;
				String GRID;
				if ("true".equals(useReverseRoute)) {	
					GSID = ValuesEmulator.getString(transaction,"ReverseRouteSID");
					GRID = ValuesEmulator.getString(transaction,"ReverseRouteRID");
				} else if ("useInternalIds".equals(useReverseRoute)) {
					String senderInternalID = ValuesEmulator.getString(transaction,"SenderInternalIdentification");
					String senderInternalSubID = ValuesEmulator.getString(transaction,"SenderInternalSubIdentification");
					String receiverInternalID = ValuesEmulator.getString(transaction,"ReceiverInternalIdentification");
					String receiverInternalSubID = ValuesEmulator.getString(transaction,"ReceiverInternalSubIdentification");
					// Example: internal ID ABC with sub-ID 01 gives ABC:01; without a sub-ID the
					// reverse route ID is used instead.
					if (senderInternalSubID != null) {
						GSID = senderInternalID + ":" + senderInternalSubID;
					} else {
						GSID = ValuesEmulator.getString(transaction,"ReverseRouteSID");
					}
					if (receiverInternalSubID != null) {
						GRID = receiverInternalID + ":" + receiverInternalSubID;
					} else {
						GRID = ValuesEmulator.getString(transaction,"ReverseRouteRID");
					}
				} else {
					GSID = senderIdentifier;
					GRID = receiverIdentifier;
				}
				ValuesEmulator.put(transaction, "SenderID", GSID);
				ValuesEmulator.put(transaction, "ReceiverID", GRID);
				String TNGSsid = EDIdata.getTNID(senderQualifier, GSID);
				String TNGSrid = EDIdata.getTNID(receiverQualifier, GRID);
				EDIEnvelopeDocType.setTXIDs(transaction, TNGSsid, TNGSrid, senderQualifier, GSID, receiverQualifier, GRID);
			}
			if ("Transaction".equalsIgnoreCase(localSplitOption)) {
				return createTransactionPipeline(transaction);
			} else if (EDIDocTypeCommon.isFATransaction(_standard,type) && Boolean.valueOf(FAReconciliation)) {
				return createTransactionPipeline(transaction);
			}
			return retval;
		}
		
		/**
		 * Pipeline for a transaction directly under the envelope: it carries the envelope
		 * settings, and the group status is Not Present because there is no group.
		 */
		private IData createTransactionPipeline(IData transaction) {
			IData newPipe = IDataFactory.create();
			IData tnparam = (IData)ValuesEmulator.get(in,"TN_parms");
			if(tnparam != null && newPipe != null)
			{
				ValuesEmulator.put(newPipe,"TN_parms", tnparam);
			}
			ValuesEmulator.put(newPipe, KEY_EDIXTN, transaction);
			ValuesEmulator.put(newPipe, KEY_STD, _standard);
			ValuesEmulator.put(newPipe, KEY_ENCODINGUSED, _encoding);
			ValuesEmulator.put(newPipe, "FAReconciliation", FAReconciliation);
			ValuesEmulator.put(newPipe, "processingMode",mode);
			ValuesEmulator.put(newPipe, "batch",batch);
			ValuesEmulator.put(newPipe, "processDocument", processDocument);
			ValuesEmulator.put(newPipe, KEY_ENVELOPECONTROLNUMBERSTATUS, envelopeControlNumberStatus);
			ValuesEmulator.put(newPipe, KEY_GROUPCONTROLNUMBERSTATUS, "Not Present");
			// The switches are passed on so the child run keeps the same force and resubmit
			// choices.
			if (force) ValuesEmulator.put(newPipe, "$wmEDIForceSwitch", "true");
			if (!resubmit) ValuesEmulator.put(newPipe, "$wmEDIResubmitSwitch", "false");
			return newPipe;
		}

		/**
		 * Identifies the envelope document within the results returned to the caller.
		 */
		public Values getEnvResults() {
			Values envelopeResults = new Values();
			envelopeResults.put("docID", bizdocEnv.getInternalId());
			envelopeResults.put("docTypeID", _docType.getId());
			envelopeResults.put("docTypeName", _docType.getName());
			return envelopeResults;
		}

		/**
		 * Submits each group, then each transaction directly under the envelope, then the first
		 * TA1 segment, as separate documents, and relates persisted children to the envelope. A
		 * child is skipped when FAProcessThisDocument rejects its FA status or when no pipeline is
		 * built for it. Child results are collected into groupDocuments, transactionDocuments and
		 * ta1Documents of envelopeResults. Any group or transaction failure stops the run with
		 * error 216; TA1 failures are ignored.
		 */
		public void submitChildren(Values envelopeResults) throws BizDocTypeException {
			LinkedList vGroups = null;
			LinkedList vTransactions = null;
			LinkedList vTA1documents = null;
			IData[] groups = getGroups();
			if (groups != null) {
				vGroups = new LinkedList();
				for (int i = 0; i < groups.length; i++) {
					String status = ValuesEmulator.getString(groups[i], "FAStatus");
					if (EDIDocTypeCommon.FAProcessThisDocument(envelopeFAStatus, status, processDocument)) {
						ActivityLogEntry usageEntry = null;
						if(tpaUsageMessage != null) {
							usageEntry = new ActivityLogEntry(2, "Processing", tpaUsageMessage, tpaUsageMessage);
						}
						IData newPipe = getGroupPipeline(groups[i]);
						if (newPipe != null) {
							// prtIgnoreDocument and TN_parms are passed on so child processing
							// sees the same settings.
							String prtIngnoreDocument = ValuesEmulator.getString(in,"prtIgnoreDocument");
							if (prtIngnoreDocument != null) {
								ValuesEmulator.put(newPipe, "prtIgnoreDocument", prtIngnoreDocument);
							}
							IData tnparam = (IData)ValuesEmulator.get(in,"TN_parms");

							if(tnparam != null && newPipe != null)
							{
								ValuesEmulator.put(newPipe,"TN_parms", tnparam);
							}

							try {
							    // EnvelopeFirst clears resubmit for the rest of this status, so
							    // transactions submitted later also go to recognize.
							    if("EnvelopeFirst".equals(documentPersistOrder))
    	                        {
								    resubmit = false;
							    }

								if (resubmit) {
									Service.doInvoke(SVC_RECV, newPipe);
								} else {
									Service.doInvoke(SVC_RECOG, newPipe);
								}
								BizDocEnvelope bde = (BizDocEnvelope)ValuesEmulator.get(newPipe, "bizdoc");
								Values v = (Values)ValuesEmulator.get(newPipe, "groupDocuments");
								// Children are related only when the envelope is, or is to be,
								// persisted and the child itself was persisted.
								if ((createDoc || bizdocEnv.isPersisted()) && bde != null && bde.isPersisted()) {
									if (usageEntry != null) {
										usageEntry.setRelatedDocId(bde.getInternalId());
										SystemLog2.dbLog(usageEntry);
									}
									if (EDIDocTypeCommon.useNewRelationshipLabel()) {
										// For a persisted envelope the relationship is written at
										// once; otherwise it is queued on the envelope.
										if (bizdocEnv.isPersisted()) {
											BDRelationshipOperations.relate(bizdocEnv.getInternalId(), bde.getInternalId(), "Envelope - Group");
										} else {
											bizdocEnv.addRelationship(bizdocEnv.getInternalId(), bde.getInternalId(), "Envelope - Group");
										}
									} else {
										// Under the older label scheme the envelope control number
										// is the label; without one, only a warning is added.
										String cn = bizdocEnv.getDocumentId();
										if ((cn == null) || (cn.trim().length() == 0)) {
											EDIDocTypeCommon.addWarning(bizdocEnv, EDIDocTypeCommon.formatMessage("302"), null);
										} else {
											if (bizdocEnv.isPersisted()) {
												BDRelationshipOperations.relate(bizdocEnv.getInternalId(), bde.getInternalId(), cn);
											} else {
												bizdocEnv.addRelationship(bizdocEnv.getInternalId(), bde.getInternalId(), cn);
											}
										}
									}
									if (v != null) vGroups.add(v);
								}
							} catch (Exception e) {
								EDILog.logError(3,216);
								throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("216",e.toString()));
							}
						}
					}
				}
			}
			TransactionInfoSet set = getTransactions();
			if (set != null) {
				// Restarts iteration over the transaction infos; the status array index follows
				// the order in which they are read.
				set.restartNextTransactionInfo();
				vTransactions = new LinkedList();
				String[] FAStatus = (String[])ValuesEmulator.get(envelope,"transaction_FAStatus");
				for (int i = 0; i < set.getInfoSize(); i++) {
					TransactionInfo info;
					try {
						info = set.getNextTransactionInfo();
					} catch (Exception e1) {
						set.closeInputStream();
						EDILog.logError(3,216);
						throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("216",e1.toString()));
					}
					// A missing status array leaves status null for FAProcessThisDocument.
					String status = FAStatus == null ? null : FAStatus[i];
					if (EDIDocTypeCommon.FAProcessThisDocument(envelopeFAStatus, status, processDocument)) {
						IData transaction = EDIDocTypeCommon.createTransactionPipe(info);
						IData newPipe = getTransactionPipe(transaction);
						ActivityLogEntry usageEntry = null;
						if(tpaUsageMessage != null) {
							usageEntry = new ActivityLogEntry(2, "Processing", tpaUsageMessage, tpaUsageMessage);
						}
						if (newPipe != null) {
							try {
								// Small transaction data is passed as Content bytes, and larger
								// data as a Reservation under _RID_.
								Object o = set.getNextTransactionData(info);
								if (o instanceof byte[]) {
									ValuesEmulatorUtil.put(newPipe,"Content", o);
								} else {
									ValuesEmulatorUtil.put(newPipe, KEY_RESERVATION_ID, o);
								}
								ValuesEmulatorUtil.put(newPipe, "FAStatus", status);
								if (resubmit) {
									Service.doInvoke(SVC_RECV, newPipe);
								} else {
									Service.doInvoke(SVC_RECOG, newPipe);
								}
								BizDocEnvelope bde = (BizDocEnvelope)ValuesEmulator.get(newPipe, "bizdoc");
								Values v = (Values)ValuesEmulator.get(newPipe, "transactionDocuments");
								if ((createDoc || bizdocEnv.isPersisted()) && bde != null && bde.isPersisted()) {
									if (usageEntry != null) {
										usageEntry.setRelatedDocId(bde.getInternalId());
										SystemLog2.dbLog(usageEntry);
									}
									if (EDIDocTypeCommon.useNewRelationshipLabel()) {
										bizdocEnv.addRelationship(bizdocEnv.getInternalId(), bde.getInternalId(), "Envelope - Transaction");
									} else {
										String cn = bizdocEnv.getDocumentId();
										if ((cn == null) || (cn.trim().length() == 0)) {
											EDIDocTypeCommon.addWarning(bizdocEnv, EDIDocTypeCommon.formatMessage("302"), null);
										} else bizdocEnv.addRelationship(bizdocEnv.getInternalId(), bde.getInternalId(), cn);
									}
									if (v != null) vTransactions.add(v);
								}
							} catch (Exception e) {
								EDILog.logError(3,216);
								throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("216",e.toString()));
							}
						}
					}
				}
				// Closes the transaction set's stream after the loop; the error path above closes
				// it too.
				set.closeInputStream();
			}

			IData[] ta1Segment = getTA1Segment();
			if (ta1Segment != null) {
				// Only the first TA1 segment is submitted.
				IData ta1Seg = ta1Segment[0];
				IData newPipe = IDataFactory.create();
				ValuesEmulator.put(newPipe, KEY_EDITA1, ta1Seg);
				IData tnparam = (IData)ValuesEmulator.get(in,"TN_parms");
				ValuesEmulator.put(newPipe,"TN_parms",tnparam);
				try {
					Service.doInvoke(SVC_RECOG, newPipe);	
					vTA1documents = new LinkedList();
					Values v = (Values)ValuesEmulator.get(newPipe, "ta1Documents");
					if (v != null) vTA1documents.add(v);
				} catch (Exception e) {
				}
			}

			if (vGroups != null && vGroups.size() > 0) {
				Values[] gResults = new Values[vGroups.size()];
				gResults = (Values[])vGroups.toArray(gResults);
				ValuesEmulator.put(envelopeResults, "groupDocuments", gResults);
			}

			if (vTransactions != null && vTransactions.size() > 0) {
				Values[] tResults = new Values[vTransactions.size()];
				tResults = (Values[])vTransactions.toArray(tResults);
				ValuesEmulator.put(envelopeResults, "transactionDocuments", tResults);
			}
			if (vTA1documents != null && vTA1documents.size() > 0) {
				Values[] tResults = new Values[vTA1documents.size()];
				tResults = (Values[])vTA1documents.toArray(tResults);
				ValuesEmulator.put(envelopeResults, "ta1Documents", tResults);
			}
		}

		/**
		 * With a single parsed envelope, the results hold just this envelope. Otherwise they are
		 * appended to those already stored by submitEnvelopes; when none are stored, the lone
		 * Values object is put rather than an array.
		 */
		public void addFinalResults(Values envelopeResults) {
			if ((envs != null) && (envs.length == 1)) {
				Values[] v = new Values[1];
				v[0] = envelopeResults;
				ValuesEmulator.put(in, "envelopeDocuments", v);
			} else {
				IData[] results = (IData[])ValuesEmulator.get(in, "envelopeDocuments");
				if (results != null) {
					Values[] v = new Values[results.length + 1];
					System.arraycopy(results, 0, v, 0, results.length);
					v[results.length] = envelopeResults;
					ValuesEmulator.put(in, "envelopeDocuments", v);
				} else {
					ValuesEmulator.put(in, "envelopeDocuments", envelopeResults);
				}
			}
		}

		/**
		 * Stores the envelope control number as the latest one for the partner pair: by qualified
		 * identifiers when envelope info exists, and by TN IDs otherwise. A failure becomes a
		 * warning that holds the stack trace, not an exception.
		 */
		public void updateControlNumber() {
			String msg = null;
			if (envInfo != null) {
				try { 
					cndb.setControlNumber(senderIdentifier, senderQualifier, receiverIdentifier, receiverQualifier, _standard, prodMode,version, "ENVELOPE", cnum,true);
					msg = EDIDocTypeCommon.formatMessage("295");
					EDIDocTypeCommon.addMessageToActivityLog(msg, msg, bizdocEnv.getInternalId());
				} catch (Exception e) {
					String msg1 = EDIDocTypeCommon.formatMessage("292");
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					String msg2 = EDIDocTypeCommon.formatMessage("293", sw.toString());
					EDIDocTypeCommon.addWarning(bizdocEnv, msg1, msg2);
				}
			} else {
				try { 
					cndb.setControlNumber(senderID, null, receiverID, null, _standard, prodMode,version, "ENVELOPE", cnum, true);
					msg = EDIDocTypeCommon.formatMessage("295");
					EDIDocTypeCommon.addMessageToActivityLog(msg, msg, bizdocEnv.getInternalId());
				} catch (Exception e) {
					String msg1 = EDIDocTypeCommon.formatMessage("292");
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					String msg2 = EDIDocTypeCommon.formatMessage("293", sw.toString());
					EDIDocTypeCommon.addWarning(bizdocEnv, msg1, msg2);
				}
			}
		}
		/**
		 * Renders an IData tree as indented text for activity messages, four spaces per level.
		 * Codable values are expanded, and arrays print one line per element with its index.
		 * Example: a Group array of two entries prints Group[0] and Group[1], each followed by its
		 * fields one level deeper.
		 */
		protected static String dumpIData(IData in, int level) {
			StringBuffer sb = new StringBuffer();
			IDataCursor idc = in.getCursor();
			int i = 0;
			while (idc.next()) {
				Object key = idc.getKey();
				Object val = idc.getValue();
				if (val instanceof IDataCodable) {
					val = ((IDataCodable)val).getIData();
				}	
				if (val instanceof String[][]) {
					String[][] st = (String[][])val;
					for (int k = 0; k < st.length ; k++) {
						for (int j = 0; j < st[0].length; j++) {
							sb.append(getIndentString(level) + key + "[" + k + "][" + j + "] = " + st[k][j] + "\n");
						}
					}
				} else if (val instanceof String[]) {
					String[] sa = (String[])val;
					for (int k = 0; k < sa.length; k++) {
						sb.append(getIndentString(level) + " " + key + "[" + k + "] = " + sa[k] + "\n");
					}
				} else if (val instanceof IData[]) {
					IData[] ida = (IData[])val;
					for (int l = 0; l < ida.length; l++) {
						sb.append(getIndentString(level) + key + "[" + l + "]\n");
						sb.append(dumpIData(ida[l], level+1));
					}
				} else if (val instanceof IData) {
					sb.append(getIndentString(level) + key + "\n");
					sb.append(dumpIData((IData)val, level+1));
				} else if (val instanceof IDataCodable[]) {
					IDataCodable[] ida = (IDataCodable[])val;
					for (int l = 0; l < ida.length; l++) {
						sb.append(getIndentString(level) + key + "[" + l + "]\n");
						sb.append(dumpIData(ida[l].getIData(), level+1));
					}
				} else {
					sb.append(getIndentString(level) + key + " = " + val + "\n");
				}
				i++;
			}
			idc.destroy();
			return sb.toString();
		}

		private static String getIndentString(int level) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < level; i++) {
				sb.append("    ");
			}
			return sb.toString();
		}
	}

	/**
	 * Reprocesses a stored document, optionally generating an FA and updating the control number.
	 * The document is locked first, and the error status returned by the lock decides which
	 * options are allowed. Envelopes are parsed again from tspace and rerun from getSettings;
	 * group types are resubmitted through EDIGroupDocType. New relationships are stored, EDI
	 * Status becomes Processed, and removeRejectedDoc is called. Any exception unlocks the
	 * document and is rethrown.
	 */
	public static IData reprocessDocument(String tnDocId,boolean generateFA, boolean updateCN) throws DatastoreException, BizDocTypeException,Exception {
		int errorStatus = 0;
		StatusDBops sdb = StatusDBops.getInstance();
		try {
			errorStatus = sdb.lock(tnDocId);
		} catch (Exception e) {
			EDILog.logError(3,258,tnDocId,e.toString());
			throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("258",tnDocId,e.toString()));
		}
		try {
		BizDocEnvelope env = BizDocStore.getDocument(tnDocId,true);
		// A missing document also goes through removeRejectedDoc before failing with 257.
		if (env == null) {
			try {
				sdb.removeRejectedDoc(tnDocId);
			} catch (Exception e) {
			}
			EDILog.logError(3,257,tnDocId);
			throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("257",tnDocId));
		}
		BizDocType docType = env.getDocType();
		IData pipe = IDataFactory.create(new Object[][] {
			{ "bizdoc", env }
		});
		// Types implementing EDIBizDocEnvelope do their own reprocessing; all others follow the
		// generic path below.
		if (docType instanceof EDIBizDocEnvelope) {
			((EDIBizDocEnvelope)docType).reprocess(env,generateFA,updateCN);
		} else {
			boolean isEDIGroupDocType = (docType instanceof EDIGroupDocType);
			boolean userError = false;
			String errMessage = null;
			if (isEDIGroupDocType) {
				// 180 is the code rejectDoc receives from the FA checks; such documents cannot be
				// reprocessed with FA generation or a control number update. Other group documents
				// may update the control number but not generate an FA.
				if (errorStatus == 180) {
					if (generateFA || updateCN){
						userError = true;
						errMessage = EDIDocTypeCommon.formatMessage("262");
						EDILog.logError(3,262);
					}
				} else if (generateFA) {
					userError = true;
					errMessage = EDIDocTypeCommon.formatMessage("263");
					EDILog.logError(3,263);
				}
			} else if (errorStatus == 180){
				if (generateFA || updateCN){
					userError = true;
					errMessage = EDIDocTypeCommon.formatMessage("264");
					EDILog.logError(3,264);
				}
			}
			if (userError) {
				sdb.unlock(tnDocId);
				throw new BizDocTypeException(errMessage);
			}
			Service.doInvoke("wm.b2b.editn","getTspace",pipe);
			Object edidata = ValuesEmulator.get(pipe,"edidata");
			if (edidata != null) {
				Service.doInvoke(SVC_GETDETAILS,pipe);
				EnvelopeStatus status = new EnvelopeStatus(pipe,docType);
				status.getPipelineVars();
				// The stored document replaces the fresh bizdoc, so attributes and relationships
				// are updated on the stored one.
				status.bizdocEnv = env;
				status.splitEnvelopes();
				// Reprocessing handles exactly one envelope; several envelopes, or none, fail with
				// 254.
				if ((status.envs != null) && (status.envs.length > 1) || (status.envelope == null)) {
					try {
						sdb.removeRejectedDoc(tnDocId);
					} catch (Exception e) {
					}
					EDILog.logError(3,254);
					throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("254"));
				}
				status.getSettings();
				status.getRoutingInfo();
				status.setCID();
				BizDocRelationship[] rel = env.getRelationships();
				// Counts relationships before reprocessing, so only those added in memory
				// afterwards are written to the store below.
				int cnt = (rel == null) ? 0 : rel.length;
				if (isEDIGroupDocType) {
					IData[] groups = status.getGroups();
					TransactionInfoSet set = status.getTransactions();
					// A group document must hold exactly one group and no loose transactions;
					// otherwise it fails with 255.
					if (groups == null || groups.length != 1 || set != null) {
						try {
							sdb.removeRejectedDoc(tnDocId);
						} catch (Exception e) {
						}
						EDILog.logError(3,255);
						throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("255"));
					}
					IData groupPipe = status.getGroupPipeline(groups[0]);
					// The rebuilt group pipeline goes to EDIGroupDocType, and its groupDocuments
					// are copied into the returned pipeline.
					EDIGroupDocType.reprocessGroup(env, groupPipe, updateCN);
					Values v = (Values)ValuesEmulator.get(groupPipe, "groupDocuments");
					ValuesEmulator.put(pipe, "groupDocuments", v);
				} else {
					Values envelopeResults = status.getEnvResults();
					boolean doFA = generateFA && status.shouldGenerateFA();
					boolean needSubmitFA = false;
					if(doFA){
						needSubmitFA = status.generateFA();
					}
					IData attributes = env.getAttributes();
					// The control number status stored on the document is reused, because
					// isDocRejected is not run again.
					String tmp = (String)ValuesEmulatorUtil.get(attributes, "Envelope CtrlNum Status");
					if (tmp != null && tmp.length() > 0) {
						status.envelopeControlNumberStatus = tmp;
					}
					status.submitChildren(envelopeResults);

					// generate FA for group if needed
					IData[] groups = status.getGroups();
					if(groups != null && groups.length > 0) {
						for(IData group : groups) {
							String gTypeTemp = ValuesEmulator.getString(group,"GroupType");
							Object groupEdidata = null;
							try {
								Object rs = ValuesEmulator.get(group, "_RID_");
								if (rs == null) {
									groupEdidata = (String)ValuesEmulatorUtil.get(group, KEY_EDIDATA);
								} else {
									groupEdidata = ((Reservation)rs).getInputStream();
								}
							} catch (java.io.IOException e) {
								EDIDocTypeCommon.addError(null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("272",e.toString()));
								throw new BizDocTypeException(e.toString());
							}
		
							boolean doFATemp = status.shouldGenerateFA(gTypeTemp);
							boolean needSubmitFATemp = false;
		
							if (doFATemp) {
								doFA = true;
								needSubmitFATemp = status.generateFA(groupEdidata);
								if (needSubmitFATemp) {
									needSubmitFA = true;
								}
							}
		
							// every group status is set to "A"
							ValuesEmulator.put(group,"Status", "A");					
						}
					}

					if (doFA && needSubmitFA) {
							status.submitFAVector();
					}
					status.addFinalResults(envelopeResults);
					// The control number is written only when requested, after children and FAs
					// are done.
					if (updateCN) status.updateControlNumber();
				}
				rel = env.getRelationships();
				int postCnt = (rel == null) ? 0 : rel.length;
				if (postCnt > cnt) {
					for (int i = cnt; i < postCnt; i++) {
						BizDocStore.relateDocuments(rel[i].getFrom(), rel[i].getTo(), rel[i].getRelationship());
					}
				}
				String msg = EDIDocTypeCommon.formatMessage("294");
				EDIDocTypeCommon.addMessageToActivityLog(msg, null, env.getInternalId());
				env.setStringValue("EDI Status", "Processed");
				BizDocStore.updateAttributes(env);
			}
		}
		try {
			sdb.removeRejectedDoc(tnDocId);
		} catch (Exception e) {
		}
		return pipe;
		} catch (Exception e) {
			try {
				sdb.unlock(tnDocId);
			} catch (Exception e1) {
			}
			throw e;
		}
	}

	/**
	 * Shorter flow than createEnvelope, with no TPA-driven persist order, TA1 or per-group FA; a
	 * whole-interchange FA is generated and submitted only when children are split out.
	 */
	public BizDocEnvelope createEnvelope_original(IData in) throws BizDocTypeException {
		EnvelopeStatus status = new EnvelopeStatus(in,this);
		status.getPipelineVars();
		status.splitEnvelopes();
		status.submitEnvelopes();
		if (status.envelope != null) {
			status.getSettings();
			status.setBDEVars();
			boolean rejected = status.isDocRejected();
			status.getRoutingInfo();
			Values envelopeResults = status.getEnvResults();	
			if (rejected) {
				status.addFinalResults(envelopeResults);
				return status.bizdocEnv;
			}

			status.setCID();	
			
			if (status.shouldSplit()) {
				boolean doFA = status.shouldGenerateFA();
				boolean needSubmitFA = false;
				if(doFA){
					needSubmitFA = status.generateFA();
				}

				status.submitChildren(envelopeResults);
				if (doFA && needSubmitFA) {
					status.submitFA();
				}
			}
			status.addFinalResults(envelopeResults);
		}
		return status.bizdocEnv;
	}
	
	/**
	 * Main entry for turning an envelope pipeline into a bizdoc. After the shared setup steps, a
	 * rejected envelope is returned at once. Otherwise the TPA decides the persist order and
	 * whether the original envelope is persisted, TN_parms attributes and the conversation ID are
	 * applied, and a TA1 may be generated. When splitting, FAs are generated per group and for
	 * loose transactions before children are submitted and the FAs routed. VDA envelopes take
	 * sender and receiver from their first transaction document.
	 */
	public BizDocEnvelope createEnvelope(IData in) throws BizDocTypeException {
		EnvelopeStatus status = new EnvelopeStatus(in,this);
		//Set receive service name
		IData tnparam = (IData)ValuesEmulator.get(in,"TN_parms");
		String  receiveService = ValuesEmulator.getString(tnparam, "$receiveSvc");
		status.getPipelineVars();
		status.splitEnvelopes();
		status.submitEnvelopes();
        IData tpaData;
		String shouldPersistEnvelope = "false";
		String persistedDocId = null;
		String VDASenderID = null;
		String VDAReceiverID = null;
		if (status.envelope != null) {
			status.getSettings();
			status.setBDEVars();
			
			boolean rejected = status.isDocRejected();
			status.getRoutingInfo();
			Values envelopeResults = status.getEnvResults();	
			if (rejected) {				
				status.addFinalResults(envelopeResults);
				return status.bizdocEnv;
			}
			try {
		    	// The user TPA for the resolved sender and receiver wins; the default TPA stands
		    	// in when none exists.
		    	tpaData = EDIDocTypeCommon.getTPAData(status.bizdocEnv.getSenderId(), status.bizdocEnv.getReceiverId());
		    	if(tpaData == null)
		    		tpaData = EDIDocTypeCommon.getDefaultTPAData();
	            shouldPersistEnvelope = ValuesEmulator.getString(tpaData, "persistOriginalEnvelope");
	            status.documentPersistOrder = ValuesEmulator.getString(tpaData, "documentPersistOrder");
	        } catch (Exception e) {
	            throw new BizDocTypeException(e.getLocalizedMessage());
	        }
	        
	        if(receiveService != null) {
				status.bizdocEnv.setReceiveSvc(receiveService);
			}

			if(tnparam != null)
			{
				if(EDIDocTypeCommon.sysAttributesBDAT == null)
				{
					EDIDocTypeCommon.setBDATForSystemAttributes();
				}
				String cid = ValuesEmulator.getString(tnparam, "ConversationID");
				if(cid != null)
				{
					status.bizdocEnv.setConversationId(cid);
				}
				IDataCursor tncur = tnparam.getCursor();
				setAttributes(tncur,status.bizdocEnv);
			}
			String ignorePrtDocument = ValuesEmulator.getString(in,"prtIgnoreDocument");
			if(ignorePrtDocument != null)
			{
				EDIDocTypeCommon.addPRTIgnoreDocumentAttr(status.bizdocEnv, ignorePrtDocument);
			}
			// EnvelopeFirst routes the envelope at this point and sets doNotRoute in TN_parms.
			if("EnvelopeFirst".equals(status.documentPersistOrder)) {
				IData temp1 = IDataFactory.create(new Object[][] {
						{ "bizdoc", status.bizdocEnv }
				});
				if(ignorePrtDocument != null)
					ValuesEmulator.put(temp1, "prtIgnoreDocument", ignorePrtDocument);
				try {
					//route the envelope
					Service.doInvoke("wm.tn.route", "routeBizdoc", temp1);
					
					IData tnparams = (IData)ValuesEmulator.get(in,"TN_parms");
					if(tnparams != null){
						ValuesEmulator.put(tnparams,"doNotRoute", "true");
					}
				} catch (Exception e) {
					throw new BizDocTypeException(e.getLocalizedMessage());
				} 
			} else if("true".equals(shouldPersistEnvelope)) {
		    	IData temp = IDataFactory.create(new Object[][] {
					{ "bizdoc", status.tempBizdocEnv }
				});
		    	try {
					//persist the envelope
		    		Service.doInvoke("wm.tn.doc", "persist", temp);

		    		IData bizDocIdata = (IData)ValuesEmulator.get(temp, "bizdoc");
		    		if(bizDocIdata != null) {
		    			persistedDocId = ValuesEmulator.getString(bizDocIdata, "InternalID");
		    		}
				} catch (Exception e) {
					throw new BizDocTypeException(e.getLocalizedMessage());
				} 
			}
			status.setCID();

            boolean shouldGenerateTA1 = status.shouldGenerateTA1(tpaData);
			if (shouldGenerateTA1) {
				status.generateAndSubmitTA1(status.bizdocEnv.getSenderId(), status.bizdocEnv.getReceiverId());
			}
			boolean doFA = false;
			boolean needSubmitFA = false;
			if (status.shouldSplit()) {
				IData[] groups = status.getGroups();
				if(groups != null && groups.length > 0) {
					// Each group's own data is checked against its group-specific FA settings; any
					// FA generated sets doFA, and any successful generation sets needSubmitFA.
					for(IData group : groups) {
						String gTypeTemp = ValuesEmulator.getString(group,"GroupType");
						Object edidata = null;
						try {
							Object rs = ValuesEmulator.get(group, "_RID_");
							if (rs == null) {
								edidata = (String)ValuesEmulatorUtil.get(group, KEY_EDIDATA);
							} else {
								edidata = ((Reservation)rs).getInputStream();
							}
						} catch (java.io.IOException e) {
							EDIDocTypeCommon.addError(null, EDIDocTypeCommon.formatMessage("270"),EDIDocTypeCommon.formatMessage("272",e.toString()));
							throw new BizDocTypeException(e.toString());
						}

						boolean doFATemp = status.shouldGenerateFA(gTypeTemp);
						boolean needSubmitFATemp = false;

						if (doFATemp) {
							doFA = true;
							needSubmitFATemp = status.generateFA(edidata);
							if (needSubmitFATemp) {
								needSubmitFA = true;
							}
						}
					}
					// Statuses are merged only after all groups are done, so submitChildren
					// filters on the final group statuses.
					if (doFA) {
						status.setFAStatusForAllGroups();
					}
					status.submitChildren(envelopeResults);

					if (doFA && needSubmitFA) {
							status.submitFAVector();
					}
				}

				TransactionInfoSet transactionSet = status.getTransactions();
				// Transactions directly under the envelope use the whole-interchange FA, which
				// submitFA routes on its own.
				if (transactionSet != null) {
					// generate FA for transaction if needed
					doFA = status.shouldGenerateFA();
					needSubmitFA = false;
					if(doFA){
						needSubmitFA = status.generateFA();
					}

					status.submitChildren(envelopeResults);

					if (doFA && needSubmitFA) {
						status.submitFA();
					}
				}
				// An envelope holding only a TA1 segment still has that segment submitted.
				if (groups == null && transactionSet == null) {
					IData[] ta1Segment = status.getTA1Segment();
					if (ta1Segment != null) {
						status.submitChildren(envelopeResults);
						if (doFA && needSubmitFA) {
							status.submitFA();
						}
					}
				}
			}
			status.addFinalResults(envelopeResults);
			// For VDA, sender and receiver come from the first transaction document that can be
			// loaded; they are then copied onto the envelope bizdoc and onto each parsed envelope.
			if("VDA".equals(status._standard)){
				if(envelopeResults != null) {
					IData[] transactionDocuments =
						(IData[]) ValuesEmulator.get(envelopeResults, "transactionDocuments");
					if(transactionDocuments != null) {
						for(int i = 0; i < transactionDocuments.length; i++) {
							String docID = ValuesEmulator.getString(transactionDocuments[i], "docID");
							try {
								BizDocEnvelope tDoc = BizDocStore.getDocument(docID, false);
								VDASenderID = tDoc.getSenderId();
								VDAReceiverID = tDoc.getReceiverId();
								break;
							} catch(Exception e) {
							}
						}
					}

				}
			}
		}
		// A non-default envelope schema set earlier is reported once, then reset to the default
		// for later runs.
		if(! "wm.b2b.editn.rec:EDIHEADERS".equals(envelopeSchemaUsed)) {
			String warningMessage = EDIDocTypeCommon.formatMessage("4025",envelopeSchemaUsed);
			EDIDocTypeCommon.addMessage(status.bizdocEnv, warningMessage, warningMessage);
			envelopeSchemaUsed = "wm.b2b.editn.rec:EDIHEADERS";
		}

		Object ediObj = ValuesEmulatorUtil.get(in,KEY_EDIENV);
		if(ediObj != null && ediObj instanceof IData[]) {
			IData[] editn_env = (IData[])ediObj;
			for(int i = 0; i < editn_env.length; i++) {
				if(VDASenderID != null) {
					ValuesEmulator.put(editn_env[i],"SenderID", VDASenderID);
					status.bizdocEnv.setSenderId(VDASenderID);
				}
				if(VDAReceiverID != null) {
					ValuesEmulator.put(editn_env[i],"ReceiverID", VDAReceiverID);
					status.bizdocEnv.setReceiverId(VDAReceiverID);
				}
				// Envelope errors are added as warnings on the returned bizdoc.
				IData[] errors = (IData[])ValuesEmulator.get(editn_env[i], "hasError");
				if(errors != null) {
					for(int j = 0; j < errors.length; j++) {
						EDIDocTypeCommon.addWarning(status.bizdocEnv, "Error in Envelope", errors[j].toString());
					}
				}
			}
		}
		BizDocEnvelope bd = status.bizdocEnv;
		if(persistedDocId != null) {
	    	IData temp = IDataFactory.create(new Object[][] {
				{ "docId", persistedDocId}
			});
			try {
				//remove the document from tracker
				Service.doInvoke("wm.tn.doc", "deleteDocuments", temp);
			} catch (Exception e) {
				throw new BizDocTypeException(e.toString());
			} 
		}
		return bd;
	}

	public String getContentType(BizDocEnvelope bizdoc) {
		return EDIDocTypeCommon.getContentType(bizdoc);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Type: " + getName() + " Standard: " + _standard + "\n");
		return sb.toString();
	}

	/**
	 * Copies by passing the stored data through setIData, so the standard comes along with it.
	 */
	public BizDocType copy() {
		EDIEnvelopeDocType edt = new EDIEnvelopeDocType();
		edt.setIData(this.getIData());
		return edt;
	}

	/**
	 * A missing standard key never matches.
	 */
	private boolean checkStandard(IData pipe) {
		String std = ValuesEmulatorUtil.getString(pipe,KEY_STD);
		if (std != null) {
			return std.equals(_standard);
		} else {
			return false;
		}
	}

	/**
	 * Returns true unless the pipeline has $wmEDIResubmitSwitch, whatever its value; when the
	 * wm.b2b.editn.enableresubmit property is anything other than true, the switch is ignored and
	 * the result is always true.
	 */
	public static boolean getResubmitInd(IData pipeline) {
		boolean ret = true;
		String enabled = System.getProperty("wm.b2b.editn.enableresubmit","true");
		if (enabled.equals("true")) {
			IDataCursor cur = pipeline.getCursor();
			if (cur.first("$wmEDIResubmitSwitch")) ret = false;
			cur.destroy();
		}
		return ret;
	}

	/**
	 * Mirror of getResubmitInd: true only when $wmEDIForceSwitch is present and the
	 * wm.b2b.editn.enableswitch property is true or unset.
	 */
	public static boolean getSwitchInd(IData pipeline) {
		boolean ret = false;
		String enabled = System.getProperty("wm.b2b.editn.enableswitch","true");
		if (enabled.equals("true")) {
			IDataCursor cur = pipeline.getCursor();
			if (cur.first("$wmEDIForceSwitch")) ret = true;
			cur.destroy();
		}
		return ret;
	}

	/**
	 * Normalizes the batch value, ignoring case, to Interchange or Group; any other value, or a
	 * missing key, gives None.
	 */
	public static String getBatchInd(IData pipeline) {
		String ret = "None";
		IDataCursor cur = pipeline.getCursor();
		if (cur.first("batch")) {
			String v = (String)cur.getValue();
			if ("Interchange".equalsIgnoreCase(v)) ret = "Interchange";
			else if ("Group".equalsIgnoreCase(v)) ret = "Group";
		}
		cur.destroy();
		return ret;
	}

	/**
	 * Builds a conversation ID only when the PRT database is configured, CID support is enabled
	 * and all three IDs are present. Example: sender A, receiver B and document 7 give A-B-7 and
	 * B-A-7. With force, B-A-7 is returned; otherwise B-A-7 is used when a process instance
	 * already exists for it, and A-B-7 when none does.
	 */
	public static String getConversationID(String prefix,String docType,String senderID,String receiverID,String docID,boolean force) throws Exception {
		String retval = null;
		boolean isPRTDbConfigured = PRTBridge.isDBConfigured();
		boolean isCIDSupportEnabled = EDIDocTypeCommon.isCIDSupportEnabled();
		if (isPRTDbConfigured && isCIDSupportEnabled && (senderID != null) & (receiverID != null) & (docID != null)) {
			String cidV1 = senderID.trim() + "-" + receiverID.trim() + "-" + docID.trim();
			String cidV2 = receiverID.trim() + "-" + senderID.trim() + "-" + docID.trim();
			if (force) return cidV2;
			String pid = PRTBridge.getInstanceId(cidV2);
			if (pid != null) retval = cidV2;
			else retval = cidV1;
		}
		if (!isPRTDbConfigured) {
			EDILog.logDebug(3,103);
		}
		if (!isCIDSupportEnabled) {
			EDILog.logDebug(3,105);
		}
		return retval;
	}

	/**
	 * Adds the standard and a version key to the stored data so setIData can restore the standard.
	 */
	public IData getIData() {
		IData idata = super.getIData();
		ValuesEmulatorUtil.put(idata, EDIEnvelopeDocType.KEY_STD, _standard);
		ValuesEmulatorUtil.put(idata, "VERSION_NO", EDIEnvelopeDocType.VERSION_NO);
		return idata;
	}

	public static IData create() {
		return new EDIEnvelopeDocType();
	}
	
	public void setIData(IData idata) {
		super.setIData(idata);
		_standard = ValuesEmulator.getString(idata, KEY_STD);
	}
	
	/**
	 * The instance form updates only the EDIdata part, creating it with the shared default
	 * encoding when absent; the static form also sets the main content and uses the encoding it is
	 * given.
	 */
	public void setContentBytes(BizDocEnvelope env, byte[] data) {
		BizDocContentPart part = env.getContentPart("EDIdata");
		if(part != null ) {
			part.setBytes(data);
		} else {
			env.addContentPart("EDIdata", KEY_CONTENTTYPE + "; charset=" +
EDIDocTypeCommon.getEncoding(), data, 0);
		}
	}

	public static void setContentBytes(BizDocEnvelope env, byte[] data,String encoding) {
		env.setContent(data);
		BizDocContentPart part = env.getContentPart("EDIdata");
		if(part != null ) {
			part.setBytes(data);
		} else {
			env.addContentPart("EDIdata", KEY_CONTENTTYPE + "; charset=" +encoding, data, 0);
		}
	}
	
	public byte[] getContentBytes(BizDocEnvelope bizdoc) {
		BizDocContentPart part = bizdoc.getContentPart("EDIdata");
		if(part != null ) {
			return part.getBytes();
		} else {
			return null;
		}
	}
	
	public String getFtpFileExtension(BizDocEnvelope bizdoc)
    {
        return "edi";
    }

	public IData createPipeline(BizDocEnvelope bizdoc) throws BizDocTypeException {
		return EDIDocTypeCommon.createPipeline(bizdoc);
	}
	
	/**
	 * Buffers the pipeline's edidata stream. It reads 1024-byte blocks into memory until the
	 * large-document threshold is passed. Then everything read so far, and the rest of the stream,
	 * goes into a tspace Reservation that is resized as it grows. Example: with a threshold of
	 * 2048, the loop stops after 3072 bytes, and a 3072-byte Reservation is created and then
	 * extended. Smaller input comes back as a byte array; input that is not a stream fails with
	 * message 21.
	 */
	public static Object streamToBytesOrReservation(IData pipeline) throws BizDocTypeException {
		Object o = ValuesEmulator.get(pipeline, KEY_EDIDATA);
		if (o != null && o instanceof InputStream) {
			long bigDocThreshold = Config.getLargeDocThreshold();
			byte [] bytes = new byte [1024];
			InputStream is = (InputStream)o;
			long totalBytes = 0;
			int byteRead = -1;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				byteRead = is.read(bytes);
			} catch (IOException ioe) { throw new BizDocTypeException(ioe.toString()); }
			while (byteRead >= 0) {
				totalBytes += byteRead;
				bos.write(bytes,0,byteRead);       
				// A threshold of zero or less never stops the in-memory loop early.
				if (totalBytes > bigDocThreshold && bigDocThreshold > 0 ) {
					break;
				}
				try {
					byteRead = -1;
					byteRead = is.read(bytes);
				} catch (IOException ioe) { throw new BizDocTypeException(ioe.toString()); }
			}
			// With a threshold of exactly zero, any nonempty stream still ends up in a
			// Reservation, because the loop has already read all of it.
			if (bigDocThreshold >= 0 && totalBytes > bigDocThreshold) {
				try {
					//convert entire IS into Reservation
					totalBytes = bos.size();
					ReservationAgent ra =  ReservationAgent.current();
					Reservation r = ra.createReservation(totalBytes);
					OutputStream os = r.getOutputStream();
				
					os.write(bos.toByteArray(),0,bos.size());
					byteRead = -1;
					try {
						byteRead = is.read(bytes);
					} catch (IOException ioe) { throw ioe; }
					while (byteRead >= 0) {
						totalBytes += byteRead;
						ra.resizeReservation(r, totalBytes);
						os.write(bytes,0,byteRead);       
						byteRead = -1;
						try {
							byteRead = is.read(bytes);
						} catch (IOException ioe) { throw ioe; }
					}
					is.close();
					os.flush();
					os.close();
					return r;
				} catch (Exception e) {
					throw new BizDocTypeException(e.toString());
				}
			}  
			return bos.toByteArray();
		}
		throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("21"));
	}
	
	
	public Object getDeliveryContent(BizDocEnvelope bizdoc) throws IOException {
		BizDocContentPart part = bizdoc.getContentPart("EDIdata");
		if(part != null){
			return part.getContent();
		} else
			return null;
	}

	/**
	 * Seeds the control number table for a partner pair that has no entry yet, starting from the
	 * interchange number kept in the TPA. A warning is added when the inbound number does not
	 * follow the TPA's last number. The value stored is the inbound number plus one, and
	 * afterwards the TPA entries are removed under a TPA lock. Example: TPA last number 41 and
	 * inbound 42 give no warning and store 43; for VDA no one is added and no warning is given.
	 */
	static void setCtrlFromTPA(BizDocEnvelope bizdocEnv,IData userTPA, IData defaultTPA, String TNsid,String TNrid,String standard,int prodMode,String version,BigDecimal cnum) {
		// Null arguments, or a number of zero or less, only log message 222 and leave the table
		// unchanged.
		if ((bizdocEnv == null) || (TNsid == null) || (TNrid == null) || (standard == null)
				|| cnum.compareTo(DBConst.BIG_DECIMAL_ZERO) <= 0) {
			String s = standard == null ? "" : standard;
			EDIDocTypeCommon.addMessage(bizdocEnv, EDIDocTypeCommon.formatMessage("222",s),null);
			return;
		}

			String path = "controlNumbers/" + standard + "/INTERCHANGE";
			String cap = (String)EDIDocTypeCommon.getIDataValuebyPath(userTPA, "controlNumberCap");
			String tpaControlNumber = (String) EDIDocTypeCommon.getIDataValuebyPath(userTPA, path);
			long lastControlNumber = 0;

			CntrlNumDBOps cndb = CntrlNumDBOps.getInstance();
			BigDecimal ccap = CntrlNumDBOps.getCap(standard);
			// The TPA cap replaces the standard's cap only when both values parse; if only the
			// number parses, that number is still kept.
			if (tpaControlNumber != null) {
				try {
					lastControlNumber = Long.parseLong(tpaControlNumber);
					ccap = new BigDecimal(cap);
				} catch (Exception e) {
				}
			}
			if (!"VDA".equals(standard) && (cnum.compareTo(new BigDecimal(lastControlNumber+1)) != 0)) {
				String msg1 = EDIDocTypeCommon.formatMessage("226",standard);
				String[] ss = new String[3];
				ss[0] = standard;
				ss[1] = Long.toString(lastControlNumber +1);
				ss[2] = cnum.toString();
				String msg2 = EDIDocTypeCommon.formatMessage("227",ss);
				EDIDocTypeCommon.addWarning(bizdocEnv,msg1,msg2);
			}

			try {
				if (!"VDA".equals(standard)) {
					cnum = cnum.add(new BigDecimal(1));
				}
				// A number past DEFAULT_CONTROL_NUMBER_CAP restarts at DEFAULT_CONTROL_NUMBER_MIN.
				if (cnum.compareTo(DBConst.DEFAULT_CONTROL_NUMBER_CAP) > 0) {
					cnum = DBConst.DEFAULT_CONTROL_NUMBER_MIN;
				} 
				
				cndb.setControlNumber(TNsid,null,TNrid,null,standard,prodMode,version, "ENVELOPE",cnum,ccap,"VDA".equals(standard) ? DBConst.BIG_DECIMAL_ZERO : DBConst.DEFAULT_CONTROL_NUMBER_MIN,DBConst.DEFAULT_CONTROL_NUMBER_INCREMENT,DBConst.DEFAULT_CONTROL_NUMBER_WINDOW, true);
			} catch (Exception e) {
				EDIDocTypeCommon.addWarning(bizdocEnv, EDIDocTypeCommon.formatMessage("292"), EDIDocTypeCommon.formatMessage("293", e.toString()));
			}

			TPALock tpaLock = null;
			IData tpaData = null;
			String msg1=null;
			String msg2=null;
			try {
				tpaLock = TPAStore.current().getTPALock(TNsid, TNrid, "EDITPA");
				// Without a lock the TPA is left untouched and only a message is added.
				if (tpaLock == null) {
					EDIDocTypeCommon.addMessage(bizdocEnv, EDIDocTypeCommon.formatMessage("222",standard),EDIDocTypeCommon.formatMessage("231")); 
					return;
				}
				TPA tpa = TPAStore.current().getTPA(tpaLock);
				if (tpa != null) {
					tpaData = tpa.getTPAData();
					if (tpaData != null) {
						ValuesEmulator.remove(tpaData, "controlNumberCap");
						EDIDocTypeCommon.removeIDataValuebyPath(tpaData,path);
						TPAStore.current().updateTPAData(tpaLock, tpaData);
					}
				}
				TPAStore.current().releaseTPALock(tpaLock);						
			} catch (TPAException e1) {
				EDIDocTypeCommon.addWarning(bizdocEnv, EDIDocTypeCommon.formatMessage("240"),EDIDocTypeCommon.formatMessage("241",e1.getIData().toString()));
			} catch (TPAStoreException e2) {
				EDIDocTypeCommon.addWarning(bizdocEnv, EDIDocTypeCommon.formatMessage("242"),EDIDocTypeCommon.formatMessage("241",e2.toString()));
			} finally {
				if (tpaLock != null) {
					try { 
						TPAStore.current().releaseTPALock(tpaLock);						
					} catch (TPAStoreException t) {
						EDIDocTypeCommon.addWarning(bizdocEnv, EDIDocTypeCommon.formatMessage("242"),EDIDocTypeCommon.formatMessage("241",t.toString()));
					}
				}
			}
			if (msg1 != null) {
				EDIDocTypeCommon.addWarning(bizdocEnv,msg1,msg2);
			}
	}

	/**
	 * Sets a group's sender and receiver IDs according to the GS routing mode, taken from the user
	 * TPA when it defines one and from the default TPA otherwise. GSONLY, or GSonly true, uses the
	 * GS IDs with the TPA qualifiers, falling back to the interchange qualifiers when those are
	 * blank or *. GS&ISA joins qualifier, interchange ID and GS ID under qualifier ZZ; example:
	 * 01, ABC and XYZ give 01:ABC:XYZ. Any other mode uses the interchange IDs.
	 */
	private static void setGSIDs(IData defaultTPAData, IData userTPAData, IData Group,String ICSID, String ICSenderIdentifier, String ICSenderQualifier, String ICRID, String ICReceiverIdentifier, String ICReceiverQualifier, boolean GSonly) {
		String userRoutingMode = (String)EDIDocTypeCommon.getIDataValuebyPath(userTPAData,"GSRouting/routingMode");
		String routingMode;
		if (userRoutingMode == null){
			routingMode = (String)EDIDocTypeCommon.getIDataValuebyPath(defaultTPAData,"GSRouting/routingMode");
		}
		else{
			routingMode = userRoutingMode;
		}
		if ((GSonly) || ("GSONLY".equalsIgnoreCase(routingMode))) {
			String senderQualifier;
			String receiverQualifier;
			// The qualifiers come from the same TPA that supplied the routing mode.
			if(userRoutingMode != null){
				senderQualifier = (String)EDIDocTypeCommon.getIDataValuebyPath(userTPAData,"GSRouting/senderQualifier");
				receiverQualifier = (String)EDIDocTypeCommon.getIDataValuebyPath(userTPAData,"GSRouting/receiverQualifier");
			}
			else{
				senderQualifier = (String)EDIDocTypeCommon.getIDataValuebyPath(defaultTPAData,"GSRouting/senderQualifier");
				receiverQualifier = (String)EDIDocTypeCommon.getIDataValuebyPath(defaultTPAData,"GSRouting/receiverQualifier");
			}

			String GSID = ValuesEmulator.getString(Group,"SenderID");
			String GRID = ValuesEmulator.getString(Group,"ReceiverID");
			if ((senderQualifier == null) || (senderQualifier.trim().length() == 0) || ("*".equals(senderQualifier))) {
				ValuesEmulator.put(Group,"SenderID",EDIdata.getTNID(ICSenderQualifier, GSID));
				ValuesEmulator.put(Group, KEY_SID, GSID);
				ValuesEmulator.put(Group, KEY_SQ, ICSenderQualifier);
			} else {
				ValuesEmulator.put(Group,"SenderID",EDIdata.getTNID(senderQualifier, GSID));
				ValuesEmulator.put(Group, KEY_SID, GSID);
				ValuesEmulator.put(Group, KEY_SQ, senderQualifier);
			}

			if ((receiverQualifier == null) || (receiverQualifier.trim().length() == 0)|| ("*".equals(receiverQualifier))) {
				ValuesEmulator.put(Group,"ReceiverID",EDIdata.getTNID(ICReceiverQualifier, GRID));
				ValuesEmulator.put(Group, KEY_RID, GRID);
				ValuesEmulator.put(Group, KEY_RQ, ICReceiverQualifier);
			} else {
				ValuesEmulator.put(Group,"ReceiverID",EDIdata.getTNID(receiverQualifier, GRID));
				ValuesEmulator.put(Group, KEY_RID, GRID);
				ValuesEmulator.put(Group, KEY_RQ, receiverQualifier);
			}
		} else if ("GS&ISA".equalsIgnoreCase(routingMode)) {
			String Qualifier = "ZZ";
			String GSID = ICSenderQualifier.trim() + ":" + ICSenderIdentifier.trim() + ":" + ValuesEmulator.getString(Group,"SenderID").trim();
			String GRID = ICReceiverQualifier.trim() + ":" + ICReceiverIdentifier.trim() + ":" +ValuesEmulator.getString(Group,"ReceiverID").trim();
			ValuesEmulator.put(Group,"SenderID", EDIdata.getTNID("ZZ", GSID));
			ValuesEmulator.put(Group,"ReceiverID", EDIdata.getTNID("ZZ", GRID));
			ValuesEmulator.put(Group, KEY_SQ, "ZZ");
			ValuesEmulator.put(Group, KEY_SID, GSID);
			ValuesEmulator.put(Group, KEY_RQ, "ZZ");
			ValuesEmulator.put(Group, KEY_RID, GRID);
		} else {
			ValuesEmulator.put(Group,"SenderID",ICSID);
			ValuesEmulator.put(Group,"ReceiverID",ICRID);
			ValuesEmulator.put(Group, KEY_SQ, ICSenderQualifier);
			ValuesEmulator.put(Group, KEY_SID, ICSenderIdentifier);
			ValuesEmulator.put(Group, KEY_RQ, ICReceiverQualifier);
			ValuesEmulator.put(Group, KEY_RID, ICReceiverIdentifier);
		}
	}

	public static void setTXIDs(IData transaction,String senderID,String receiverID,String sq,String sid,String rq,String rid) {
		ValuesEmulator.put(transaction,"SenderID",senderID);
		ValuesEmulator.put(transaction,"ReceiverID",receiverID);
		ValuesEmulator.put(transaction, KEY_SQ, sq);
		ValuesEmulator.put(transaction, KEY_SID, sid);
		ValuesEmulator.put(transaction, KEY_RQ, rq);
		ValuesEmulator.put(transaction, KEY_RID, rid);
	}

	/**
	 * Throws InvalidControlNumberException when cnum holds the -1 sentinel set by getSettings; any
	 * other value passes.
	 */
	static void validateControlNumberParsed(BigDecimal cnum,String controlNumber)
		throws InvalidControlNumberException {
		if (cnum.compareTo(DBConst.BIG_DECIMAL_NEGATIVE_ONE) == 0) {
			if (controlNumber != null && controlNumber.trim() != null) {
				EDILog.logError(3,300,controlNumber);
				throw new InvalidControlNumberException(EDIDocTypeCommon.formatMessage("300",controlNumber),cnum);
			} else {
				EDILog.logError(3,299);
				throw new InvalidControlNumberException(EDIDocTypeCommon.formatMessage("299"),cnum);
			}
		}
	}
	/**
	 * Decodes the named part through EDIDocReader, using the Java name of the charset given in the
	 * part's MIME type.
	 */
	public Reader getFormattedContentPart(BizDocEnvelope bizdoc, String partName){
		BizDocContentPart part = bizdoc.getContentPart(partName);
		String mimeType = part.getMimeType();
		String encoding = BizDocContentPart.getFromMimeType(mimeType,"encoding" );
		String javaEncoding = EncodingNames.getJavaName(encoding);
		byte[] partInByte = part.getBytes();
		return (new EDIDocReader(new ByteArrayInputStream(partInByte), javaEncoding));
	 }

	/**
	 * Only the edidata part, matched ignoring case, of documents that are not large is shown
	 * formatted.
	 */
	public boolean isFormattedContentPart(BizDocEnvelope bizdoc, String partName){
		if( KEY_EDIDATA.equalsIgnoreCase(partName) && !bizdoc.isLargeDocument())
			return true;
		else
			return false;
	}
	
		 /**
		  * Adds activity log entries for differences between two versions of this type:
		  * description, deleted, hidden, pre-routing flags and routable. An empty description
		  * counts as null, so setting, clearing and changing it log INSERT, DELETE and UPDATE.
		  * createActivityLog is called by reflection as a static method; any failure is printed
		  * and ends the comparison.
		  */
		 public void compare(BizDocType oldType, BizDocType newType, Vector<ActivityLogEntry> logs)
		{
			 EDIEnvelopeDocType priorDocType =  (EDIEnvelopeDocType) oldType;
			 EDIEnvelopeDocType newDocType =  (EDIEnvelopeDocType) newType;
			 try
			 {
				 if(priorDocType != null && newDocType !=null) 
				 {
						String pDescription =  ("".equals(priorDocType.getDescription()) ? "null" : priorDocType.getDescription());
						String nDescription =  ("".equals(newDocType.getDescription()) ? "null" : newDocType.getDescription());

						Class<?> cls = Class.forName("com.wm.app.tn.doc.BizDocType");
						if (cls == null) { return; }

						Method m = cls.getMethod("createActivityLog",new Class[] { String.class, String.class, String.class, String.class, String.class });
						if (m == null) { return; }

							if(pDescription.equals("null") &&  (!nDescription.equals("null")))
							{
									logs.add((ActivityLogEntry)m.invoke(null, "INSERT", 
										  SystemLog2.clientFormat(1, 7025), "", nDescription, priorDocType.getId()));
								}
							else if(!pDescription.equals("null") &&  nDescription.equals("null"))
							{
									logs.add((ActivityLogEntry)m.invoke(null, "DELETE", 
										SystemLog2.clientFormat(1, 7025), pDescription, "", priorDocType.getId()));
								}
							else if(!pDescription.equals(nDescription))
								{
									logs.add((ActivityLogEntry)m.invoke(null, "UPDATE", 
										  SystemLog2.clientFormat(1, 7025),pDescription, nDescription, priorDocType.getId()));
								}
							if(!String.valueOf(priorDocType.isDeleted()).equals(String.valueOf(newDocType.isDeleted())))
								{
									logs.add((ActivityLogEntry)m.invoke(null, "UPDATE", 
										  SystemLog2.clientFormat(1, 7026), String.valueOf(priorDocType.isDeleted()),
										  String.valueOf(newDocType.isDeleted()), priorDocType.getId()));
									}
							if(!String.valueOf(priorDocType.isHidden()).equals(String.valueOf(newDocType.isHidden())))
								{
									logs.add((ActivityLogEntry)m.invoke(null, "UPDATE", 
										  SystemLog2.clientFormat(1, 7027), String.valueOf(priorDocType.isHidden()), String.valueOf(newDocType.isHidden()), priorDocType.getId()));
									}
							
							if(!String.valueOf(priorDocType.getPreRoutingFlags().getValidate()).equals(String.valueOf(newDocType.getPreRoutingFlags().getValidate())))
							{
								logs.add((ActivityLogEntry)m.invoke(null, "UPDATE", SystemLog2.clientFormat(1, 7053)+ ":"+ SystemLog2.clientFormat(1, 7033), String.valueOf(priorDocType.getPreRoutingFlags().getValidate()), String.valueOf(newDocType.getPreRoutingFlags().getValidate()), priorDocType.getId()));

							}	
							if(!String.valueOf(priorDocType.getPreRoutingFlags().getPersist()).equals(String.valueOf(newDocType.getPreRoutingFlags().getPersist())))
							{
								logs.add((ActivityLogEntry)m.invoke(null, "UPDATE", SystemLog2.clientFormat(1, 7053)+ ":"+ SystemLog2.clientFormat(1, 7034), String.valueOf(priorDocType.getPreRoutingFlags().getPersist()), String.valueOf(newDocType.getPreRoutingFlags().getPersist()), priorDocType.getId()));

							}	
							if(!String.valueOf(priorDocType.getPreRoutingFlags().getUniqueOption()).equals(String.valueOf(newDocType.getPreRoutingFlags().getUniqueOption())))
							{
								logs.add((ActivityLogEntry)m.invoke(null, "UPDATE", SystemLog2.clientFormat(1, 7053)+ ":"+ SystemLog2.clientFormat(1, 7035), String.valueOf(priorDocType.getPreRoutingFlags().getUniqueOption()), String.valueOf(newDocType.getPreRoutingFlags().getUniqueOption()), priorDocType.getId()));

							}	
							if(!String.valueOf(priorDocType.getPreRoutingFlags().getPersistOption()).equals(String.valueOf(newDocType.getPreRoutingFlags().getPersistOption())))
							{
								logs.add((ActivityLogEntry)m.invoke(null, "UPDATE", SystemLog2.clientFormat(1, 7053)+ ":"+ SystemLog2.clientFormat(1, 7036), String.valueOf(priorDocType.getPreRoutingFlags().getPersistOption()), String.valueOf(newDocType.getPreRoutingFlags().getPersistOption()), priorDocType.getId()));

							}	
							if(!String.valueOf(priorDocType.getPreRoutingFlags().getDupCheckSvc()).equals(String.valueOf(newDocType.getPreRoutingFlags().getDupCheckSvc())))
							{
								logs.add((ActivityLogEntry)m.invoke(null, "UPDATE", SystemLog2.clientFormat(1, 7053)+ ":"+ SystemLog2.clientFormat(1, 7037), String.valueOf(priorDocType.getPreRoutingFlags().getDupCheckSvc()), String.valueOf(newDocType.getPreRoutingFlags().getDupCheckSvc()), priorDocType.getId()));

							}	
					 		if(!String.valueOf(priorDocType.isRoutable()).equals(String.valueOf(newDocType.isRoutable())))
							{
								logs.add((ActivityLogEntry)m.invoke(null, "UPDATE", SystemLog2.clientFormat(1, 7048), String.valueOf(priorDocType.isRoutable()), String.valueOf(newDocType.isRoutable()), priorDocType.getId()));

							}	
							
					 	}
			 	}
				 catch (Exception e) {
					 e.printStackTrace();
					 return;
			 	}
			  }
	
	/**
	 * Applies attributes from TN_parms to the bizdoc: first the shared system attribute
	 * transforms, then this type's custom ones. After the null check, the cursor is destroyed on
	 * every path.
	 */
	private void setAttributes(IDataCursor tncur, BizDocEnvelope bizdoc) {
		if( tncur == null)
		{
			return;
		}
		if(EDIDocTypeCommon.sysAttributesBDAT != null)
		{
			EDIDocTypeCommon.addToAcitivityLog(2, "EDIEnvelopeDocType", EDIDocTypeCommon.formatMessage("6006"), EDIDocTypeCommon.formatMessage("6006"));
			IDataCursor scur = EDIDocTypeCommon.sysAttributesBDAT.getCursor();
			while(scur.next()) 
			{
				BizDocAttributeTransform bdat = (BizDocAttributeTransform)scur.getValue();
				EDIDocTypeCommon.setSystemAttribute(tncur, bizdoc, bdat);
			}
			scur.destroy();
		}
		Enumeration<String> e = getAttributeIds();
		if (e == null) 
		{
			tncur.destroy();
			return;
		}
		EDIDocTypeCommon.addToAcitivityLog(2, "EDIEnvelopeDocType", EDIDocTypeCommon.formatMessage("6007"), EDIDocTypeCommon.formatMessage("6007"));
		while (e.hasMoreElements()) 
		{
			String id = e.nextElement();
			BizDocAttributeTransform bdat = getAttributeTransform(id);
			EDIDocTypeCommon.setCustomAttribute(tncur, bizdoc, bdat);
		}
		tncur.destroy();
	}

	/**
	 * Narrows the inherited lookup to a BizDocAttributeTransform for setAttributes.
	 */
	public BizDocAttributeTransform getAttributeTransform(String id) {
		return (BizDocAttributeTransform)super.getAttributeTransform(id);
	}
	
}
