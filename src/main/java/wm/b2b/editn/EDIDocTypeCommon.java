/*
 * Shared static helpers for EDI documents: logging and bizdoc error reporting, slash-delimited
 * IData path access, trading partner agreement lookup with fallbacks to wildcard partners, and
 * functional acknowledgement (FA) tracking. trackEDI walks parsed envelopes, groups and
 * transaction sets, resolves sender and receiver IDs from envelope configuration or the agreement,
 * inserts tracking rows for documents that await an FA, and passes FA transactions through
 * trackTransactions to updateTrackingData. updateTrackingData matches each FA against earlier rows
 * through FADBops, then records FA status attributes and relationships on the bizdocs involved.
 * Other helpers build parsing pipelines from bizdoc content and copy pipeline values into system
 * and custom bizdoc attributes. Mutable statics shared across calls hold state: encoding stays
 * UTF-8 until loadEncoding accepts another value, and sysAttributesBDAT stays null until
 * setBDATForSystemAttributes fills it.
 */
package wm.b2b.editn;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.db.Counter;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.DeliveryStore;
import com.wm.app.tn.db.SQLStatements;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.delivery.GuaranteedJob;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocAttributeTransform;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.BizDocTypeException;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.tpa.TPA;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.app.tn.util.I18NUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.edi.EDIConfig;
import com.wm.edi.base.util.ConfigManager;
import com.wm.lang.flow.IDataWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

import wm.b2b.editn.db.DocQueryResults;
import wm.b2b.editn.db.EnvDBOps;
import wm.b2b.editn.db.FADBConst;
import wm.b2b.editn.db.FADBops;
import wm.b2b.editn.db.IdPair;

/**
 * Holds only static members, so every caller shares the same resource bundle, encoding, attribute
 * table and tpaUsedMap.
 */
public class EDIDocTypeCommon  {
	
	/**
	 * Name of the system property that, when "true", makes insertTrackingData turn earlier rows
	 * with the same keys that still have no FA (or have FA disabled) into duplicates before the
	 * new row is inserted.
	 */
	public static final String PROPERTY_EDIUPDATE_EXISTING_FAENTRIES = "EDIResolveDuplicates";
	private static ResourceBundle resources = null;
	static {
		// Loaded once at class initialization; a missing bundle makes class loading fail, so no
		// method here can run without it. formatMessage reads every message pattern from it.
		resources = ResourceBundle.getBundle("wm.b2b.editn.Resources");
		// Registering the property name lets the configuration manager accept EDIResolveDuplicates
		// as a setting.
		ConfigManager.addAllowedConfigParameter(PROPERTY_EDIUPDATE_EXISTING_FAENTRIES);
	}

	public static final String REJECTED_STATUS="REJECTED";

	/**
	 * Sentinel for a missing partner ID: getTPAData substitutes it for null sender or receiver and
	 * uses it as the wildcard side in fallback lookups, and the tracking methods treat it like an
	 * absent ID.
	 */
	public static final String UNKNOWN = "000000000000000000000000";

	/**
	 * Every agreement lookup in this class uses this agreement ID, so only agreements stored under
	 * it are seen.
	 */
	public final static String TPA_AGREEMENT_ID = "EDITPA"; 

    /**
     * Attribute IDs (fixed width, dash padded) pair with display names; the code reads and writes
     * attribute values through the display-name constants.
     */
    public static final String ATTR_LATE_FA_ID = "EDILateFA---------------";
    public static final String ATTR_LATE_FA = "Late FA";

	public static final String ATTR_FACONTROLNUMBERID    = "EDIFAControlNumber------";
	public static final String ATTR_FACONTROLNUMBER      = "EDI FA Control Number";
	public static final String ATTR_ACKNOWLEDGMENTID     = "EDIAcknowledgment-------";
	public static final String ATTR_ACKNOWLEDGMENT       = "EDI Acknowledgment";	
	
	public static final String ATTR_BATCHID              = "EDIBatch----------------";
	public static final String ATTR_BATCH                = "EDI Batch";
	public static final String ATTR_PROCESSINGMODEID     = "EDIProcessingMode-------";
	public static final String ATTR_PROCESSINGMODE       = "EDI Processing Mode";
	
	public static final String ATTR_VERSIONID            = "EDIVersion--------------";
	public static final String ATTR_VERSION              = "EDI Version";
	public static final String ATTR_GROUPTYPEID          = "EDIGroupType------------";
	public static final String ATTR_GROUPTYPE            = "EDI Group Type";
	public static final String ATTR_OUTBOUNDFAID         = "EDIOutboundFA-----------";
	public static final String ATTR_OUTBOUNDFA           = "EDI Outbound FA";
	public static final String ATTR_STATUSID             = "EDIStatus---------------";
	public static final String ATTR_STATUS               = "EDI Status";

    public static final String ATTR_ENVELOPE_CONTROL_NUMBER_STATUS 		= "Envelope CtrlNum Status";
    /**
     * IDs built at class load from the display names with padToLen to the same 24-character width
     * as the literal IDs above, so renaming a display name also changes its ID.
     */
    public static final String ATTR_ENVELOPE_CONTROL_NUMBER_STATUS_ID 	= EDIConfig.padToLen(ATTR_ENVELOPE_CONTROL_NUMBER_STATUS, 24);
    public static final String ATTR_GROUP_CONTROL_NUMBER_STATUS 		= "Group CtrlNum Status";
    public static final String ATTR_GROUP_CONTROL_NUMBER_STATUS_ID 	= EDIConfig.padToLen(ATTR_GROUP_CONTROL_NUMBER_STATUS, 24);
    public static final String ATTR_TRANSACTION_CONTROL_NUMBER_STATUS 	= "Transaction CtrlNum Status";
    public static final String ATTR_TRANSACTION_CONTROL_NUMBER_STATUS_ID= EDIConfig.padToLen(ATTR_TRANSACTION_CONTROL_NUMBER_STATUS, 24);
    public static final String ATTR_FA_STATUS 							= "EDI FA Status";
    public static final String ATTR_FA_STATUS_ID 						= EDIConfig.padToLen(ATTR_FA_STATUS, 24);
    public static final String ATTR_SYNTAX_IDENTIFIER 					= "Syntax Identifier";
	public static final String SYNTAX_IDENTIFIER_PIPELINE_NAME = "SyntaxIdentifier";
    public static final String ATTR_SYNTAX_IDENTIFIER_ID 				= EDIConfig.padToLen(ATTR_SYNTAX_IDENTIFIER, 24);
    public static final String ATTR_DIRECTORY_VERSION_NUMBER 			= "Directory Version Number";
	public static final String DIRECTORY_VERSION_NUMBER_PIPELINE_NAME = "DirectoryVersionNumber";
    public static final String ATTR_DIRECTORY_VERSION_NUMBER_ID 		= EDIConfig.padToLen(ATTR_DIRECTORY_VERSION_NUMBER, 24);
    public static final String ATTR_SYNTAX_RELEASE_NUMBER 				= "Syntax Release Number";
	public static final String SYNTAX_RELEASE_NUMBER_PIPELINE_NAME = "SyntaxReleaseNumber";
    public static final String ATTR_SYNTAX_RELEASE_NUMBER_ID 			= EDIConfig.padToLen(ATTR_SYNTAX_RELEASE_NUMBER, 24);
	public static final String ATTR_EDI_TRANSPORT_MEDIA 	= "EDI Transport Media";
	public static final String ATTR_EDI_TRANSPORT_MEDIA_ID 	= EDIConfig.padToLen(ATTR_EDI_TRANSPORT_MEDIA, 24);
	public static final String ATTR_IGNORE_PRT_DOCUMENT 	= "Ignore PRT Document";
	public static final String ATTR_IGNORE_PRT_DOCUMENT_ID 	= EDIConfig.padToLen(ATTR_IGNORE_PRT_DOCUMENT, 24);
    public static final String TA1_STATUS 				= "TA1 Status";
    public static final String TA1_STATUS_ID 			= EDIConfig.padToLen(TA1_STATUS, 24);
    public static final String TA1_CODE 				= "TA1 Code";
    public static final String TA1_CODE_ID 				= EDIConfig.padToLen(TA1_CODE, 24);

	/**
	 * Pipeline key under which createPipeline passes the bizdoc's "Ignore PRT Document" attribute,
	 * and only when that attribute is set.
	 */
	public static final String IGNORE_PRT_DOCUMENT_PIPELINE_VAR = "prtIgnoreDocument";
	public static final String SYNTAX_VERSION_NUMBER_PIPELINE_NAME = "SyntaxVersionNumber";
	/**
	 * Values for the envelope, group and transaction control-number status attributes.
	 */
	public static final String CONTROL_NUMBER_STATUS_VALID            = "Valid";
	public static final String CONTROL_NUMBER_STATUS_DUPLICATE        = "Duplicate";
	public static final String CONTROL_NUMBER_STATUS_OUTOFSEQUENCE    = "Out Of Sequence";	
	public static final String CONTROL_NUMBER_STATUS_NOTVALIDATED     = "Not Validated";
	public static final String CONTROL_NUMBER_STATUS_NOTPRESENT       = "Not Present";
	
	/**
	 * Selects which identifier insertTrackingData insists on: group ID for FA_TYPE_GROUP, envelope
	 * ID for FA_TYPE_ENVELOPE, and neither for FA_TYPE_ACK rows written by updateTrackingData.
	 */
	public static final int FA_TYPE_ENVELOPE     = 1;
	public static final int FA_TYPE_GROUP        = 2;
	public static final int FA_TYPE_ACK          = 3;
	
	public static final String FA_STATUS         = "FAStatus";			
	/**
	 * Values written to the "EDI FA Status" attribute; setFAStatusAttribute only overwrites a
	 * value that is unset, "Not Acknowledged" or "Disabled", so every other value here is final
	 * once set.
	 */
	public static final String FA_STATUS_NOTACKED = "Not Acknowledged";
	public static final String FA_STATUS_DISABLED = "Disabled";
	public static final String FA_STATUS_DUPLICATE = "Duplicate";
	public static final String FA_STATUS_ACCEPTED = "Accepted";
	public static final String FA_STATUS_ACCEPTEDWITHERRORS = "Accepted w/Errors";
	public static final String FA_STATUS_PARTIALLY_ACCEPTED = "Accepted - Partial";
	public static final String FA_STATUS_REJECTED = "Rejected";
	public static final String FA_STATUS_INTERCHANGERECEIVED = "Interchange Received";
	public static final String FA_STATUS_DUPFA = "DUP_FA";
	public static final String FA_STATUS_FAERROR = "FA Error";
	public static final String FA_STATUS_MATCHED = "Matched";
	public static final String FA_STATUS_UNMATCHED = "Unmatched";
	/**
	 * processDocument values understood by FAProcessThisDocument; any other value makes it return
	 * false for documents with a status.
	 */
	public static final String FA_PROCESSDOCUMENT = "processDocument";
	public static final String FA_PROCESSDOCUMENT_ALL = "All";
	public static final String FA_PROCESSDOCUMENT_ONLYACCEPTED = "Only Accepted";
	public static final String FA_PROCESSDOCUMENT_NOTREJECTED = "Not Rejected";
	
	public static final String RESULT_ENVELOPE_DOCUMENTS = "envelopeDocuments";
	public static final String RESULT_GROUP_DOCUMENTS = "groupDocuments";
	public static final String RESULT_TRANSACTION_DOCUMENTS = "transactionDocuments";
	public static final String RESULT_TA1_DOCUMENTS = "ta1Documents";
	public static final String RESULT_DOCID = "docID";
	public static final String RESULT_DOCTYPEID = "docTypeID";		
	public static final String RESULT_DOCTYPENAME = "docTypeName";	
	
	public static final String EDI_STATUS_PROCESSED = "Processed";
	public static final String EDI_STATUS_OUT_OF_SEQUENCE_CONTROL = "Out of Sequence Control Number";
	public static final String EDI_STATUS_DUPLICATE_CONTROL = "Duplicate Control Number";
	public static final String EDI_STATUS_GENERATE_FA = "Generate FA - ";
	
	/**
	 * addFARelationship uses the FA, Duplicate_Doc and DUP_FA labels only when
	 * EDIUseNewRelationshipLabel is true; "Envelope - Group" and "Group - Transaction" are matched
	 * when it walks related documents.
	 */
	public static final String RELATIONSHIP_LABEL_ENVELOPE_GROUP = "Envelope - Group";
	public static final String RELATIONSHIP_LABEL_ENVELOPE_TRANSACTION = "Envelope - Transaction";
	public static final String RELATIONSHIP_LABEL_GROUP_TRANSACTION = "Group - Transaction";
	public static final String RELATIONSHIP_LABEL_TRASMISSION_FILE = "Transmission - File";
	public static final String RELATIONSHIP_LABEL_TRASMISSION_BATCH = "Transmission - Batch";
	public static final String RELATIONSHIP_LABEL_BATCH_FILE = "Batch - File";
	public static final String RELATIONSHIP_LABEL_ENVELOPE_FA = "Envelope - FA";
	public static final String RELATIONSHIP_LABEL_ENVELOPE_DUPLICATEDOC = "Envelope - Duplicate_Doc";
	public static final String RELATIONSHIP_LABEL_ENVELOPE_DUPFA = "Envelope - DUP_FA";
	public static final String RELATIONSHIP_LABEL_GROUP_FA = "Group - FA";
	public static final String RELATIONSHIP_LABEL_GROUP_DUPLICATEDOC = "Group - Duplicate_Doc";
	public static final String RELATIONSHIP_LABEL_GROUP_DUPFA = "Group - DUP_FA";
	public static final String RELATIONSHIP_LABEL_MULTIENV_ENV = "Multiple Envelope - Envelope";
	
	public static final String ENVELOPE_BIZDOC_SUBTYPEID = "1";
	public static final String GROUP_BIZDOC_SUBTYPEID = "2";
	public static final String TRABSACTIONS_BIZDOC_SUBTYPEID ="3";
	public static final String TA1_BIZDOC_SUBTYPEID = "4";

	public static boolean duringStartup = false;

	/**
	 * Returns true if the system property EDIUseNewRelationshipLabel is set to "true".
	 */
	public static boolean useNewRelationshipLabel() {
		// An absent property yields null, which equalsIgnoreCase treats as not equal, so the
		// default is false; "TRUE" also counts.
		String tmp = System.getProperty("EDIUseNewRelationshipLabel");
		return "true".equalsIgnoreCase(tmp);
	}

	// For reporting errors in activity logs.
	public static void addErrorToActivityLog(String shortMsg, String fullMsg, String relatedDocId) {
		// Entry type 0 is the error level; the warning and message wrappers pass 1 and 2, and
		// addToAcitivityLog maps any value above 2 to -1.
		addToActivityLog(0, shortMsg, fullMsg, relatedDocId);
	}

	public static void addMessageToActivityLog(String shortMsg, String fullMsg, String relatedDocId) {
		addToActivityLog(2, shortMsg, fullMsg, relatedDocId);
	}

	public static void addWarningToActivityLog(String shortMsg, String fullMsg, String relatedDocId) {
		addToActivityLog(1, shortMsg, fullMsg, relatedDocId);
	}

	public static void addToActivityLog(int entryType, String shortMsg, String fullMsg)
	{
		// Uses the fixed entry class "EDI for TN" and no related document.
		addToAcitivityLog(entryType, "EDI for TN", shortMsg, fullMsg, null);
	}

	public static void addToActivityLog(int entryType, String shortMsg, String fullMsg, String relatedDocId)
	{
		addToAcitivityLog(entryType, "EDI for TN", shortMsg, fullMsg, relatedDocId);
	}
	
	public static void addToAcitivityLog(int entryType, String entryClass,
			String shortMsg, String fullMsg)
	{
		addToAcitivityLog(entryType, entryClass, shortMsg, fullMsg, null);
	}

	public static void addToAcitivityLog(int entryType, String entryClass,
			String shortMsg, String fullMsg, String relatedDocId) 
	{
		// Types above 2 collapse to -1 while negatives pass unchanged: 5 becomes -1, -3 stays -3.
		int et = (entryType > 2) ? -1 : entryType;

		// A null or all-blank class would leave the entry unclassified, so it becomes "General".
		if (entryClass == null || entryClass.trim().length() == 0)
			entryClass = "General";

		ActivityLogEntry entry = new ActivityLogEntry(et, entryClass, shortMsg, fullMsg);
		if (relatedDocId != null)
			entry.setRelatedDocId(relatedDocId);
		// Written straight to the database log, unlike addError and its siblings, which attach the
		// entry to a bizdoc when they have one.
		SystemLog2.dbLog(entry);
	}
	
	public static void addError(BizDocEnvelope env, String shortmsg, String fullmsg)
	{
		// With an envelope the entry joins that document's error set and is not logged here; only
		// with a null envelope is it written to the database log at once.
		ActivityLogEntry entry = new ActivityLogEntry(0, "EDI for TN", shortmsg, fullmsg);
		if (env != null)
			env.getErrorSet().addError(entry);
		else
			SystemLog2.dbLog(entry);
	}
	
	public static void addWarning(BizDocEnvelope env, String shortmsg, String fullmsg)
	{
		// Same routing as addError, at warning level 1.
		ActivityLogEntry entry = new ActivityLogEntry(1, "EDI for TN", shortmsg, fullmsg);
		if (env != null)
			env.getErrorSet().addError(entry);
		else
			SystemLog2.dbLog(entry);
	}
	
	public static void addMessage(BizDocEnvelope env, String shortmsg, String fullmsg)
	{
		// Same routing as addError, at message level 2.
		ActivityLogEntry entry = new ActivityLogEntry(2, "EDI for TN", shortmsg, fullmsg);
		if (env != null)
			env.getErrorSet().addError(entry);
		else
			SystemLog2.dbLog(entry);
	}
	
	public static void addProcessingMessage(BizDocEnvelope env, String shortmsg, String fullmsg)
	{
		// Same as addMessage except for the entry class "Processing".
		ActivityLogEntry entry = new ActivityLogEntry(2, "Processing", shortmsg, fullmsg);
		if (env != null)
			env.getErrorSet().addError(entry);
		else
			SystemLog2.dbLog(entry);
	}
	
	// Formats a message from the resource bundle with the given arguments
	public static String formatMessage(String resource, String ... args) {
		// An unknown key throws MissingResourceException; the cast spreads the varargs as separate
		// format arguments, and placeholders with no matching argument stay in the text as
		// written, e.g. "{1}".
		String pattern = resources.getString(resource);
		return MessageFormat.format(pattern, (Object[])args);
 	}
	
	// returns given field's value from the IData, UserTPA takes precedence over
	// the defaultTPA.
	public static String getTPAValue(IData defaultTPAData, IData userTPAData, String path) {
		// The partner-specific agreement wins; a null there (no agreement or no such key) falls
		// back to the default agreement, e.g. "GSRouting/routingMode". A non-String value at the
		// path throws ClassCastException.
		Object o = getIDataValuebyPath(userTPAData, path);
		if (o != null)
			return (String) o;
		o = getIDataValuebyPath(defaultTPAData, path);
		return (String) o;
	}
	
	// unsets an IData value based on path e.g "GSRouting/defaultReceiverID"
	public static void removeIDataValuebyPath(IData data, String path) {
		// Null data or a blank path is a silent no-op.
		if (data == null || path == null || path.trim().length() == 0)
			return;
		// Splits at the first slash only and recurses on the rest: "a/b/c" removes "b/c" inside
		// the IData stored under "a".
		int index = path.indexOf("/");
		if (index != -1) {
			String parentPath = path.substring(0, index);
			// A trailing slash ("a/") removes key "a" itself rather than anything inside it.
			if (index + 1 >= path.length()) {
				ValuesEmulator.remove(data, parentPath);
				return;
			}
			String childPath = path.substring(index + 1);
			// A missing parent gives null, which the recursive call's null check turns into a
			// no-op; a parent that is not IData throws ClassCastException.
			IData subData = (IData) ValuesEmulator.get(data, parentPath);
			removeIDataValuebyPath(subData, childPath);
		} else {
			ValuesEmulator.remove(data, path);
		}
	}
	
	// returns an IData value based on the path e.g "GSRouting/defaultReceiverID"
	// where level delimiter is "/"
	public static Object getIDataValuebyPath(IData data, String path) {
		// Returns null for null data, a blank path, or any missing level along the path.
		if (data == null || path == null || path.trim().length() == 0)
			return null;
		int index = path.indexOf("/");
		if (index != -1) {
			String parentPath = path.substring(0, index);
			// A trailing slash returns the parent value itself, so "GSRouting/" yields the whole
			// GSRouting IData.
			if (index + 1 >= path.length()) {
				return ValuesEmulator.get(data, parentPath);
			}
			String childPath = path.substring(index + 1);
			// A missing intermediate level yields null here, and the recursive call then returns
			// null.
			IData subData = (IData) ValuesEmulator.get(data, parentPath);
			return getIDataValuebyPath(subData, childPath);
		} else {
			return ValuesEmulator.get(data, path);
		}
	}
	
	// sets an IData value based on the path e.g "GSRouting/defaultReceiverID" to
	// the given "value" object where level delimiter is "/"
	public static void setIDataValuebyPath(IData data, String path, Object value) {
		// Creates missing intermediate levels as it descends, so setting "GSRouting/routingMode"
		// on an empty IData first adds an empty GSRouting IData.
		if (path == null || path.trim().length() == 0)
			return;
		if (data == null)
			data = IDataFactory.create();
		int index = path.indexOf('/');
		if (index >= 0) {
			String parentPath = path.substring(0, index);
			// A trailing slash stores the value under the parent key itself.
			if (index + 1 >= path.length()) {
				ValuesEmulator.put(data, parentPath, value);
				return;
			}
			String childPath = path.substring(index + 1);
			Object o = ValuesEmulator.get(data, parentPath);
			// Only a String at an intermediate level stops the walk; any other non-IData value
			// there throws ClassCastException at the cast below.
			if (o == null) {
				o = IDataFactory.create();
				ValuesEmulator.put(data, parentPath, o);
			} else if (o instanceof String)
				return; // Something wrong, return
			setIDataValuebyPath((IData) o, childPath, value);
		} else {
			ValuesEmulator.put(data, path, value);
		}
	}

	static void insertTrackingData(int type, BizDocEnvelope bizdoc, String docTypeID, String envelopeId, String groupId, String transSetId,
			String groupType, String groupVersion, int faStatus) {
		// Takes sender, receiver and internal ID from the bizdoc, so bizdoc must not be null on
		// this path.
		insertTrackingData(type, bizdoc.getSenderId(), bizdoc.getReceiverId(), bizdoc.getInternalId(), bizdoc, docTypeID, envelopeId, groupId, transSetId,
				groupType, groupVersion, faStatus);
	}
	
	static void insertTrackingData(int type, String senderId, String receiverId, String internalId, BizDocEnvelope bizdoc, 
							String docTypeID, String envelopeId, String groupId, String transSetId, String groupType, String groupVersion, int faStatus) {
		// Checks run in order sender, receiver, then the identifier required by type; the first
		// failure adds a warning (to the bizdoc, or to the log when it is null) and returns before
		// any database access.
		if (senderId == null || senderId.length() == 0 || UNKNOWN.equals(senderId)) {
			addWarning(bizdoc, formatMessage("816"), formatMessage("840", "Sender Id"));
			return;
		} 
		else if (receiverId == null || receiverId.length() == 0 || UNKNOWN.equals(receiverId)) {
			addWarning(bizdoc, formatMessage("816"), formatMessage("840", "Receiver Id"));
			return;
		}
		if (type == FA_TYPE_GROUP) {
			if (groupId == null || groupId.length() == 0) {
				addWarning(bizdoc, formatMessage("816"), formatMessage("840", "Group Id"));
				return;
			}
		} 
		else if (type == FA_TYPE_ENVELOPE) {
			if (envelopeId == null || envelopeId.length() == 0) {
				addWarning(bizdoc, formatMessage("816"), formatMessage("840", "Envelope Id"));
				return;
			}
		}
		// A dummy ID starting with "EDI_" stands in when there is neither an ID nor a bizdoc;
		// setFAStatusAttribute and addFARelationship recognise that prefix as having no bizdoc.
		if (internalId == null && bizdoc == null) {
			internalId = getDummyInternalID();
		}
		FADBops fadb = FADBops.getInstance();
		try {
			// Runs before the insert, so the new row is never among the matches; older rows with
			// the same keys that are still NONE or DISABLED become DUPLICATE without an FA
			// timestamp, and their bizdocs get "Duplicate".
			if (updateExistingFAs()) {
				DocQueryResults[] matches = fadb.queryDocIds(senderId, receiverId, envelopeId, groupId, transSetId, groupType, groupVersion, false);
				for (int i=0; matches != null && i<matches.length; i++) {
					int oldStatus = matches[i].getFaStatus();
					// Entries still waiting for an FA (or with FA disabled) become duplicates
					if (oldStatus == FADBConst.NONE || oldStatus == FADBConst.DISABLED) {
						updateTrackingStatus(bizdoc, matches[i].getDocId(), null, FADBConst.DUPLICATE, false);
						setFAStatusAttribute(null, matches[i].getDocId(), FA_STATUS_DUPLICATE);
					}
				}
			}
			// A second call for the same internal ID leaves the existing row and adds a different
			// message instead of inserting.
			if (fadb.docIDexists(internalId) == false) {
				// The row's timestamp is the bizdoc's own, or the current time when called without
				// a bizdoc, as trackEDI does.
				fadb.insertDoc(internalId, docTypeID, senderId, receiverId, envelopeId, groupId, transSetId, groupType, groupVersion, faStatus, (bizdoc == null ? new Date(System.currentTimeMillis()) : bizdoc.getTimestamp()));
				EDIDocTypeCommon.addMessage(bizdoc, formatMessage("820"), null);
			}
			else
				EDIDocTypeCommon.addMessage(bizdoc, formatMessage("821"), null);
			
			// When a message has been stored in tpaUsedMap under this internal ID, it is logged as
			// a Processing entry related to the document; entries are not removed here, so each
			// later call for the same ID logs it again.
			if (tpaUsedMap.containsKey(internalId))
			{
				String msg = (String) tpaUsedMap.get(internalId);
				ActivityLogEntry entry = new ActivityLogEntry(2, "Processing", msg, msg);
				entry.setRelatedDocId(internalId);
				SystemLog2.dbLog(entry);
			}
		}
		catch (SQLException e) {
			// SQL failures are recorded as errors and not rethrown, so tracking never aborts the
			// caller.
			addError(bizdoc, formatMessage("818"), e.getMessage());
		}
	}

	public static IData getDefaultTPAData() throws Exception {
		// Both sides are the wildcard, so getTPAData accepts this agreement even when its status
		// is "disabled".
		return getTPAData(UNKNOWN , UNKNOWN);
	}
	
	@Deprecated
	public static IData getTPAData(String senderID, String receiverID) throws Exception {
		
		if (senderID == null)
			senderID = UNKNOWN;
		if (receiverID == null)
			receiverID = UNKNOWN;
		
		// Disabled agreements count only for the default lookup; for any real partner a disabled
		// agreement is skipped like a missing one.
		boolean useDisabled = UNKNOWN.equals(senderID) && UNKNOWN.equals(receiverID);
		
		// Tries exact pair, then sender with wildcard receiver, then wildcard sender with
		// receiver, then the default. Example: no S/R agreement but an enabled S/wildcard one
		// returns that agreement's data; a disabled S/R agreement also falls through to it.
		TPA  tpa = TPAStore.current().getTPA(senderID, receiverID, TPA_AGREEMENT_ID);
		if (tpa == null || (!useDisabled && "disabled".equals(tpa.getStatus())))
		{
			tpa = TPAStore.current().getTPA(senderID, UNKNOWN, TPA_AGREEMENT_ID);
			if (tpa == null || (!useDisabled && "disabled".equals(tpa.getStatus())))
			{
				tpa = TPAStore.current().getTPA(UNKNOWN, receiverID, TPA_AGREEMENT_ID);
				if (tpa == null || (!useDisabled && "disabled".equals(tpa.getStatus())))
				{
					tpa = TPAStore.current().getTPA(UNKNOWN, UNKNOWN, TPA_AGREEMENT_ID);
					if (tpa == null || (!useDisabled && "disabled".equals(tpa.getStatus())))
					{
						return null;
					}
				}
			}
		}
		
		return tpa.getTPAData();
	}
	
	
    public static IData getTPAData(String senderID, String receiverID, Map<String,String> attrMap) throws Exception 
    {   
        if(senderID == null)
            senderID = UNKNOWN;
        if(receiverID == null)
            receiverID = UNKNOWN;    
        boolean useDisabled = UNKNOWN.equals(senderID) && UNKNOWN.equals(receiverID);   
        // The local class captures useDisabled and sets the display names from the IDs before
        // returning data, so the names copied into attrMap below are filled in.
        class tpAdata
        {
                                        
            public IData getTPAdata(TPA  tpa) throws Exception
            {
                        
                if(tpa == null || ((!useDisabled && "disabled".equals(tpa.getStatus()))))
                {
                   return null;
                }
                else 
                {                                       
                   tpa.setSenderDisplayNameFromID(tpa.getSenderID());
                   tpa.setReceiverDisplayNameFromID(tpa.getReceiverID());
                   return tpa.getTPAData();
                }
            }
        }
        
        tpAdata tpaInfo = new tpAdata();
        TPA tpa = TPAStore.current().getTPA(senderID, receiverID, TPA_AGREEMENT_ID);
        IData tpaData = tpaInfo.getTPAdata(tpa);        
        // Later fallbacks run only after the exact pair fails, in the same order as the deprecated
        // overload; tpa ends up as the agreement that produced tpaData.
        if(tpaData == null)
        {
           tpa = TPAStore.current().getTPA(senderID, UNKNOWN, TPA_AGREEMENT_ID);
           tpaData = tpaInfo.getTPAdata(tpa);           
        	if(tpaData == null)
        	{
               tpa = TPAStore.current().getTPA(UNKNOWN, receiverID, TPA_AGREEMENT_ID);                   
               tpaData = tpaInfo.getTPAdata(tpa);            
        	}
        	
        	if(tpaData == null)
        	{
               tpa = TPAStore.current().getTPA(UNKNOWN, UNKNOWN, TPA_AGREEMENT_ID);
               tpaData = tpaInfo.getTPAdata(tpa);            
        	}
        	if(tpaData == null)
        		return null;                
       }
        // Records display names and agreement ID of the agreement that matched, which may be a
        // wildcard fallback rather than the exact pair.
        if(attrMap == null)
            attrMap = new HashMap<>();
        attrMap.put("Sender",tpa.getSenderDisplayName());
        attrMap.put("Receiver", tpa.getReceiverDisplayName());
        attrMap.put("TPAId",tpa.getAgreementID());
        return tpaData;
    }
	
	/**
	 * With ignoreFAStatusUpdate true, envelope and group tracking rows are still inserted but
	 * trackTransactions is skipped, so no incoming FA is reconciled.
	 */
	public static void trackEDI(IData[] env, boolean ignoreFAStatusUpdate) throws Exception {
		trackEDI(env, null, null, ignoreFAStatusUpdate);
	}

	public static void trackEDI(IData[] env) throws Exception {
		trackEDI(env, null, null);
	}
	
	public static void trackEDI(IData[] env, BizDocEnvelope bde, BizDocEnvelope originalDocEnv) throws Exception {
		trackEDI(env, bde, originalDocEnv, false);
	}
	
	/**
	 * For each envelope: resolve envelope configuration and agreement settings, insert an
	 * EDIFACT-family envelope row, insert X12-family group rows and reconcile FA transactions
	 * inside groups, then reconcile transactions held directly under the envelope.
	 */
	public static void trackEDI(IData[] env, BizDocEnvelope bde, BizDocEnvelope originalDocEnv, boolean ignoreFAStatusUpdate) throws Exception {

		if (env == null)
			return;

		for (int i=0; i < env.length; i++) {
			
			// The qualifier and identifier pairs drive the envelope configuration lookup; SenderID
			// and ReceiverID are the partner IDs used for agreement lookup and envelope rows.
			String sid = ValuesEmulator.getString(env[i], "SenderIdentifier" );
			String sq = ValuesEmulator.getString(env[i], "SenderQualifier" );
			String rid = ValuesEmulator.getString(env[i], "ReceiverIdentifier" );
			String rq = ValuesEmulator.getString(env[i], "ReceiverQualifier" );
			String sdr = ValuesEmulator.getString(env[i], "SenderID" );
			String rvr = ValuesEmulator.getString(env[i], "ReceiverID" );
			String envID = ValuesEmulator.getString(env[i], "EnvelopeID" );
			String standard = ValuesEmulator.getString(env[i], "standard" );
			String version = ValuesEmulator.getString(env[i], "version" );
			String testIndicator = ValuesEmulator.getString(env[i], "testIndicator" );
			String groupType = ValuesEmulator.getString(env[i], "GroupType" );
			int prodMode;
			
			// Only the first character counts and a missing indicator counts as 'T'; e.g. "P"
			// gives 1003 and "X" gives 1005, and the mode selects which envelope configuration
			// getEnvInfo returns.
			char ti = (testIndicator != null) ? testIndicator.charAt(0) : 'T';
			if (ti == 'T' || ti == '1' || ti == '2' || ti == '3' || ti == '4') {
				prodMode = 1004; // test mode
			}
			else if (ti == 'P' || ti == '0') {
				prodMode = 1003; // production mode
			}
			else {
				prodMode = 1005; // unknown mode
			}
			
			// Receiver-direction configuration is tried first and sender-direction only when it
			// finds nothing.
			IData envInfo = null;
			
			// Lookup for the Envelope Configuration in both Receiver and Sender Mode
			if ((envInfo = EDIDocTypeCommon.getEnvInfo(sq, sid, rq, rid, prodMode, 'R')) == null) {
				envInfo = EDIDocTypeCommon.getEnvInfo(sq, sid, rq, rid, prodMode, 'S');
			}
			
			// These defaults survive only when there is no envelope configuration and a partner ID
			// is unknown; then faRec stays "true", sdr is not cleared, and the group loop reuses
			// the envelope-level IDs.
			String rMode = "GSONLY";
			String squal = null;
			String rqual = null;
			String faRec = "true";
			
			String sdrPrefix = "";
			String rvrPrefix = "";
			
			IData defTPA = null;
			IData userTPA = null;
			
			try {
				// A missing default agreement is tolerated; getTPAValue then reads only the
				// partner agreement.
				defTPA = getDefaultTPAData();
			} catch (Exception e) {
				// ignore
			}
			String splitOption = null;
			String defaultSplOption = null;
			if (defTPA != null) {
				defaultSplOption = ValuesEmulator.getString(defTPA, "splitOption");
			}
			//If defaultSplOption is null then set default as Transaction
			if (defaultSplOption == null)
				defaultSplOption = "Transaction";
			
			if (envInfo == null) {
				
				if (sdr == null)
					sdr = UNKNOWN;
					
				if (rvr == null)
					rvr = UNKNOWN;
			
				// Agreement-driven routing applies only when both partner IDs are known; clearing
				// sdr tells the group loop to derive sender and receiver per group.
				if (!sdr.equals(UNKNOWN) && !rvr.equals(UNKNOWN)) {
					try {
						userTPA = getTPAData(sdr, rvr);
					} catch (Exception e) {
						// ignore, userTPA is not found
					}
					faRec = EDIDocTypeCommon.getTPAValue(defTPA, userTPA, "FAReconciliation");
					// GSONLY takes GS qualifiers from the agreement; "GS&ISA" uses qualifier "ZZ"
					// and prefixes group IDs with the envelope qualifier and ID, e.g. sq "01", sid
					// "SND" gives prefix "01:SND:".
					rMode = EDIDocTypeCommon.getTPAValue(defTPA, userTPA, "GSRouting/routingMode");
					if (rMode != null && rMode.equalsIgnoreCase("GSONLY")) {
						squal = EDIDocTypeCommon.getTPAValue(defTPA, userTPA, "GSRouting/senderQualifier");
						rqual = EDIDocTypeCommon.getTPAValue(defTPA, userTPA, "GSRouting/receiverQualifier");
						sdr = null;
					}
					else if (rMode != null && rMode.equalsIgnoreCase("GS&ISA")) {
						sdrPrefix = sq.trim() + ":" + sid.trim() + ":";
						squal = "ZZ";
						rvrPrefix = rq.trim() + ":" + rid.trim() + ":";
						rqual = "ZZ";
						sdr = null;
					}					
				}
			} else {
				// With envelope configuration only FAReconciliation comes from the agreement, and
				// only from the default one; the GS qualifiers come from the configuration's
				// INBOUND section.
				faRec = EDIDocTypeCommon.getTPAValue(defTPA, null, "FAReconciliation");
				squal = (String) EDIDocTypeCommon.getIDataValuebyPath(envInfo, "INBOUND/GSSenderQual");
				rqual = (String) EDIDocTypeCommon.getIDataValuebyPath(envInfo, "INBOUND/GSReceiverQual");
				sdr = null;
			}

			// An empty IData replaces a missing partner agreement so the split-option lookup below
			// reads from a real map.
			if (userTPA == null)
				userTPA = IDataFactory.create();
			
			// Split option precedence: partner agreement, then default agreement, then
			// "Transaction".
			splitOption = (String) ValuesEmulator.get(userTPA, "splitOption");
			if (splitOption == null || splitOption.trim().length() == 0) {
				splitOption = defaultSplOption;
			}
			
			// Only the exact string "true" enables reconciliation here; reconciling against an
			// original document forces it on regardless.
			boolean FAReconciliation = "true".equals(faRec);
			if (originalDocEnv != null)
				FAReconciliation = true;

			// Rows start as NONE (awaiting an FA) or DISABLED; updateTrackingData still matches
			// DISABLED rows later.
			int faStatus = (FAReconciliation? FADBConst.NONE : FADBConst.DISABLED);

			// Reverse routing is on unless an agreement sets useReverseRoute to exactly "false".
			boolean useReverseRoute = !("false".equals(EDIDocTypeCommon.getTPAValue(defTPA, userTPA, "useReverseRoute")));
			
			// Insert the Envelope Tracking Data
			if (("EANCOM".equalsIgnoreCase(standard) || "UNEDIFACT".equalsIgnoreCase(standard) || "ODETTE".equalsIgnoreCase(standard)) &&
					EDIDocTypeCommon.isFATrackingData(env[i])) {
				// Envelope rows exist only for EANCOM, UNEDIFACT and ODETTE, and only when
				// isFATrackingData finds content other than CONTRL, so an interchange of CONTRL
				// messages alone gets no row. The null bizdoc sends warnings to the system log.
				String internalID = (bde == null) ? EDIDocTypeCommon.getDummyInternalID() : bde.getInternalId();
				EDIDocTypeCommon.insertTrackingData(EDIDocTypeCommon.FA_TYPE_ENVELOPE, sdr, rvr, internalID, null, // = DocumentID 
						EDIDocTypeCommon.getTNDocTypeID(standard + " Envelope"), envID, null, null, 
						groupType, version, faStatus);
			}
			// Done with the envelope tracking data
			
			// Insert the Group and Transactions Tracking Data
			if ("Interchange".equalsIgnoreCase(splitOption) && FAReconciliation)
				splitOption = "Group";
			
			// Group handling: an Interchange split with reconciliation was turned into "Group"
			// just above, so groups are still tracked and their FAs reconciled.
			IData[] gs = (IData[]) ValuesEmulator.get(env[i], "group");
			// Start from the envelope-level IDs; when sdr was cleared each group overwrites them,
			// and the last group's values carry into the envelope-level transaction step.
			String gsSdr = sdr;
			String gsRvr = rvr;
			if (gs != null) {
				for (int j=0; j < gs.length; j++) {
					String gVersion = (String) ValuesEmulator.get(gs[j], "version");
					String grpID = (String) ValuesEmulator.get(gs[j], "GroupID" );
					String grpType = (String) ValuesEmulator.get(gs[j], "GroupType" );
					if (sdr == null) {
						// Sender & Receiver Information should be obtained on the group level from delimiter information
						String gsSID = (String) ValuesEmulator.get(gs[j], "SenderID" );
						String gsRID = (String) ValuesEmulator.get(gs[j], "ReceiverID" );
						
						// A missing qualifier, or one starting with '*', falls back to the
						// envelope's own qualifier; the fallback is kept for later groups.
						if (squal == null || squal.length() == 0 || squal.charAt(0) == '*')
							squal = sq;
						if (rqual == null || rqual.length() == 0 || rqual.charAt(0) == '*')
							rqual = rq;
						
						gsSdr = EDIdata.getTNID(squal, sdrPrefix + gsSID);
						gsRvr = EDIdata.getTNID(rqual, rvrPrefix + gsRID);
					}

					// Groups are processed under Group or Transaction split, and FA or CONTRL
					// groups always; under Interchange split without reconciliation ordinary
					// groups are skipped.
					if ("Group".equalsIgnoreCase(splitOption) 
							|| "Transaction".equalsIgnoreCase(splitOption)
							|| "FA".equals(grpType) || "CONTRL".equals(grpType)) {
						
						// Group rows are written for X12, UCS and VICS only, and never for FA
						// groups themselves; the status matches faStatus above.
						if (("X12".equalsIgnoreCase(standard) ||
								"UCS".equalsIgnoreCase(standard) ||
								"VICS".equalsIgnoreCase(standard)) && !"FA".equals(grpType)) {
							String internalID = (bde == null) ? EDIDocTypeCommon.getDummyInternalID() : bde.getInternalId();
							EDIDocTypeCommon.insertTrackingData(EDIDocTypeCommon.FA_TYPE_GROUP, gsSdr, gsRvr, internalID, null, // = DocumentID 
									EDIDocTypeCommon.getTNDocTypeID(standard + " Group"), envID, grpID, null, 
									grpType, gVersion, FAReconciliation ? FADBConst.NONE : FADBConst.DISABLED);
						}
						// Transactions inside a group are reconciled with the group's version, not
						// the envelope's.
						TransactionInfoSet set = (TransactionInfoSet) ValuesEmulator.get(gs[j], "transaction");
						if(!ignoreFAStatusUpdate) {
							trackTransactions(standard, gVersion, splitOption,gsSdr, gsRvr, set, bde, originalDocEnv, FAReconciliation);
						}
					}
				}
			}
			// Transactions held directly under the envelope, with no group level, are reconciled
			// with the envelope's version and reverse-route IDs.
			TransactionInfoSet set = (TransactionInfoSet) ValuesEmulator.get(env[i], "transaction");
			if (set != null) {
				// With envelope configuration, the configured GS qualifiers pair with the
				// reverse-route IDs; without it the envelope qualifiers pair with either
				// reverse-route or envelope IDs, depending on useReverseRoute.
				if (envInfo != null) {
					
					// Set the Values for the Sender and Receiver Information from Reverse Route
					String GSID = ValuesEmulator.getString(env[i], "ReverseRouteSID");
					String GRID = ValuesEmulator.getString(env[i], "ReverseRouteRID");
					
					gsSdr = EDIdata.getTNID(squal, GSID);
					gsRvr = EDIdata.getTNID(rqual, GRID);
				} else {
					String GSID;String GRID;
					
					// If Envelope Routine configuration fails to find the configuration, then use the reverse route
					// or the Receiver who actually sent the functional acknowledgment as per the sender receiver Information
					if (useReverseRoute){
						GSID = ValuesEmulator.getString(env[i], "ReverseRouteSID");
						GRID = ValuesEmulator.getString(env[i], "ReverseRouteRID");
					}
					else {
						GSID=sid; 
						GRID=rid;
					}
					
					gsSdr = EDIdata.getTNID(sq, GSID);
					gsRvr = EDIdata.getTNID(rq, GRID);
				}

				if(!ignoreFAStatusUpdate) {
					trackTransactions(standard, version, splitOption, gsSdr, gsRvr, set, bde, originalDocEnv, FAReconciliation);
				}
			}
		}
	}
	
	private static void trackTransactions(String standard, String version, String splitOption, String sid, String rid, TransactionInfoSet set, BizDocEnvelope bde, BizDocEnvelope originalDocEnv, boolean FAReconciliation) throws Exception {
		
		if (set != null) {
			// The set is a cursor over transactions, so it is rewound before reading and its
			// stream closed afterwards.
			set.restartNextTransactionInfo();
			int totalInfo = set.getInfoSize();
			for (int l=0; l<totalInfo; l++) {
				TransactionInfo info = null;
				try {
					// A read failure closes the stream and rethrows as a plain Exception carrying
					// only the original's toString text.
					info = set.getNextTransactionInfo();
				}			
				catch (Exception e) {
					set.closeInputStream();
					throw new Exception(e.toString());
				}

				String type = info.type;
				// Only FA transactions (997 for X12-family, CONTRL otherwise) lead to
				// reconciliation; other transactions pass through without effect even under
				// Transaction split.
				if ("Transaction".equalsIgnoreCase(splitOption) || isFATransaction(standard, type)) {
					
					String docID = info.DocumentID;
					String FACN = info.FGControlNumber;
					String thisEnvelopeID = info.EnvelopeID;
					String thisGroupId = info.GroupID;
					String FAAckStatus = info.FGAckStatus;
					String FAGroupType = info.FGGroupType;

					if (isFATransaction(standard, type)) {
						
						// The FA's own bizdoc ID, or a dummy "EDI_" ID when trackEDI runs without
						// one.
						String internalID = (bde == null) ? EDIDocTypeCommon.getDummyInternalID() : bde.getInternalId();

						if ("EANCOM".equalsIgnoreCase(standard) || "UNEDIFACT".equalsIgnoreCase(standard) || "ODETTE".equalsIgnoreCase(standard)) {
							// For EDIFACT-family standards only the first transaction of the set
							// is reconciled, against the envelope; the control number is passed in
							// the envelope-ID position.
							boolean FirstTransaction = (l == 0);
							if (FirstTransaction) {
								// The document type name is built from standard, version and type,
								// e.g. "UNEDIFACT D96A CONTRL".
								updateTrackingData(false, sid, rid, internalID, bde, FACN, null, docID, type, version, 
										getFAAckStatus(FAAckStatus, false), thisGroupId, thisEnvelopeID, 
										getTNDocTypeID(standard + " " + version + " " + type), originalDocEnv, FAReconciliation, null);
							}
						}
						else {
							// X12-family FAs pass the control number as the group ID, plus the
							// acknowledged group type, which updateTrackingData requires for its
							// query.
							updateTrackingData(true, sid, rid, internalID, bde, null, FACN, docID, type, version, 
									getFAAckStatus(FAAckStatus, true), thisGroupId, thisEnvelopeID, 
									getTNDocTypeID(standard + " " + version + " " + type), originalDocEnv, FAReconciliation, FAGroupType);
						}
					}
				}
			}
			set.closeInputStream();
		}
	}
	
	public static void main(String[] args) {
		IData d = IDataFactory.create(new Object[][]{{"a", "value"}});
		IData d1 = IDataFactory.create(new Object[][]{{"root", d}});
		String query = "/root/a";
		WmPathItem[] path = WmPathInfo.parsePath(query);
		String result = (String) IDataWmPathProcessor.getNode(d1, path);
		formatMessage("26", "one", "two");
		formatMessage("14");
	}
	
	/**
	 * X12, UCS and VICS acknowledge with "997"; any other standard, including null, uses "CONTRL".
	 * E.g. X12 with "CONTRL" is false.
	 */
	public static boolean isFATransaction(String standard, String type) {
		if ("X12".equalsIgnoreCase(standard) || "UCS".equalsIgnoreCase(standard) || "VICS".equalsIgnoreCase(standard))
			return "997".equals(type);
		else
			return "CONTRL".equals(type);
	}
	
	public static boolean isFATrackingData(IData envelope) {
		// True as soon as any group has a type other than CONTRL, including a missing type; when
		// every group is CONTRL the transaction set decides.
		IData[] groups = (IData[]) ValuesEmulator.get(envelope, "group");
		if (groups != null) {
			for (int j=0; j<groups.length; j++) {
				String type = ValuesEmulator.getString(groups[j], "GroupType");
				if (!"CONTRL".equals(type)) { // 'CONTRL' is not required to MAP as 'FA'
					return true; // Need 'FA' tracking for Envelope
				}
			}
		}
		TransactionInfoSet set = (TransactionInfoSet) ValuesEmulator.get(envelope, "transaction");

		if (set != null) {
			boolean found = false;
			set.restartNextTransactionInfo();
			// The loop consumes the shared cursor and closes its stream, so later readers must
			// restart it, as trackTransactions does; a read failure gives false.
			for (int i=0; !found && i<set.getInfoSize(); i++) {
				TransactionInfo info = null;
				try {
					info = set.getNextTransactionInfo();
				}
				catch (Exception e) {
					set.closeInputStream();
					return false;
				}
				found = !"CONTRL".equals(info.type); // 'CONTRL' is not required to MAP as 'FA'
			}
			set.closeInputStream();
			return found;
		}
		return false;
	}
	
	public static void updateTrackingData(boolean isX12, BizDocEnvelope bizdoc, String envelopeId, String groupId, 
			String transSetId, String groupType, String version, int AckStatus, String thisGroupId, String thisEnvelopeID, String docTypeID, boolean FAReconciliation, String FAGroupType) {
		// Takes sender, receiver and internal ID from the bizdoc, which must not be null, and
		// passes no original envelope.
		updateTrackingData(isX12, bizdoc.getSenderId(), bizdoc.getReceiverId(), bizdoc.getInternalId(), bizdoc, envelopeId, groupId, transSetId, groupType, version, AckStatus, thisGroupId, thisEnvelopeID, docTypeID, null, FAReconciliation, FAGroupType);
	}
	
	public static void updateTrackingData(boolean isX12, String senderId, String receiverId, String internalId, BizDocEnvelope bizdoc, String envelopeId, String groupId, 
			String transSetId, String groupType, String version, int AckStatus, String thisGroupId, String thisEnvelopeID, String docTypeID, BizDocEnvelope originalDocEnv, boolean FAReconciliation, String FAGroupType) {

		// Checks in order: sender, receiver, then for X12-family group ID, version and FA group
		// type, otherwise envelope ID; the first failure warns and returns before any query.
		if (senderId == null || senderId.length() == 0 || UNKNOWN.equals(senderId)) {
			addWarning(bizdoc, formatMessage("122"), formatMessage("840", "Sender Id"));
			return;
		} 
		else if (receiverId == null || receiverId.length() == 0 || UNKNOWN.equals(receiverId)) {
			addWarning(bizdoc, formatMessage("122"), formatMessage("840", "Receiver Id"));
			return;
		}
		else if (isX12 && (groupId == null || groupId.length() == 0)) {
			addWarning(bizdoc, formatMessage("122"), formatMessage("840", "Group Id"));
			return;
		}
		else if (!isX12 && (envelopeId == null || envelopeId.length() == 0)) {
			addWarning(bizdoc, formatMessage("122"), formatMessage("840", "Envelope Id"));
			return;
		}
		else if (isX12 && (version == null || version.length() == 0)) {
			addWarning(bizdoc, formatMessage("122"), formatMessage("840", "Group Version"));
			return;
		}
		else if (isX12 && (FAGroupType == null || FAGroupType.length() == 0)) {
			addWarning(bizdoc, formatMessage("122"), formatMessage("840", "FA Group Type"));
			return;
		}
		
		FADBops fadb = FADBops.getInstance();
		DocQueryResults[] matches = null;
		
		try {
			if (isX12) {
				// Sender and receiver are swapped because the FA flows opposite to the document it
				// acknowledges; X12-family matches on group ID, group type and version, others on
				// envelope ID alone.
				matches = fadb.queryDocIds(receiverId, senderId, null, groupId, null, FAGroupType, version, true);
			} else {
				matches = fadb.queryDocIds(receiverId, senderId, envelopeId, null, null, null, null, true);
			}
		}
		catch (SQLException e) {
			addError(bizdoc, formatMessage("120"), e.getMessage());
			return;
		}

		// Splits the matches by index into awaiting FA (NONE), FA disabled, and already
		// acknowledged.
		Vector matchNoneRec = new Vector();
		Vector matchDisabledRec = new Vector();
		Vector dupRec = new Vector();

		for (int i=0; matches != null && i<matches.length; i++) {
			int oldStatus = matches[i].getFaStatus();
			if (oldStatus == FADBConst.NONE) { // not acknowledged
				matchNoneRec.addElement(new Integer(i));
			}
			else if (oldStatus == FADBConst.DISABLED) { // disabled
				matchDisabledRec.addElement(new Integer(i));
			}
			else {
				dupRec.addElement(new Integer(i));
			}
		}
		
		// Logs the counts, e.g. total 3 with 1 awaiting, 0 disabled and 2 acknowledged.
		int total = (matches == null ? 0 : matches.length);
		addMessage(bizdoc, formatMessage("130"), 
				formatMessage("132", String.valueOf(total), 
						String.valueOf(matchNoneRec.size()), String.valueOf(matchDisabledRec.size()), String.valueOf(dupRec.size())));
		
		// Awaiting rows take precedence over disabled ones, which take precedence over
		// acknowledged ones. One awaiting row is reconciled; two or more all become DUPLICATE and
		// the FA itself gets "Duplicate".
		if (matchNoneRec.size() > 0) {
			if (matchNoneRec.size() == 1) { // Match found
				int index = ((Integer)matchNoneRec.elementAt(0)).intValue();
				// Records this FA's internal ID and ack status on the original row, with the
				// current time as FA timestamp.
				updateTrackingStatus(bizdoc, matches[index].getDocId(), internalId, AckStatus);
				addFARelationship(matches[index].getDocId(), bizdoc, "FA", originalDocEnv, isX12);
				// The original document gets the readable status, e.g. code 150 becomes
				// "Accepted", while the FA bizdoc is marked "Matched".
				setFAStatusAttribute(originalDocEnv, matches[index].getDocId(), getFAAckStatusString(AckStatus));
				// setting the status as Matched
				setFAStatusAttribute(bizdoc, null, FA_STATUS_MATCHED);
			}
			else { // Duplicates of the Status "Not Acked" found
				Enumeration e = matchNoneRec.elements();
				while (e.hasMoreElements()) {
					int index = ((Integer)e.nextElement()).intValue();
					updateTrackingStatus(bizdoc, matches[index].getDocId(), internalId, FADBConst.DUPLICATE);
					addFARelationship(matches[index].getDocId(), bizdoc, "DUPLICATE", originalDocEnv, isX12);
					setFAStatusAttribute(originalDocEnv, matches[index].getDocId(), FA_STATUS_DUPLICATE);
				}
				setFAStatusAttribute(bizdoc, null, FA_STATUS_DUPLICATE);
			}
		}
		else if (matchDisabledRec.size() > 0) {
			// No FA is Generated for the document, the status can be disabled, 
			// Insert a New entry to the table with the status Disabled
			if (FAReconciliation == false) {
				// Without reconciliation the disabled rows are left alone and the FA gets its own
				// row with status DISABLED.
				insertTrackingData(EDIDocTypeCommon.FA_TYPE_ACK, senderId, receiverId, internalId, bizdoc, // = DocumentID 
						docTypeID, thisEnvelopeID, thisGroupId, transSetId, 
						groupType, version, FADBConst.DISABLED); 
				setFAStatusAttribute(bizdoc, null, FA_STATUS_DISABLED);
			}
			else {
				// With reconciliation, disabled rows are handled exactly like awaiting rows: one
				// is matched, several become duplicates.
				if (matchDisabledRec.size() == 1) { // Disabled FA is matched
					int index = ((Integer)matchDisabledRec.elementAt(0)).intValue();
					updateTrackingStatus(bizdoc, matches[index].getDocId(), internalId, AckStatus);
					addFARelationship(matches[index].getDocId(), bizdoc, "FA", originalDocEnv, isX12);
					setFAStatusAttribute(originalDocEnv, matches[index].getDocId(), getFAAckStatusString(AckStatus));
					// setting the status as Matched
					setFAStatusAttribute(bizdoc, null, FA_STATUS_MATCHED);
					
				}
				else { // Duplicates of the Status "Disable" found
					Enumeration e = matchDisabledRec.elements();
					while (e.hasMoreElements()) {
						int index = ((Integer)e.nextElement()).intValue();
						updateTrackingStatus(bizdoc, matches[index].getDocId(), internalId, FADBConst.DUPLICATE);
						addFARelationship(matches[index].getDocId(), bizdoc, "DUPLICATE", originalDocEnv, isX12);
						setFAStatusAttribute(originalDocEnv, matches[index].getDocId(), FA_STATUS_DUPLICATE);
					}
					setFAStatusAttribute(bizdoc, null, FA_STATUS_DUPLICATE);
				}
			}
		}
		else if (dupRec.size () > 0) { // DUP_FA
			// Every match was already acknowledged, so this FA gets its own DUP_FA row and is
			// linked to each earlier document.
			insertTrackingData(EDIDocTypeCommon.FA_TYPE_ACK, senderId, receiverId, internalId, bizdoc, // = DocumentID 
					docTypeID, thisEnvelopeID, thisGroupId, transSetId, 
					groupType, version, FADBConst.DUP_FA); 
			setFAStatusAttribute(bizdoc, null, FA_STATUS_DUPFA);

			Enumeration e = dupRec.elements();
			while (e.hasMoreElements()) {
				int index = ((Integer)e.nextElement()).intValue();
				addFARelationship(matches[index].getDocId(), bizdoc, "DUP_FA", originalDocEnv, isX12);
				setFAStatusAttribute(originalDocEnv, matches[index].getDocId(), FA_STATUS_DUPFA);	
			}
		}
		else { //"NO FA found" - NORMAL
			// No earlier document matched, so the FA is stored as unmatched.
			insertTrackingData(EDIDocTypeCommon.FA_TYPE_ACK, senderId, receiverId, internalId, bizdoc, // = DocumentID 
					docTypeID, thisEnvelopeID, thisGroupId, transSetId, 
					groupType, version, FADBConst.UNMATCHED_FA); 
			// setting the status as Unmatched
			setFAStatusAttribute(bizdoc, null, FA_STATUS_UNMATCHED);
		}
	}
	
	public static void setFAStatusAttribute(BizDocEnvelope bizdoc, String internalID, String status) {
		BizDocEnvelope bd = null;
		
		try {
			// Loads the target by ID only when no bizdoc is given or the given one has a different
			// ID; otherwise the given bizdoc is updated in place.
			if ((bizdoc == null) || (internalID != null && !bizdoc.getInternalId().equals(internalID))) {
				// The given bizdoc is not the one we are looking for, so load it by internalId
				
				if (internalID == null || internalID.startsWith("EDI_")) {
					// A dummy ID has no bizdoc to update
					return;
				}
				
				// viewAs is asked for neither content nor related documents, since only attributes
				// are changed.
				IData pipe = IDataFactory.create(new Object[][]{{"internalId", internalID}, {"getContent", "false"}, {"getRelated", "false"}});
				Service.doInvoke("wm.tn.doc", "viewAs", pipe);
				bd = (BizDocEnvelope) ValuesEmulator.get(pipe, "bizdoc");
				
				if (bd == null) {
					// The bizdoc could not be found, report a warning
					addWarning(bd, formatMessage("841"), formatMessage("842", internalID));
					return;
				}
			}
			else {
				bd = bizdoc;
			}
			
			// Only a status that is unset, "Not Acknowledged" or "Disabled" may be overwritten
			String oldValue = bd.getStringValue(ATTR_FA_STATUS);
			// Write-once rule: e.g. an original already "Accepted" keeps that status when a later
			// duplicate FA tries to set "Duplicate", and a warning is recorded instead.
			if (oldValue != null && !FA_STATUS_NOTACKED.equals(oldValue) && !FA_STATUS_DISABLED.equals(oldValue)) {
				addWarning(bd, formatMessage("841"), formatMessage("843", status));
				return;
			}
			
			bd.setStringValue(ATTR_FA_STATUS, status);
			
			// Only stored documents are saved through updateAttributes; an unsaved bizdoc keeps
			// the new value in memory.
			if (bd.isPersisted()) {
				IData pipe = IDataFactory.create(new Object[][]{{"bizdoc", bd}});
				Service.doInvoke("wm.tn.doc", "updateAttributes", pipe); 
			}
		}
		catch (Exception e) {
			// Any failure, including from the service calls, becomes an error on the bizdoc, or in
			// the log when none was loaded.
			addError(bd, formatMessage("841"), e.getMessage());
		}
	}
	
	public static IData getEnvInfo(String sq, String sid, String rq, String rid, int mode, char direction) {
		IdPair ip = null;
		// 'S' keeps the pair in sender, receiver order; any other direction swaps the two sides
		// before the lookup.
		if (direction == 'S') {
			ip = new IdPair(sid, sq, rid, rq);
		} else {
			ip = new IdPair(rid, rq, sid, sq);
		}
		EnvDBOps envdb = EnvDBOps.getInstance();
		IData envInfo = null;
		try {
			// Two steps: the ID pair gives an envelope configuration ID, then that ID plus the
			// mode give its settings; an empty ID or any exception yields null.
			String envelopeID = envdb.getEnvelopeId(ip);
			if (envelopeID != null && envelopeID.length() > 0) {
				envInfo = envdb.getEnvelopeInfo(envelopeID, mode);
			}
		} catch (Exception e) {
			// ignore, no envelope information
		}
		return envInfo;
	}

	private static void updateTrackingStatus(BizDocEnvelope bizdoc, String originalDocID, String thisDocID, int faStatus) {
		updateTrackingStatus(bizdoc, originalDocID, thisDocID, faStatus, true);
	}
	
	private static void updateTrackingStatus(BizDocEnvelope bizdoc, String originalDocID, String thisDocID, int faStatus, boolean setFATimeStamp) {
		
		FADBops fadb = FADBops.getInstance();
		try {
			// When setFATimeStamp is false a null date is passed, so the duplicate marking in
			// insertTrackingData records no FA time.
			Date d = setFATimeStamp ? new Date() : null;
			fadb.reconcile(originalDocID, d, faStatus, thisDocID);
			// The message names the original document and the new status as resolved by
			// FADBConst.getStatusName.
			addMessage(bizdoc, formatMessage("134", originalDocID, FADBConst.getStatusName(faStatus)), null);
		}
		catch (SQLException e) {
			String[] msg = {originalDocID, thisDocID, String.valueOf(faStatus)};
			addError(bizdoc, formatMessage("116", msg), e.getMessage());
		}
	}
	
	/**
	 * "true" in any case enables reconciliation; any failure during lookup records an error and
	 * returns false.
	 */
	private static boolean getFAReconciliationFromTPA(BizDocEnvelope bizdoc, String senderId, String receiverId) {
		IData defaultTPAData = null;
		IData userTPAData = null;
		try {
			defaultTPAData = EDIDocTypeCommon.getDefaultTPAData();
			userTPAData = EDIDocTypeCommon.getTPAData(senderId, receiverId);
			String FAReconciliation = EDIDocTypeCommon.getTPAValue(defaultTPAData, userTPAData, "FAReconciliation");
			return "true".equalsIgnoreCase(FAReconciliation) ? true : false;
		} 
		catch (Exception e) {
			addError(bizdoc, formatMessage("126"), e.getMessage());
			return false;
		}
	}
	
	private static void addFARelationship(String originalDocId, BizDocEnvelope thisDocEnv, String relationship, BizDocEnvelope originalDocEnv, boolean isX12) {
		
		// Dummy "EDI_" IDs have no bizdoc to link, and without the FA's bizdoc there is nothing to
		// relate.
		if (originalDocId.startsWith("EDI_") || thisDocEnv == null)
			return;
		
		String rel = relationship;
		// Old labels are the plain words "FA", "DUPLICATE" and "DUP_FA"; new labels add Group for
		// X12-family and Envelope otherwise.
		if (EDIDocTypeCommon.useNewRelationshipLabel()) {
			if ("FA".equals(relationship)) {
				rel = isX12 ? RELATIONSHIP_LABEL_GROUP_FA : RELATIONSHIP_LABEL_ENVELOPE_FA;
			}
			else if ("DUPLICATE".equals(relationship)) {
				rel = isX12 ? RELATIONSHIP_LABEL_GROUP_DUPLICATEDOC : RELATIONSHIP_LABEL_ENVELOPE_DUPLICATEDOC;
			}
			else { // DUP_FA
				rel = isX12 ? RELATIONSHIP_LABEL_GROUP_DUPFA : RELATIONSHIP_LABEL_ENVELOPE_DUPFA;
			}
		}
		// When the matched row is the original envelope held in memory, the link is added on that
		// envelope pointing at the FA; otherwise it is added on the FA pointing at the original,
		// and the late-FA check follows.
		if (!isX12 && originalDocEnv != null && originalDocEnv.getInternalId().equals(originalDocId)) {
			originalDocEnv.addRelationship(originalDocEnv.getInternalId(), thisDocEnv.getInternalId(), rel);
		} else {
			thisDocEnv.addRelationship(thisDocEnv.getInternalId(), originalDocId, rel);
			
			// Tag the original document with the Late FA attribute when this functional acknowledgement
			// arrives later than the late FA time (in minutes) configured in the TPA
			IData originalTPAData=null;
			String lateFATime="-1";
			int lateFATimeinMinute=-1;
			String lateFAValue="N";
			
			// Get the TPA data for the originator of the requesting document
			try {
				// Sender and receiver are swapped so the agreement is the one of the partner that
				// sent the acknowledged document.
				originalTPAData = EDIDocTypeCommon.getTPAData(thisDocEnv.getReceiverId(), thisDocEnv.getSenderId());
			} catch(Exception e) {
				// Ignore error
			}
			// An agreement without a LateFA section ends the method here; with no agreement at all
			// it continues but skips the attribute updates at the end.
			if (originalTPAData != null) {
			IData lateFATPASettings=(IData) ValuesEmulator.get(originalTPAData, "LateFA");
			if (lateFATPASettings==null)
			{
				return;
			}
			}
			// When 'FA', set the attribute
			// When 'DUPLICATE', ignore
			if ("FA".equals(relationship)) {
				// Okay, we have a functional acknowledgement, now to retrieve the original document's 
				// delivery/nominal processing time from DeliveryStore/BizDocStore
			
			
			IData temp=IDataFactory.create(new Object[][]{{"internalId",originalDocId}, {"getContent","false"}, {"getRelated","true"}});
			// Only "FA" links go on to the late check. viewAs asks for related documents so the
			// links of the original can be scanned; a failure is recorded and a missing bizdoc
			// ends the method.
			try
			{
				Service.doInvoke("wm.tn.doc", "viewAs", temp);
			}		
			catch(Exception e)
			{
			    			    
				addError(thisDocEnv, formatMessage("5001"), e.getLocalizedMessage());
			}	
			BizDocEnvelope biz=(BizDocEnvelope)ValuesEmulator.get(temp,"bizdoc");
			if (biz == null)
				return;
			Timestamp faTimestamp = thisDocEnv.getTimestamp();
			String internalIdToCheckDelivery=null;
			// For X12-family the original is a group, so the delivery time comes from its
			// envelope: the first link labelled with the group ID or "Envelope - Group", taking
			// whichever side is not the group.
			if (isX12) { //*if it is X12 document, we should check the group*/
				String groupId=biz.getGroupId();
				
				IData[] relatedDocs=(IData[])ValuesEmulator.get(temp, "relatedDocs");
				if (relatedDocs != null)
				{
					for (int i=0;i<relatedDocs.length;i++)
					{
						String relation=ValuesEmulator.getString(relatedDocs[i], "relationship");
						String to=ValuesEmulator.getString(relatedDocs[i], "to");
						String from=ValuesEmulator.getString(relatedDocs[i], "from");
						if (relation!=null&&(relation.equals(groupId)||relation.equals(RELATIONSHIP_LABEL_ENVELOPE_GROUP)))
						{
							
							if (originalDocId.equals(to))
							{
								internalIdToCheckDelivery=from;
								break;
							}
							else
							{
								internalIdToCheckDelivery=to;
								break;
							}
						}
					} // end for (int i=0;i<relatedDocs.length;i++)
				}// end if (relatedDocs != null)
			}//end for X12
			else //*if it is EDIFACT document, we should check the Envelope*/
			{
				// For EDIFACT-family the original already is the envelope.
				internalIdToCheckDelivery=originalDocId;
			}//end if X12:EDIFACT
			
			Timestamp originalDocTimestamp=null;
			if (internalIdToCheckDelivery != null) {
					Connection conn = null;
					PreparedStatement stmt = null;
					ResultSet set = null;
					try {
					    
						// Looks up delivery jobs for that document; with several jobs the last
						// row's update time wins, and SQL errors leave the timestamp unset.
						conn = com.wm.app.tn.db.Datastore.getConnection();
						stmt = SQLStatements.prepareStatement(conn, "delivery.jobid.select.docid");
						stmt.setString(1, internalIdToCheckDelivery);
						set = stmt.executeQuery();
						while (set.next()) {
							String jobid = set.getString(1);
							GuaranteedJob job = DeliveryStore.getAnyJob(jobid, false);
							originalDocTimestamp = new Timestamp(job.getTimeUpdated());   
						}
						}catch (SQLException e) {
					// Ignore, use original timestamp
					} finally {
					SQLWrappers.close(set);
					SQLStatements.releaseStatement(stmt);
					Datastore.releaseConnection(conn);
					
						}
					}// end if (internalIdToCheckDelivery!=null)
			// Without an envelope to check there is no reference time, so no late-FA attribute is
			// set.
			if (internalIdToCheckDelivery==null){
			return;
			}
			if (originalDocTimestamp==null) // no delivery found, try the delivery of the related batch document
			{
				// No delivery job was found for the envelope, so the envelope's "EDI Batch" link
				// is followed and that batch document's delivery jobs are tried instead.
				IData temp2=IDataFactory.create(new Object[][]{{"internalId",internalIdToCheckDelivery}, {"getContent","false"}, {"getRelated","true"}});
				try
				{
					Service.doInvoke("wm.tn.doc", "viewAs", temp2);
				}		
				catch(Exception e)
				{
				    
					addError(thisDocEnv, formatMessage("5001"), e.getLocalizedMessage());
				}
				
				IData[] relatedDocs=(IData[])ValuesEmulator.get(temp2, "relatedDocs");
				if (relatedDocs != null)
				{
					for (int i=0;i<relatedDocs.length;i++)
					{
						String relation=ValuesEmulator.getString(relatedDocs[i], "relationship");
						String to=ValuesEmulator.getString(relatedDocs[i], "to");
						String from=ValuesEmulator.getString(relatedDocs[i], "from");
						if ("EDI Batch".equals(relation))  //found the batch document
						{
							if (originalDocId.equals(to))
							{
								internalIdToCheckDelivery=from;
								break;
							}
							else
							{
								internalIdToCheckDelivery=to;
								break;
							}
							
						}
					} // end for (int i=0;i<relatedDocs.length;i++)
				}// end if (relatedDocs != null)
				
				if (internalIdToCheckDelivery!=null)
				{
					Connection conn = null;
					PreparedStatement stmt = null;
					ResultSet set = null;
					try {
						conn = com.wm.app.tn.db.Datastore.getConnection();
						stmt = SQLStatements.prepareStatement(conn, "delivery.jobid.select.docid");
						stmt.setString(1, internalIdToCheckDelivery);
						set = stmt.executeQuery();
						while (set.next()) {
							String jobid = set.getString(1);
							GuaranteedJob job = DeliveryStore.getAnyJob(jobid, false);
							originalDocTimestamp = new Timestamp(job.getTimeUpdated());   
						}
					} catch (SQLException e) {
						// Ignore, use original timestamp
					} finally {
						SQLWrappers.close(set);
						SQLStatements.releaseStatement(stmt);
						Datastore.releaseConnection(conn);
					}
				}// end if (internalIdToCheckDelivery!=null) - if found the Batch_ID
			}//end if (originalDocTimestamp==null)
			// When neither envelope nor batch has a delivery job, the original bizdoc's own
			// timestamp is the reference.
			if (originalDocTimestamp==null) 
			{
			originalDocTimestamp = biz.getTimestamp();
			}
			
			// The acknowledged group's type selects a group-specific late time below.
			String originalGroupType=biz.getStringValue(ATTR_GROUPTYPE);
			
			if (originalTPAData != null) {
				// Find the time for late FA for the originator of the original Document
				IData lateFATPASettings=(IData) ValuesEmulator.get(originalTPAData, "LateFA");
				IData[] lateFAGroupSettings=null;
				if (lateFATPASettings!=null)
				{
					lateFATime=ValuesEmulator.getString(lateFATPASettings, "lateFATime"); //lateFATime can be "-1" (meaning NO CHECK), else a string representing the time (in minutes) after which a FA should be considered as late.
					lateFAGroupSettings=(IData[])ValuesEmulator.get(lateFATPASettings, "lateFAForX12Group"); // lateFAGroupSettings will be null if this does not exist.
				}
				// Group-specific times apply to X12-family only; with several entries for the same
				// group type the last one wins.
				if (lateFAGroupSettings!=null&&isX12)
				{
					// If a GroupType setting is found for the late FA times different from the default lateFATime setting and document is X12
					for (int i=0;i<lateFAGroupSettings.length;i++)
					{
						String groupTypeTemp=ValuesEmulator.getString(lateFAGroupSettings[i], "groupType");
						if (groupTypeTemp!=null&&groupTypeTemp.equals(originalGroupType))
						{
							lateFATime=ValuesEmulator.getString(lateFAGroupSettings[i], "lateFATime");
						}
						
					}

				}
				try
				{
					// -1 value means this setting has not been set
					lateFATimeinMinute=Integer.parseInt(lateFATime);
				} catch (Exception e) // If even the lateFATime was not set, then do not check for late FA
				{
					// Ignore - leave the FA status unset
					
				}
				// Only positive thresholds are checked; 0 and -1 both disable it.
				if (lateFATimeinMinute>0)
				{
				// Now do the check in milliseconds
				long diffInTime=faTimestamp.getTime()-originalDocTimestamp.getTime();		
				// Compared in milliseconds with long arithmetic, so large minute values do not
				// overflow. Example: threshold 60 gives 3,600,000 ms, and an FA stamped 61 minutes
				// after the reference marks the original "Y".
				if (diffInTime>lateFATimeinMinute*1000L*60)
				{
					// Bizdoc has been received later in time - so tag FA attribute
					biz.setStringValue(ATTR_LATE_FA,"Y");
					lateFAValue="Y";
				}
				else
				{
					// Bizdoc has been received within time - so tag FA attribute as OK (not late!)
					biz.setStringValue(ATTR_LATE_FA,"N");
				}
				try
				{
					// temp still holds the bizdoc returned by viewAs, so this saves the attribute
					// just set on it.
					Service.doInvoke("wm.tn.doc", "updateAttributes", temp);
				}		
				catch(Exception e)
				{
				
					addError(thisDocEnv, formatMessage("5001"), e.getLocalizedMessage());
				}
				}// end if (lateFATimeinMinute>0)- if -1, we do not check for the FA being LATE
				
				// For X12-family the late flag is copied to transactions linked to the group by
				// document ID or "Group - Transaction"; lateFAValue stays "N" when no check ran,
				// so those transactions then get "N".
				if (isX12)
				{
					String documentId=biz.getDocumentId();
					
					IData[] relatedDocs=(IData[])ValuesEmulator.get(temp, "relatedDocs");
					if (relatedDocs != null)
					{
						for (int i=0;i<relatedDocs.length;i++)
						{
							String relation=ValuesEmulator.getString(relatedDocs[i], "relationship");
							String to=ValuesEmulator.getString(relatedDocs[i], "to");
							String from=ValuesEmulator.getString(relatedDocs[i], "from");
							if (relation!=null&&(relation.equals(documentId)||relation.equals(RELATIONSHIP_LABEL_GROUP_TRANSACTION)))
							{
								
								String transactionInternalId=null;
								if (originalDocId.equals(to))
								{
									transactionInternalId=from;
								}
								else
								{
									transactionInternalId=to;
								}
								// Each transaction is loaded, updated and saved on its own; a
								// failure is recorded and the loop goes on with the next link.
								IData temp1=IDataFactory.create(new Object[][]{{"internalId",transactionInternalId}, {"getContent","false"}, {"getRelated","false"}});
								try
								{
									Service.doInvoke("wm.tn.doc", "viewAs", temp1);
									BizDocEnvelope biz1=(BizDocEnvelope)ValuesEmulator.get(temp1,"bizdoc");
									biz1.setStringValue(ATTR_LATE_FA, lateFAValue);	
									Service.doInvoke("wm.tn.doc", "updateAttributes", temp1);
								}		
								catch(Exception e)
								{
								    
									addError(thisDocEnv, formatMessage("5001"), e.getLocalizedMessage());
								}
							}
						} // end for (int i=0;i<relatedDocs.length;i++)
					}// end if (relatedDocs != null)
				}//end if (isX12) // to update related transactions

			}// end if (originalTPAData != null)
			 }//end if (relationship.equals("FA"))
		} 
		
	}
	
	private static String getTNDocTypeID(String docTypeName) {
		// Lookup by exact type name, e.g. "X12 Group"; a fixed fallback ID is returned when no
		// type has that name.
		BizDocType t = BizDocTypeStore.getByName(docTypeName, true, true);
		if (t != null)
			return t.getId();
		else
			return "000000000000000000111111"; // default doc type id
	}
	
	private static String getDummyInternalID() {
		// Drops the first four characters of the counter value and adds the "EDI_" prefix that
		// marks IDs with no bizdoc behind them.
		return "EDI_" + Counter.next().substring(4);
	}

	public static int getFAAckStatus(String status, boolean isX12) {
		
		// 190 is the result for any unrecognised or null status and maps to "FA Error" in
		// getFAAckStatusString.
		int retval = 190;
		
		if (isX12) {
			// X12-family codes: A→150 Accepted, E→160 Accepted w/Errors, P→170 Accepted - Partial,
			// and M, R, W, X→180 Rejected.
			if ("A".equals(status)) 
				retval = 150;
			else if ("E".equals(status))
				retval = 160;
			else if ("M".equals(status))
				retval = 180;
			else if ("P".equals(status))
				retval = 170;
			else if ("R".equals(status))
				retval = 180;
			else if ("W".equals(status))
				retval = 180;
			else if ("X".equals(status))
				retval = 180;
		}
		else {
			// EDIFACT-family codes: 7→150 Accepted, 4→180 Rejected, 8→200 Interchange Received;
			// anything else stays 190.
			if ("4".equals(status))
				retval = 180;
			else if ("7".equals(status))
				retval = 150;
			else if ("8".equals(status))
				retval = 200;
		}
		return retval;
	}

	public static String getFAAckStatusString(int status) {
		// Inverse of getFAAckStatus for the codes it returns; every other code, including 190,
		// reads "FA Error".
		switch (status)
		{
			case 150 :
				return FA_STATUS_ACCEPTED;
			case 160 :
				return FA_STATUS_ACCEPTEDWITHERRORS;
			case 170 :
				return FA_STATUS_PARTIALLY_ACCEPTED;
			case 180 :
				return FA_STATUS_REJECTED;
			case 200 :
				return FA_STATUS_INTERCHANGERECEIVED;
			default :
				return FA_STATUS_FAERROR;
		}
	}
	
	public static String getFAStatusString(String status) {
		// Readable text for group acknowledgement codes; "FA" reads "Acked", and null or any other
		// code reads "Rejected".
		if ("A".equals(status))
			return "Accepted";
		else if ("P".equals(status))
			return "Partially Accepted";
		else if ("R".equals(status))
			return "Rejected";
		else if ("E".equals(status))
			return "Accepted, But Errors Were Noted";
		else if ("N".equals(status))
			return "Not Allowed";
		else if ("FA".equals(status))
			return "Acked";
		else
			return "Rejected";
	}

	
	public static String getContentTypeParameter(String ct, String pName) {
		if (ct == null || pName == null)
			return null;
		try {
			// Parses a MIME type string, e.g. "application/edi; charset=ISO-8859-1" with "charset"
			// gives "ISO-8859-1"; a parse failure or absent parameter gives null.
			ContentType cType = new ContentType(ct);
			return cType.getParameter(pName);
		} catch (ParseException pe) {
			return null;
		}
	}
	
	public static String getContentType(BizDocEnvelope bizdoc) {
		// Only the content part named "EDIdata" is consulted; null when the bizdoc has no such
		// part.
		BizDocContentPart part = bizdoc.getContentPart("EDIdata");
		if (part != null)
			return part.getMimeType();
		else
			return null;
	}
	
	public static IData createPipeline(BizDocEnvelope bizdoc)
			throws BizDocTypeException {

			BizDocContentPart part = bizdoc
					.getContentPart("EDIdata");
			// The charset in the part's MIME type wins; otherwise the encoding chosen by
			// loadEncoding is used.
			String enc = part == null ? null : EDIDocTypeCommon.getContentTypeParameter(part.getMimeType(), "charset");
			if (enc == null)
				enc = EDIDocTypeCommon.getEncoding();
			IData pipeline = IDataFactory.create(1);

			String stType = part == null ? null : part.getStorageType();
			byte[] data = null;

			// A null or empty storage type, or "database", means the bytes are held in the part;
			// any other type reads a stream from the part's reservation.
			if (stType != null && stType.length() != 0 && stType.equalsIgnoreCase("database") == false) {
				ReservationAgent.current();
				Reservation r = (Reservation) part.getStorageRef();
				if (r == null)
					return null;
				try {
					ValuesEmulator.put(pipeline, "edidata", r.getInputStream());
					ValuesEmulator.put(pipeline, "encoding", enc);
				} catch (IOException e) {
					throw new BizDocTypeException("EDIEnvelopeDocType.createPipeline", e);
				} 
			}
			else {
				// Returns null when there are no bytes, including when the bizdoc has no "EDIdata"
				// part at all.
				data = part != null ? part.getBytes() : null;
				if (data == null)
					return null;
				try {
					// Decodes the bytes into a String; an unsupported charset from the MIME type
					// surfaces as BizDocTypeException.
					ValuesEmulator.put(pipeline, "edidata", new String(data, enc));
					ValuesEmulator.put(pipeline, "encoding", enc);
				} catch (UnsupportedEncodingException e) {
					throw new BizDocTypeException("EDIEnvelopeDocType.createPipeline", e);
				} 
			}
			// The batch attribute is always copied, even when null; the PRT flag is copied only
			// when set.
			ValuesEmulator.put(pipeline, "batch", bizdoc.getStringValue(ATTR_BATCH));
	        String prtIgnore = bizdoc.getStringValue(ATTR_IGNORE_PRT_DOCUMENT);
	        if (prtIgnore != null) {
	            ValuesEmulator.put(pipeline, IGNORE_PRT_DOCUMENT_PIPELINE_VAR, prtIgnore);
	        }
		return pipeline;
	} 
	
	
	// checks for every document, if they are acknowledged depending on the TPA configuration
	public static boolean FAProcessThisDocument(String parentStatus, String status, String processDocument) {
		// Documents without a status or with the status "FA" are always processed
		if (status == null || "FA".equals(status)) {
			// Null processDocument, or an unknown value, means a document with a real status is
			// not processed.
			return true;
		}
		// Examples: "Only Accepted" with parent "P" is false; "Not Rejected" with parent "P" is
		// true; "R" is false for both.
		if (FA_PROCESSDOCUMENT_ALL.equals(processDocument))
			return true;
		else if (FA_PROCESSDOCUMENT_ONLYACCEPTED.equals(processDocument)) 
			return "A".equals(parentStatus) || "E".equals(parentStatus);
		else if (FA_PROCESSDOCUMENT_NOTREJECTED.equals(processDocument))
			return "A".equals(parentStatus) || "P".equals(parentStatus) || "E".equals(parentStatus);

		return false;
	}
	
	public static IData createTransactionPipe(TransactionInfo info) {
		
		// A null info yields an empty pipeline; otherwise every listed field is copied, nulls
		// included.
		IData newPipe = IDataFactory.create();
		
		if (info != null) {
			ValuesEmulator.put(newPipe, "SenderID", info.SenderID);
			ValuesEmulator.put(newPipe, "ReceiverID", info.ReceiverID);
			ValuesEmulator.put(newPipe, "EnvelopeID", info.EnvelopeID);
			ValuesEmulator.put(newPipe, "GroupID", info.GroupID);
			ValuesEmulator.put(newPipe, "date", info.date);
			ValuesEmulator.put(newPipe, "time", info.time);
			ValuesEmulator.put(newPipe, "type", info.type);
			ValuesEmulator.put(newPipe, "version", info.version);
			ValuesEmulator.put(newPipe, "DocumentID", info.DocumentID);
			ValuesEmulator.put(newPipe, "ReverseRouteSID", info.ReverseRouteSID);
			ValuesEmulator.put(newPipe, "ReverseRouteRID", info.ReverseRouteRID);
			ValuesEmulator.put(newPipe, "standard", info.standard);
			ValuesEmulator.put(newPipe, "FGControlNumber", info.FGControlNumber);
			ValuesEmulator.put(newPipe, "FGAckStatus", info.FGAckStatus);
			ValuesEmulator.put(newPipe, "FGGroupType", info.FGGroupType);
			ValuesEmulator.put(newPipe, "SenderInternalIdentification", info.SenderInternalIdentification);
			ValuesEmulator.put(newPipe, "SenderInternalSubIdentification", info.SenderInternalSubIdentification);
			ValuesEmulator.put(newPipe, "ReceiverInternalIdentification", info.ReceiverInternalIdentification);
			ValuesEmulator.put(newPipe, "ReceiverInternalSubIdentification", info.ReceiverInternalSubIdentification);
		}
		
		return newPipe;
	}

	
	// Encoding of the EDI data, UTF-8 unless the EDIencoding system property names another supported one
	static String encoding = "UTF-8";
	public static void loadEncoding() {
		// The property value is validated by decoding a small byte array; an unsupported name
		// leaves the previous encoding in place silently.
		String newEncoding = System.getProperty("EDIencoding",encoding);
		try {
			byte[] bay = {1,2,3};
			new String(bay,newEncoding);
			encoding = newEncoding;
		} catch (UnsupportedEncodingException io) {
			
		}
	}
	public static String getEncoding() {
		return encoding;
	}
	
	public static String getStackTrace(Throwable t, boolean withMessage) {
        // Captures the printed stack trace in memory; with withMessage the message (possibly
        // "null") comes first on its own line.
        CharArrayWriter chars = new CharArrayWriter();
        t.printStackTrace(new PrintWriter(chars));
        if (withMessage) {
        	return t.getMessage() + '\n' + chars.toString();
        }
        else {
    		return chars.toString();
        }
	}
	
	public static boolean isCIDSupportEnabled() {
		
		boolean retval = true;
		
		// CID support stays on unless the property is exactly "true".
		String prop = System.getProperty("disableCIDSupport");
		if ("true".equals(prop)) {
			retval = false;
		}
		
		return retval;
	}

	public static boolean needFAStatus(BizDocType bdt) {
		boolean retval = false;
		// True only for X12, VICS or UCS groups, UNEDIFACT, EANCOM or ODETTE envelopes, and
		// transaction types whose names end in 997 (X12-family) or CONTRL (EDIFACT-family); null
		// gives false.
		if (bdt != null) {
			String docTypeName = bdt.getName();
			if (bdt instanceof EDIGroupDocType) {
				if (docTypeName.startsWith("X12") || docTypeName.startsWith("VICS") || docTypeName.startsWith("UCS")) {
					retval = true; // FA's are returned in X12
				}
			}
			else if (bdt instanceof EDIEnvelopeDocType) { 
				if (docTypeName.startsWith("UNEDIFACT") || docTypeName.startsWith("EANCOM") || docTypeName.startsWith("ODETTE")) {
					retval = true; // Acknowledgements are returned in EDIFACT
				}
			}
			else if (bdt instanceof EDITransactionDocType) {
				if ((docTypeName.startsWith("X12") || docTypeName.startsWith("VICS") || docTypeName.startsWith("UCS")) && docTypeName.endsWith("997")) {
					retval = true; // FA transaction for X12
				}
				else if ((docTypeName.startsWith("UNEDIFACT") || docTypeName.startsWith("EANCOM") || docTypeName.startsWith("ODETTE")) && docTypeName.endsWith("CONTRL")) {
					retval = true; // FA transaction for EDIFACT
				}
			}
		}
		return retval;
	}
	
	public static void addPRTIgnoreDocumentAttr(BizDocEnvelope bd, String value) {
		try {
			// Any failure, including in updateAttributes, is ignored; unsaved bizdocs keep the
			// value only in memory.
			bd.setStringValue(ATTR_IGNORE_PRT_DOCUMENT, value);	
			if (bd.isPersisted()) {
				IData pipe = IDataFactory.create(new Object[][]{{"bizdoc", bd}});
				Service.doInvoke("wm.tn.doc", "updateAttributes", pipe); 
			}
		} catch (Exception e) {
			//do nothing, ignore
		}
	}

	/**
	 * Checks if the server property for resolving duplicate EDI FA entries is enabled.
	 */
	public static boolean updateExistingFAs() {
		// Case-insensitive "true" enables duplicate resolution; absent means false.
		String tmp = System.getProperty(PROPERTY_EDIUPDATE_EXISTING_FAENTRIES,"false");
		if ("true".equalsIgnoreCase(tmp)) {
			return true;
		}
		return false;
	}
	/** Table of BizDocAttributeTransform by attribute id. */
	public static IData sysAttributesBDAT = null;
	/**
	 * Read by insertTrackingData, which logs the stored message for an internal ID; entries are
	 * never removed in this class.
	 */
	public static HashMap tpaUsedMap = new HashMap();
	
	/**
	 * This function will create a IData with system attribute information using the
	 * value returned by the service (wm.tn.portal.lists:getSystemDocAttributes).
	 * 
	 * @throws BizDocTypeException 
	 */
	 public static void setBDATForSystemAttributes() throws BizDocTypeException {
		 
			// Each call adds or replaces entries keyed by attribute ID; a missing "attributes"
			// list leaves the table as it is, possibly still null.
			IData systemAttr = getSystemAttributes();
		 	IData[] systemAttributesIData = (IData[]) ValuesEmulator.get(systemAttr, "attributes");
		 	if (systemAttributesIData == null)
		 		return;
		 	
		 	if (sysAttributesBDAT == null) {
				// Created lazily on first use, with 7 as the initial size.
				sysAttributesBDAT = IDataFactory.create(7);
	        }
	        for (IData idata:systemAttributesIData) {
	            	
	            	BizDocAttribute bda = new BizDocAttribute();
	            	bda.setName(ValuesEmulator.getString(idata, "name"));
	            	bda.setDeleted(ValuesEmulator.getBoolean(idata, "deleted"));
	            	bda.setDescription(ValuesEmulator.getString(idata, "description"));
	            	bda.setId(ValuesEmulator.getString(idata, "id"));
	            	bda.setType(ValuesEmulator.getString(idata, "type"));
	            	bda.setPersist(ValuesEmulator.getBoolean(idata, "persist"));
	            	
	            	BizDocAttributeTransform bdat = new BizDocAttributeTransform();
	        		bdat.setAttribute(bda);
	        		
	            	// Keyed by the attribute ID, so a repeated ID replaces the earlier transform.
	            	ValuesEmulator.put(sysAttributesBDAT,bda.getId(),bdat);
	        }	
	 }
	 
	 /**
	  * This function invokes <code>wm.tn.portal.lists:getSystemDocAttributes</code> service
	  * which returns information about a sub-set of list of system attributes 
	  * @return - IData with list of system attributes 
	  */
	  public static IData getSystemAttributes() {	
		  
			IData sysAttr = IDataFactory.create();
			try {
				// A failed service call logs a warning and returns the empty IData, so
				// setBDATForSystemAttributes finds no attribute list and returns.
				sysAttr = Service.doInvoke("wm.tn.portal.lists", "getSystemDocAttributes",sysAttr);
			} catch (Exception e) {
				EDIDocTypeCommon.addToAcitivityLog(1, "EDIDocTypeCommon", 
								EDIDocTypeCommon.formatMessage("6001"), 
								EDIDocTypeCommon.formatMessage("6001", e.toString()));
			}
			return sysAttr;
		  
	  }
	 /**
	  * This function updates the bizdoc with the values for system attribute
	  * using the BizDocAttributeTransform
	  * @param cur
	  * @param bizdoc
	  * @param bdat
	  */
	  public static void setSystemAttribute(IDataCursor cur, BizDocEnvelope bizdoc, BizDocAttributeTransform bdat)
	    {
	        BizDocAttribute attr = bdat.getAttribute();
	        String id = attr.getId();
	        // The pipeline key is the attribute ID without dashes, e.g. "EDIBatch----------------"
	        // would be looked up as "EDIBatch".
	        id = id.replaceAll("-","");
	        Object temp = null;
	        String[] val = null;
	        Object xform_val = null;
	        if(cur.first(id)){
	           temp = cur.getValue();
	           // A missing key or null value leaves the bizdoc unchanged; a String becomes a
	           // one-element array, and other types log a warning and stop.
	           if (temp == null)
	             return;
	           if(temp instanceof String[])
	             val = (String[]) temp; 
	           else if(temp instanceof String)
	              { val = new String[1]; val[0] = (String) temp; }
	           else { addToAcitivityLog(1, "EDIDocTypeCommon", formatMessage("6002"), 
	                                        formatMessage("6003",bdat.getFunctionName()),attr.getName()); return; }
	       
	          // Function -1 means no transform, so the first value is used as is; a transform
	          // failure logs a warning and leaves the attribute unset.
	          if(bdat != null && bdat.getFunction() != -1){
	                     try{
	                                xform_val = bdat.apply(val);
	                         }
	                     catch(Exception e){                       
	                            addToAcitivityLog(1, "EDIDocTypeCommon", formatMessage("6004"),
	                            formatMessage("6005",bdat.getFunctionName(),attr.getName(),e.getMessage()));
	                               
	                            return;
	                            }
	                     }
	          else xform_val = val[0];
	          if(xform_val != null){               
			 // Only SenderID, ReceiverID, DocumentID, GroupID and ConversationID are applied;
			 // sender and receiver also receive the raw cursor value for validation, and any other
			 // ID is only logged.
			 if(id.equals("SenderID"))
	                 {
	                     BizDocAttributeTransform.validateAndSetSender(bizdoc, (String) xform_val,(String)cur.getValue());
	                 }
	                 else if(id.equals("ReceiverID"))
	                 {
	                     BizDocAttributeTransform.validateAndSetReceiver(bizdoc, (String) xform_val,(String)cur.getValue());
	                 }
	                else if("DocumentID".equals(id))
	                 {
	                         bizdoc.setDocumentId((String)xform_val); 
	                 }
	                 else if("GroupID".equals(id))
	                 {
	                         bizdoc.setGroupId((String)xform_val); 
	                 }
	                 else if("ConversationID".equals(id))
	                 {
	                         bizdoc.setConversationId((String)xform_val);  
	                }                      
	                else SystemLog2.log(5, 1, 2078, new String[]{id, xform_val.toString()});
	          }
	     }   
	  }

	   /** 
	     * Set a custom attribute value in the Bizdoc from xml (bdat).
	     */
	    public static void setCustomAttribute(IDataCursor cur, BizDocEnvelope bizdoc, BizDocAttributeTransform bdat)
	    {
	        // Custom attributes are looked up by display name rather than ID, and a missing key
	        // counts as a null value.
	        BizDocAttribute attr = bdat.getAttribute();
	        String nm =  attr.getName();
	        Object temp = null;
	        String[] val = null;
	        Object xform_val = null;
	        if(cur.first(nm)){
	            temp = cur.getValue();
	            if(temp == null) val = null;
	            else
	            {
	                if(temp instanceof String[])
	                    val = (String[]) temp; 
	                else if(temp instanceof String)
	                { val = new String[1]; val[0] = (String) temp; }
	                else { addToAcitivityLog(1, "EDIDocTypeCommon", formatMessage("6002"),
	                                                 formatMessage("6003",bdat.getFunctionName()),attr.getName());         return; }
	            }
	        } else val = null;
	        
	        // The transform runs whenever one is configured or no value was found; a transform
	        // failure returns silently, leaving the attribute as it was.
	        if(val == null || bdat.getFunction() != -1){
	           try{
	                    xform_val = bdat.apply(val);
	              }
	           catch(Exception e){
	                return;
	            }
	        }
	        else
	        {
	            // Without a transform the value is stored by type: STRING LIST entries that are
	            // empty become null, and other single-valued types take the first value.
	            if("STRING LIST".equals(attr.getType())) 
	            {
	                BizDocAttributeTransform.convertEmptyStringsToNull(val);
	                bizdoc.setStringListValue(nm, val);
	            }    
	            else if("NUMBER LIST".equals(attr.getType())) 
	            {
	                // Numbers are parsed with I18NUtil; blank entries become null, and a single
	                // unparseable entry leaves the whole list attribute unchanged.
	                boolean error = false;
	                Double[] numberList = new Double[val.length];
	                
	                for(int i=0; i<val.length; i++) {
	                    if(val[i] == null || val[i].trim().length() == 0)
	                        numberList[i] = null;
	                    else {
	                        try {                                       
	                            numberList[i] = new Double(I18NUtil.parseDouble(val[i]));
	                        }
	                        catch (java.text.ParseException pe) {
	                            error = true;
	                            break;
	                        }
	                    }    
	                }
	                
	                if(!error)
	                    bizdoc.setNumberListValue(nm, numberList);  
	            } 
	            else
	            {
	                xform_val = val[0];
	                if(xform_val != null) 
	                    bizdoc.setStringValue(nm, xform_val.toString());
	                else
	                    bizdoc.setStringValue(nm, null);
	            }       
	            return;
	        }
	        // The transform's result is cast by attribute type, e.g. NUMBER LIST expects Double[]
	        // and DATETIME LIST expects Timestamp[].
	        if(xform_val != null)
	        {
	            if("STRING LIST".equals(attr.getType()))
	            {
	                BizDocAttributeTransform.convertEmptyStringsToNull((String[]) xform_val);
	                bizdoc.setStringListValue(nm, (String[]) xform_val);
	            }    
	            else if("NUMBER LIST".equals(attr.getType()))
	                bizdoc.setNumberListValue(nm,(Double[]) xform_val);
	            else if("DATETIME LIST".equals(attr.getType()))
	                bizdoc.setDateListValue(nm,(Timestamp[]) xform_val);
	            else bizdoc.setStringValue(nm, xform_val.toString());
	        }
	        else{
	        // A null transform result clears the attribute with the setter matching its type.
	        if("STRING LIST".equals(attr.getType()))
	                bizdoc.setStringListValue(nm,null);
	            else if("NUMBER LIST".equals(attr.getType()))
	                bizdoc.setNumberListValue(nm,null);
	            else if("DATETIME LIST".equals(attr.getType()))
	                bizdoc.setDateListValue(nm,null);
	            else bizdoc.setStringValue(nm, null);
	        }
	    }

}
