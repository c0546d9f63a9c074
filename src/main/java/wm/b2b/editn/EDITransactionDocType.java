/*
 * Defines a document type that recognizes one EDI transaction (standard, version and transaction
 * code) in an inbound pipeline and turns it into a BizDocEnvelope. After recognize matches the
 * editn_xtn record, createEnvelope copies IDs, content and status values onto the envelope, checks
 * the FA status and calls doDocQuery. doDocQuery parses the content through the template and
 * convert services when needed, runs envelope queries and VDA control-number checks, then
 * evaluates each attribute query and stores the results. getInstanceId resolves WmPath queries
 * against the parsed tree, and for VDA first rewrites them with schema alternate names. All
 * configuration lives in a few fields that getIData saves and setIData restores.
 */
package wm.b2b.editn;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocAttributeTransform;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.BizDocTypeException;
import com.wm.app.tn.doc.EnvelopeData;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.Config;
import com.wm.app.tn.util.ValuesEmulatorUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.edi.QueriableDocType;
import com.wm.ff.parse.DocumentDefinition;
import com.wm.ff.parse.NodeDefinition;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.NodeUtil;
import com.wm.ff.parse.StorageException;
import com.wm.ff.parse.interfaces;
import com.wm.lang.flow.IDataWmPathProcessor;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.Debug;
import com.wm.util.EncodingNames;
import com.wm.util.Values;
import com.wm.util.tspace.Reservation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import wm.b2b.editn.db.CntrlNumDBOps;
import wm.b2b.editn.db.DBConst;
import wm.b2b.editn.db.DuplicateControlNumberException;
import wm.b2b.editn.db.InvalidControlNumberException;
import wm.b2b.editn.db.ItemNotFoundException;
import wm.b2b.editn.db.OutOfSequenceControlNumberException;
import wm.b2b.editn.db.StatusDBops;

/**
 * Each instance is tied to one (standard, version, transaction) triple. recognize, parseDocument,
 * getInstanceId and toString all read these three fields, so a type built with the no-argument
 * constructor needs them supplied through setIData before it can match or parse anything.
 */
public class EDITransactionDocType
  extends BizDocType
  implements QueriableDocType
{
  /**
   * Pipeline key of the record that holds the transaction's header values. Its presence alone
   * makes isType true; recognize and createEnvelope then read standard, version, type and the ID
   * fields from it.
   */
  private static final String KEY_EDIXTN          = "editn_xtn";
  /**
   * Used as the MIME type of the EDIdata content part, with "; charset=" and the encoding
   * appended, for example "application/EDI; charset=UTF-8".
   */
  private static final String KEY_CONTENTTYPE     = "application/EDI";
  private static final String KEY_STD             = "standard";
  private static final String KEY_VERSION         = "version";
  private static final String KEY_XTN             = "type";
  /**
   * Pipeline key of a tspace Reservation. When it is present, createEnvelope stores the content by
   * reference and reads only a bounded prefix of it for queries.
   */
  private static final String KEY_RID             = "_RID_";
  private static final String KEY_CONTENT         = "Content";
  private static final String KEY_SENDERID        = "SenderID";
  private static final String KEY_RECEIVERID      = "ReceiverID";
  private static final String KEY_DOCID           = "DocumentID";
  private static final String KEY_GROUPID         = "GroupID";
  /**
   * Prefix passed to getConversationID when a conversation ID is derived from the instance ID
   * query result.
   */
  private static final String TRANS_PREFIX        = "EDI_TRANS";
  /**
   * Key under which the attribute query map is saved by getIData and read back by setIData.
   */
  private static final String QUERY_KEY           = "queries";
  /**
   * Written into the saved IData by getIData; setIData never reads it back.
   */
  private static final String VERSION_NO          = "1.0";
  /**
   * The validation service is set by the no-argument constructor. parseDocument calls the template
   * lookup and then the EDI-to-values conversion, in that order, on one shared pipeline.
   */
  static final NSName EDIXTN_VALIDATION_SVC = NSName.create("wm.b2b.editn:validateTransaction");
  static final NSName GET_TEMPLATE_SVC      = NSName.create("wm.b2b.edi.templateMgr:getTemplate");
  static final NSName TO_VALUES_SVC         = NSName.create("wm.b2b.edi:convertToValues");

  private String       _standard;  /* X12, EDIFACT, ODETTE, etc.. */
  private String       _version;   /* the version */
  private String       _transaction;  /* 850's, 942's, etc.. */
  /**
   * Instance ID query. When it is non-blank, createEnvelope evaluates it against the parsed
   * document, and the result feeds the conversation ID.
   */
  private String       _iidQuery = null;
  /**
   * Maps attribute ID to query string, and doDocQuery evaluates each entry. setIData and
   * getAttributeQuery replace a null map with an empty one, so most paths see a non-null map.
   */
  private IData        _queries;
  /**
   * Created by the first setEnvelopeQuery call and otherwise null. In this class only doDocQuery's
   * VDA branch walks it, to set the sender and receiver.
   */
  private IData        envelopeIData; // attr id to EnvelopeData map



  public EDITransactionDocType(String standard, String version, String transaction)
  {
    // this() runs first so that the validation service gets set; the _queries map created there is
    // then replaced by a fresh empty one.
    this();
    _standard = standard;
    _version = version;
    _transaction = transaction;
    _queries = IDataFactory.create();
  }

  public EDITransactionDocType()
  {
    setValidationService(EDIXTN_VALIDATION_SVC);
    _queries = IDataFactory.create();
  }
  /**
   * Restores all state from saved data through setIData. The no-argument constructor is not
   * chained, so this path never calls setValidationService itself.
   */
  public EDITransactionDocType(IData in)
  {
    setIData(in);
  }

  // INBOUND
  public boolean isType(IData in)
  {
    // Only checks that the transaction record key exists. recognize then decides whether its
    // contents belong to this particular type.
    return ValuesEmulatorUtil.containsKey(in, KEY_EDIXTN) != null;
  }

  public boolean recognize(IData in) throws BizDocTypeException 
  {
    // Matches only when standard, version and type all equal this type's fields. Each hc.first
    // moves the cursor to the named key before its value is read, and the short-circuit && stops
    // at the first missing key or mismatch.
    IData edixtn = (IData) ValuesEmulatorUtil.get(in, KEY_EDIXTN);
    IDataCursor hc = edixtn.getCursor();
    return hc.first(KEY_STD) && _standard.equals(IDataUtil.getString(hc)) &&
      hc.first(KEY_VERSION) && _version.equals(IDataUtil.getString(hc)) &&
      hc.first(KEY_XTN) && _transaction.equals(IDataUtil.getString(hc));
  }

  @Override
  public EnvelopeData getEnvelopeData(String attr)
  {
    // Returns null both when no envelope query was ever registered and when none exists for attr.
    return envelopeIData == null ? null : (EnvelopeData) ValuesEmulator.get(envelopeIData, attr);
  }

  @Override
  public void setEnvelopeQuery(String attr, String qry, int xFn, String[] args) 
  {
    // Short form: the attribute is marked required, and no pre-function is applied (-1 with null
    // arguments).
    setEnvelopeQuery(attr, true, qry, xFn, args, -1, null);
  }

  @Override
  public void setEnvelopeQuery(String attr, boolean required, String qry, int xFn, String[] args, int preFn, String[] preFnArgs) 
  {
    // Registers or replaces the EnvelopeData for attr. The query is wrapped with a transform built
    // from a STRING attribute definition, and the required flag is recorded under the
    // EnvelopeData's ID.
    if(envelopeIData == null)
      envelopeIData = IDataFactory.create();

     // use attribute definition to get a BizDocAttributeTransform, identify attribute
    BizDocAttribute bda = new BizDocAttribute(attr, "envelope", null, "STRING", false);
    EnvelopeData ed = new EnvelopeData(attr, qry, new BizDocAttributeTransform(bda, xFn, args, preFn, preFnArgs));
    
    ValuesEmulator.put(envelopeIData, attr, ed);

    setAttributeRequirement(ed.getId(), required);
  }
  
  
  /**
   * Flags the envelope for internal persistence and adds an error: message 247 for the database
   * statuses 120 and 210 that isDocRejected passes, and 290 otherwise. It then sets EDI Status and
   * asks StatusDBops to record the rejection. A database failure is added to the envelope as an
   * error instead of being thrown.
   */
  protected void rejectDoc( BizDocEnvelope bizdocEnv, int dbStatus, String reason, String status)
  {
    bizdocEnv.setInternalPersistOption(true);

    if(dbStatus == 210 || dbStatus == 120)
      EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("247"), reason);
    else
      EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("290"), reason);
        
    bizdocEnv.setStringValue("EDI Status", status);

    try {
        StatusDBops.getInstance().rejectDoc(bizdocEnv, dbStatus);
    }
    catch (Exception e) {
        EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("260"), e.getMessage() );
    }
  }


    /**
     * Checks an inbound document's control number and returns true when the document is to be
     * rejected. If structure validation is enabled in the TPA data, its result sets the return
     * value first. If inbound control number validation is off, that value is returned at once.
     * Otherwise the number is checked against the stored one, and a duplicate or out-of-sequence
     * outcome follows its configured action: NOTE adds an error, REJECT rejects and returns true,
     * IGNORE adds a warning.
     */
    public boolean isDocRejected(BizDocEnvelope env, IData docAsIData, String oldCNum)
    {
        boolean retval = false;
        boolean outOfSequence = false, duplicate = false;
        String msg = null;
        IData defaultTPAData = null, userTPAData = null;
        String senderID = env.getSenderId();
        String receiverID = env.getReceiverId();
        Map<String,String> attrMap = new HashMap<String,String>();
        String documentID = env.getDocumentId();
        BigDecimal cnum = null, oldCN = null;

        int dupAction = EDIEnvelopeDocType.NOTE;
        int outOfSequenceAction = EDIEnvelopeDocType.NOTE;
        int prodMode = 1005;


        try {
            // Both numbers must parse as decimals. If either fails, a warning is added and both
            // become DBConst.BIG_DECIMAL_NEGATIVE_ONE, and these values are passed on to the
            // checks below.
            cnum = new BigDecimal(documentID.trim());
            oldCN = new BigDecimal(oldCNum.trim());
        }
        catch (NumberFormatException e) {
            String msg1 = EDIDocTypeCommon.formatMessage("222", _standard);
            String msg2 = EDIDocTypeCommon.formatMessage("223", documentID );

            EDIDocTypeCommon.addWarning(env, msg1, msg2);

            cnum = DBConst.BIG_DECIMAL_NEGATIVE_ONE;
            oldCN = DBConst.BIG_DECIMAL_NEGATIVE_ONE;
        }

        try {

            // Any failure while loading TPA data is swallowed, so the lookups below may run with
            // either value null.
            defaultTPAData = EDIDocTypeCommon.getDefaultTPAData();
            userTPAData = EDIDocTypeCommon.getTPAData(senderID, receiverID, attrMap);
        }
        catch (Exception e) {}

        if (userTPAData != null) {
            // getTPAData filled attrMap with the TPAId, Sender and Receiver, which are named in
            // the processing message.
            String tpaUsageMessage = EDIDocTypeCommon.formatMessage("4024", attrMap.get("TPAId"), attrMap.get("Sender"), attrMap.get("Receiver")); 

            EDIDocTypeCommon.addProcessingMessage(env, tpaUsageMessage, tpaUsageMessage);
        }

        String validateControlNumberStructure = EDIDocTypeCommon.getTPAValue(defaultTPAData, userTPAData, "ControlNumberManagement/VDA/validateStructure");
        String validateControlNumber          = EDIDocTypeCommon.getTPAValue(defaultTPAData, userTPAData, "ControlNumberManagement/validateInboundEnvelopeControlNumbers");
        String dupActionString                = EDIDocTypeCommon.getTPAValue(defaultTPAData, userTPAData, "ControlNumberManagement/duplicateControlNumberAction");
        String outOfSequenceActionString      = EDIDocTypeCommon.getTPAValue(defaultTPAData, userTPAData, "ControlNumberManagement/outOfSequenceControlNumberAction");

        // The NOTE defaults set above are overwritten by the codes derived from the configured
        // action strings.
        dupAction            = EDIEnvelopeDocType.EnvelopeStatus.getAction(dupActionString);
        outOfSequenceAction  = EDIEnvelopeDocType.EnvelopeStatus.getAction(outOfSequenceActionString);

        boolean validateCtrlStr = false;
        if("true".equalsIgnoreCase(validateControlNumberStructure))
            validateCtrlStr = true;

        if(validateCtrlStr)
            retval =  !checkStructureControlNumber(env, docAsIData);

        boolean validateCtrl = false;
        if("true".equalsIgnoreCase(validateControlNumber))
            validateCtrl = true;


        if(! validateCtrl)
            return retval;
        try
        {
            // Both parsed numbers are checked before the database call. Any exception thrown here
            // goes to the same catch clauses as the database errors.
            EDIEnvelopeDocType.validateControlNumberParsed(cnum, documentID);
            EDIEnvelopeDocType.validateControlNumberParsed(oldCN, oldCNum);
            try
            {
                CntrlNumDBOps cndb = CntrlNumDBOps.getInstance();
                // Each boolean flag is true unless the matching action is REJECT. The database
                // reports a duplicate, out-of-sequence or invalid number by throwing the matching
                // exception.
                cndb.validateControlNumber(senderID, null, receiverID, null, _standard, prodMode, _version, "ENVELOPE", false, (dupAction != EDIEnvelopeDocType.REJECT), (outOfSequenceAction != EDIEnvelopeDocType.REJECT), oldCN, cnum );
            }
            catch (ItemNotFoundException nfd)
            {
                // No stored control number exists for this sender and receiver pair yet, so one is
                // set from the TPA data instead of being validated.
                EDIEnvelopeDocType.setCtrlFromTPA(env, userTPAData, defaultTPAData, senderID, receiverID, _standard, prodMode, _version, cnum );
            }

        } catch ( OutOfSequenceControlNumberException e) {
            outOfSequence = true;
            msg = e.getLocalizedMessage();
        } catch ( DuplicateControlNumberException e){
            duplicate = true;
            msg = e.getLocalizedMessage();
        } catch ( InvalidControlNumberException e){
            // An invalid control number is handled exactly like an out-of-sequence one.
            outOfSequence = true;
            msg = e.getLocalizedMessage();
        } catch ( Exception e){
            // Other failures only add a warning. Neither flag is set, so the status recorded below
            // is Valid.
            e.printStackTrace();

            String msg1 = EDIDocTypeCommon.formatMessage("226", _standard);
            String msg2 = EDIDocTypeCommon.formatMessage("229", new String[]{_standard, e.toString()});

            EDIDocTypeCommon.addWarning(env, msg1, msg2);
        }

        // Example: with dupAction REJECT, a DuplicateControlNumberException sets retval to true,
        // rejects with database status 120 and later sets the envelope status to Duplicate.
        if(duplicate)
        {
            if(dupAction == EDIEnvelopeDocType.NOTE) 
                    EDIDocTypeCommon.addError(env, EDIDocTypeCommon.formatMessage("245"), msg );
            else if(dupAction == EDIEnvelopeDocType.REJECT)
            {
                retval = true;
                rejectDoc( env, 120, msg, "Duplicate Control Number");
            }
            else if(dupAction == EDIEnvelopeDocType.IGNORE)
                EDIDocTypeCommon.addWarning(env, EDIDocTypeCommon.formatMessage("245"), msg );
        }
 
        // Example: with outOfSequenceAction REJECT, an out-of-sequence or invalid number rejects
        // with database status 210 and sets the envelope status to Out Of Sequence.
        if(outOfSequence)
        {
            if(outOfSequenceAction == EDIEnvelopeDocType.NOTE)
                    EDIDocTypeCommon.addError(env, EDIDocTypeCommon.formatMessage("246"), msg );
            else if(outOfSequenceAction == EDIEnvelopeDocType.REJECT)
            {
                retval = true;
                rejectDoc( env, 210, msg, "Out of Sequence Control Number");
            }
            else if(outOfSequenceAction == EDIEnvelopeDocType.IGNORE)
                    EDIDocTypeCommon.addWarning(env, EDIDocTypeCommon.formatMessage("246"), msg );
        }

        String envelopeControlNumberStatus = null;
        // Only one catch clause can run, so at most one of the two flags is set, and duplicate is
        // tested first.
        if(! validateCtrl)
            envelopeControlNumberStatus = "Not Validated";
        else if(duplicate)
            envelopeControlNumberStatus = "Duplicate";
        else if(outOfSequence)
            envelopeControlNumberStatus = "Out Of Sequence";
        else
            envelopeControlNumberStatus = "Valid";

        env.setStringValue("Envelope CtrlNum Status", envelopeControlNumberStatus);

        return retval;
    }
 

  // INBOUND
  public BizDocEnvelope createEnvelope(IData in) throws BizDocTypeException 
  {
    // Builds the envelope for a transaction that recognize has matched. It copies the sender,
    // receiver, document, group and FA values from the transaction record, then attaches the
    // content either as a tspace reservation or as encoded bytes. It also sets status attributes,
    // updates FA tracking and checks the FA status, and runs doDocQuery. After that it derives a
    // conversation ID from the instance ID query and applies TN_parms attributes. The result is
    // also recorded in the pipeline under transactionDocuments.
    BizDocEnvelope env = newEnvelope();

    IData tnparam = (IData) ValuesEmulator.get(in, "TN_parms");
    // A receive service named in TN_parms replaces the envelope's default one.
    String receiveService = ValuesEmulator.getString(tnparam, "$receiveSvc");
    if (receiveService != null) {
        env.setReceiveSvc( receiveService );
    }

    // These pipeline values are copied onto the envelope as string attributes further down.
    String batch = EDIEnvelopeDocType.getBatchInd(in);
    String encoding = ValuesEmulator.getString(in, "encodingUsed");
    String envelopeControlNumberStatus = ValuesEmulator.getString(in, "envelopeControlNumberStatus");
    String groupControlNumberStatus = ValuesEmulator.getString(in, "groupControlNumberStatus");

    IData edixtn = (IData) ValuesEmulatorUtil.get(in, KEY_EDIXTN);

    // Without the transaction record, the else branch gives the envelope zero-filled sender and
    // receiver IDs and no document ID or content.
    if (edixtn != null) {
        String senderID = ValuesEmulatorUtil.getString(edixtn,KEY_SENDERID);
        String receiverID = ValuesEmulatorUtil.getString(edixtn,KEY_RECEIVERID);
        String sq = ValuesEmulatorUtil.getString(edixtn,"SenderQualifier" );
        String sid = ValuesEmulatorUtil.getString(edixtn,"SenderIdentifier" );

        String rq = ValuesEmulatorUtil.getString(edixtn,"ReceiverQualifier" );
        String rid = ValuesEmulatorUtil.getString(edixtn,"ReceiverIdentifier" );
                                          
        // A missing or zero-filled ID is reported as an error. The exception is VDA, where the ID
        // is left unset here and may be set later by the envelope queries in doDocQuery.
        if(senderID != null && ! "000000000000000000000000".equals(senderID))
                env.setSenderId(senderID);
        else if(! "VDA".equals(_standard))
                EDIDocTypeCommon.addError(env, EDIDocTypeCommon.formatMessage("233"), EDIDocTypeCommon.formatMessage("232", sq, sid));

        if(receiverID != null && ! "000000000000000000000000".equals(receiverID))
                env.setReceiverId(receiverID);
        else if(! "VDA".equals(_standard))
                EDIDocTypeCommon.addError(env, EDIDocTypeCommon.formatMessage("234"), EDIDocTypeCommon.formatMessage("232", rq, rid));

        String documentID = ValuesEmulatorUtil.getString(edixtn,KEY_DOCID);
        String thisEnvelopeID = ValuesEmulatorUtil.getString(edixtn,"EnvelopeID");
        env.setDocumentId(documentID);
        Object reservation = ValuesEmulator.get(in, KEY_RID);
        // Reservation-backed content is added as a tspace part, and the envelope's in-memory
        // content is cleared. Otherwise Content is used as a String encoded with the pipeline
        // encoding, or as a byte array. A missing Content adds error 301, and any other type is
        // ignored.
        if (reservation != null) {
            env.addContentPart("EDIdata", KEY_CONTENTTYPE + "; charset=" + encoding, 
                                  0, -1, "tspace", (Reservation)reservation);
            env.setContent(null);
        } else {
            Object o = ValuesEmulatorUtil.get(in, KEY_CONTENT);
            if (o == null) {
                EDIDocTypeCommon.addError(env, EDIDocTypeCommon.formatMessage("301"), null);
            } else if(o instanceof String) {
                try {
                    EDIEnvelopeDocType.setContentBytes(env, ((String)o).getBytes(encoding), encoding );
                }
                catch (UnsupportedEncodingException e) {
                    String shortmsg = EDIDocTypeCommon.formatMessage("102",getName());
                    String fullmsg = EDIDocTypeCommon.formatMessage("114", encoding);
                    EDIDocTypeCommon.addError(env, shortmsg, fullmsg);
                }
            } else if (o instanceof byte[]) {
                EDIEnvelopeDocType.setContentBytes(env, (byte[])o, encoding );
            }
        }
        String thisGroupId = ValuesEmulatorUtil.getString(edixtn,KEY_GROUPID);
        env.setGroupId(thisGroupId);
        env.setStringValue("EDI Processing Mode", ValuesEmulatorUtil.getString(in, "processingMode"));

        String FACN = ValuesEmulatorUtil.getString(edixtn, "FGControlNumber");
        // The FA control number attribute is set only when it is non-empty.
        if(FACN != null && FACN.length() > 0)
            env.setStringValue("EDI FA Control Number", FACN);

        String FAGroupType = ValuesEmulatorUtil.getString(edixtn, "FGGroupType");
        String faReconciliationValue = ValuesEmulator.getString(in, "FAReconciliation");
        boolean FAReconciliation = "true".equalsIgnoreCase(faReconciliationValue);
        String FAAckStatus = ValuesEmulator.getString(edixtn, "FGAckStatus");

        String groupType = ValuesEmulator.getString(edixtn, "type");

        env.setStringValue("EDI Batch", batch);
        // Acknowledgment is NONE when FA reconciliation is requested in the pipeline, and DISABLE
        // otherwise.
        env.setStringValue("EDI Acknowledgment", (FAReconciliation ? "NONE" : "DISABLE"));
        env.setStringValue("EDI Status", "Processed");
        env.setStringValue("Envelope CtrlNum Status", envelopeControlNumberStatus);
        env.setStringValue("Group CtrlNum Status", groupControlNumberStatus);

        String processDocument = ValuesEmulatorUtil.getString(in, "processDocument");
        String transFAStatus = ValuesEmulatorUtil.getString(in, "FAStatus");
        // A missing FA status counts as accepted (A).
        if(transFAStatus == null)
            transFAStatus = "A";

        // Applies only to functional acknowledgment transactions. EANCOM, UNEDIFACT and ODETTE
        // pass false as the first flag, place FACN in the other argument slot and pass no group
        // type; every other standard passes true and includes FAGroupType.
        if(EDIDocTypeCommon.isFATransaction(_standard, _transaction))
        {
            if("EANCOM".equalsIgnoreCase(_standard) ||
                    "UNEDIFACT".equalsIgnoreCase(_standard) ||
                    "ODETTE".equalsIgnoreCase(_standard) )
                    EDIDocTypeCommon.updateTrackingData( false, env, FACN, null, documentID, groupType, _version, EDIDocTypeCommon.getFAAckStatus(FAAckStatus, false), thisGroupId, thisEnvelopeID, getId(), FAReconciliation, null);
            else
                EDIDocTypeCommon.updateTrackingData( true, env, null, FACN, documentID, groupType, _version, EDIDocTypeCommon.getFAAckStatus(FAAckStatus, true), thisGroupId, thisEnvelopeID, getId(), FAReconciliation, FAGroupType);
        }

        // VDA documents skip the FA status check.
        if(! "VDA".equals(_standard))
            checkFAStatus( env, processDocument, transFAStatus);

        byte[] temp = env.getContentBytes();
        IData docAsIData = null;

        // A reservation-backed envelope has no content bytes, so a prefix of at most the
        // configured threshold is read from the reservation for querying.
        if (temp == null && reservation != null) {
            temp = getLimitedBytes((Reservation) reservation);
        }
        // doDocQuery may already parse the document. The returned tree is reused so that the
        // instance ID query below parses only if it is still null.
        docAsIData = doDocQuery( env, temp, (Reservation)reservation, encoding, docAsIData);

        // A blank or null query skips this step. A null query result, a null conversation ID or
        // any exception each add an error, and the conversation ID is then not set here.
        if (_iidQuery != null && _iidQuery.trim().length() != 0) {
            String transid = null;
            try {
                if (docAsIData == null) {
                    docAsIData = parseDocument(temp, encoding);
                }
                Object tmp = getInstanceId(_iidQuery, docAsIData);
                if (tmp != null) {
                    transid = tmp.toString();
                }
                if (transid == null) {
                    String shortmsg = EDIDocTypeCommon.formatMessage("102",getName());
                    String fullmsg = EDIDocTypeCommon.formatMessage("104", _iidQuery);
                    EDIDocTypeCommon.addError(env, shortmsg, fullmsg);
                } else {
                    // The pipeline's switch indicator is passed to getConversationID as its force
                    // flag.
                    boolean force = EDIEnvelopeDocType.getSwitchInd(in);
                    String cid = EDIEnvelopeDocType.getConversationID(TRANS_PREFIX, getId(), env.getSenderId(),
                        env.getReceiverId(),transid, force);
                    if (cid == null) {
                        String shortmsg = EDIDocTypeCommon.formatMessage("102",getName());
                        String fullmsg = EDIDocTypeCommon.formatMessage("106");
                        EDIDocTypeCommon.addError(env, shortmsg, fullmsg);
                    } else {
                        env.setConversationId(cid);
                    }
                }
            } catch (Exception e) {
                String shortmsg = EDIDocTypeCommon.formatMessage("102", getName());
                String fullmsg = e.toString();
                EDIDocTypeCommon.addError(env, shortmsg, fullmsg);
            }
        }
    } else {
        env.setReceiverId("000000000000000000000000");
        env.setSenderId( "000000000000000000000000");
        env.setDocumentId(null);
        env.setContentBytes(null);
    }

    // System and custom attributes come from TN_parms. An explicit ConversationID there is applied
    // last, so it overrides any derived one.
    if (tnparam != null) {
        // The shared system-attribute transforms are built on first use and then kept in
        // EDIDocTypeCommon.
        if (EDIDocTypeCommon.sysAttributesBDAT == null) {
            EDIDocTypeCommon.setBDATForSystemAttributes();
        }
        collectAttributes(tnparam.getCursor(), env);

        String cid = ValuesEmulator.getString(tnparam, "ConversationID");
        if (cid != null) {
            env.setConversationId(cid);
        }
    }
        // transaction routed and created
    Values v = new Values();
    // Records the new document's internal ID and its type's ID and name in the pipeline for later
    // steps.
    v.put("docID", env.getInternalId());
    v.put("docTypeID", getId());
    v.put("docTypeName", getName());
    ValuesEmulator.put(in, "transactionDocuments", v);

    /*    Pick up the "Ignore" document flag from the pipeline
        and set it on the bizdoc env. */
    String ignorePrtDocument = ValuesEmulator.getString(in, "prtIgnoreDocument");
    // A prtIgnoreDocument flag in the pipeline is copied onto the envelope as an attribute.
    if( ignorePrtDocument != null) {
        EDIDocTypeCommon.addPRTIgnoreDocumentAttr(env, ignorePrtDocument);
    }

    return env;
  }

    /**
     * Reads at most Config.getXqlThresholdForXML() bytes from the reservation. The loop keeps
     * reading until the buffer is full or the stream ends. Example: with a threshold of 1000, a
     * 300-byte stream ends with bytesRead 300 and the array is trimmed to 300. A 5000-byte stream
     * stops at 1000 and returns the full buffer untrimmed. An IOException is swallowed, and the
     * array is returned in whatever state it has reached.
     */
    private byte[] getLimitedBytes(Reservation reservation) {
        byte[] temp = null;
        int bytesRead = 0;

        //  limit byte array size to XQLThresholdForXML 
        try {
            int threshold = Config.getXqlThresholdForXML();
            temp = new byte[threshold];

            int read = 0;
            InputStream inres = reservation.getInputStream();
            while (bytesRead < threshold && (read = inres.read(temp, bytesRead, threshold - bytesRead)) != -1) {
                bytesRead += read;
            }
            inres.close();
            if (bytesRead < threshold)
                temp = Arrays.copyOf(temp, bytesRead);
        } catch (IOException io) { }
        return temp;
    }

    /**
     * Runs the envelope and attribute queries against the content, parsing it only when a query
     * needs the tree, and returns the tree so the caller can reuse it. For VDA it also reads the
     * old control number, sets the sender and receiver from the envelope queries and runs
     * isDocRejected, before it applies the attribute queries that every standard uses.
     */
    private IData doDocQuery(BizDocEnvelope env, byte[] temp, Reservation reservation, String encoding, IData docAsIData)
    {

        if (temp == null && reservation != null) {
            temp = getLimitedBytes(reservation);
        }

        if ("VDA".equals(_standard)) {
            // Stays 00000 if a parsed tree was passed in, or if parsing fails before the five
            // characters are read.
            String oldCNum = "00000";
            try {
                if (docAsIData == null) {
                    docAsIData = parseDocument(temp, encoding);

                    // The old control number is taken as five characters starting at byte offset
                    // 23 of the raw content, decoded with the document encoding.
                    oldCNum = new String(temp, 23, 5, encoding);
                }
            } catch(Exception ex) {
                String shortmsg = EDIDocTypeCommon.formatMessage("102", getName());
                String fullmsg = ex.toString();
                EDIDocTypeCommon.addError(env, shortmsg, fullmsg);
            }

            if(envelopeIData != null)
            {
                // Walks every registered envelope query. An entry with no EnvelopeData is skipped,
                // and a failure in one query adds an error without stopping the others.
                Enumeration e = ValuesEmulatorUtil.keys(envelopeIData);
                while(e.hasMoreElements())
                {
                    String name = (String) e.nextElement();
                    EnvelopeData ed = getEnvelopeData(name);
                    if(ed == null) 
                        continue;

                    String[] qry_result = null;
                    Object xform_val = null;
                    String e_id = ed.getId();
                    String e_xql = ed.getQuery();
                    BizDocAttributeTransform e_bdat = ed.getAttributeTransform();

                    try
                    {
                        // A null query result throws when toString is called and is reported as an
                        // error for that query only.
                        Object attribValue = (String)getInstanceId(e_xql, docAsIData);

                        qry_result = new String[] { attribValue.toString() };

                        // A missing transform, or function -1, means the raw query value is used
                        // unchanged.
                        if (e_bdat == null || e_bdat.getFunction() == -1)
                            xform_val = attribValue;
                        else
                            xform_val = e_bdat.apply(qry_result);
    

                        // Only the SenderID and ReceiverID entries change the envelope. Each
                        // setter receives both the transformed value and the raw query result.
                        if(xform_val != null) 
                            if(e_id.equals(KEY_SENDERID))
                                BizDocAttributeTransform.validateAndSetSender(env, xform_val.toString(), qry_result[0] );
                            else if(e_id.equals(KEY_RECEIVERID))
                                BizDocAttributeTransform.validateAndSetReceiver(env, xform_val.toString(), qry_result[0] );
                    }
                    catch (Exception ex)
                    {
                        String shortmsg = EDIDocTypeCommon.formatMessage("102", getName());
                        String fullmsg = ex.toString();

                        EDIDocTypeCommon.addError(env, shortmsg, fullmsg);
                    }
                }
            }
            // Its boolean result is not used here. Any rejection shows through the status, the
            // errors and the persist flag that it sets on the envelope.
            isDocRejected(env, docAsIData, oldCNum );
        }

        if (_queries != null) {
            IDataCursor cur = _queries.getCursor();
            try {
                // Each attribute query is evaluated separately. A failure adds an error for that
                // attribute and the loop moves on to the next one.
                while (cur.hasMoreData()) {
                    cur.next();
                    try {
                        String attribId = cur.getKey();
                        String query = (String)cur.getValue();

                        // The document is parsed on first need and reused while the result is
                        // non-null. If parsing yields null, getInstanceId returns null and
                        // setAttribute treats the attribute as blank.
                        if (docAsIData == null) {
                            docAsIData = parseDocument(temp, encoding);
                        }
                        Object attribValue = getInstanceId(query, docAsIData);

                        setAttribute(env, attribId, attribValue, getAttributeTransform(attribId), docAsIData );
                    }
                    catch (Exception e) {
                        String shortmsg = EDIDocTypeCommon.formatMessage("102", getName());
                        String fullmsg = e.toString();

                        EDIDocTypeCommon.addError(env, shortmsg, fullmsg);
                    }
                }
            } finally {
                cur.destroy();
            }
        }
        // The cursor is destroyed in finally, even when a parse or an attribute step throws
        // something other than the caught exceptions.
        return docAsIData;
    }


    public static void setAttribute(BizDocEnvelope env, String attribId, Object value, BizDocAttributeTransform transform, IData src )
            throws Exception
    {
        // Function -1 means no transform. Function 99 calls a custom service with the parsed
        // document in the pipeline as SourceDoc. Any other function applies the built-in transform
        // to the value's string form.
        int transformFunction = transform.getFunction();
        switch (transformFunction)
        {
            case -1:
                // no transform
                break;
            case 99:
            {
                IData pipe = IDataFactory.create( new Object[][] { { "SourceDoc", src } } );
                value = transform.applyCustom(new String[]{value==null?null:value.toString()}, pipe); //apply custom IS service (func 99);
                break;
            }
            default:
                value = transform.apply(new String[]{value==null?null:value.toString()}); //apply txform
        }
        // Blank results are not stored; they only raise an error when the doc type marks the
        // attribute as required. Example: a value of two spaces trims to length 0 and is skipped.
        // Non-blank values are stored through the wm.tn.doc:setAttribute service.
        if ((value == null) || (value.toString().trim().length() <= 0)){
            if (env.getDocType().isAttributeRequired(attribId))  {
                BizDocAttribute attributeDef = env.getDocType().getAttribute(attribId);
                EDIDocTypeCommon.addError(env,"Missing Required Attribute: "+attributeDef.getName(),"");
            }
        } else {
            IData pipe = IDataFactory.create(new Object[][]{{"bizdoc", env}, {"attribId", attribId}, {"attribValue", value}});
            pipe = Service.doInvoke("wm.tn.doc", "setAttribute", pipe);
        }

    }


  private void checkFAStatus(BizDocEnvelope bizdocEnv, String processDocument, String transFAStatus)
  {
     // Decides whether the FA status allows processing under the processDocument rule. "Only
     // Accepted" passes FA, A and E; "Not Rejected" also passes P; any other rule never rejects.
     // Example: "Only Accepted" with status P rejects, setting EDI Status to "Generate FA - " plus
     // the status text. Status E under the same rule is not rejected, but it still adds error 291
     // because it is neither A nor FA.
     boolean rejected = false;

     String FAStatusString = EDIDocTypeCommon.getFAStatusString(transFAStatus);

     String reason = EDIDocTypeCommon.formatMessage("274", FAStatusString);

     if( "Only Accepted".equals(processDocument))
        rejected = ! ("FA".equals(transFAStatus) ||
	      "A".equals(transFAStatus) ||
	      "E".equals(transFAStatus) );
     else if ( "Not Rejected".equals(processDocument))
        rejected = ! ("FA".equals(transFAStatus) ||
	      "A".equals(transFAStatus) ||
	      "P".equals(transFAStatus) ||
	      "E".equals(transFAStatus) );

     if( rejected )
     {
            rejectDoc(bizdocEnv, reason, "Generate FA - "+FAStatusString );
     }
     else if( !"A".equals(transFAStatus) &&
	      !"FA".equals(transFAStatus)  )
            EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("291"), reason);
  }

  private void rejectDoc(BizDocEnvelope bizdocEnv, String reason, String status)
  {
     // Differs from the four-argument version in two ways: it always uses message 290, and it
     // makes no StatusDBops call, so the rejection is recorded only on the envelope.
     bizdocEnv.setInternalPersistOption(true);
     EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("290"), reason);
     bizdocEnv.setStringValue("EDI Status", status);
  }

  public String getContentType(BizDocEnvelope bizdoc)
  {
    return EDIDocTypeCommon.getContentType(bizdoc);
  }

  public String attributesListToString()
  {
      // Returns an empty string when there are no attribute IDs. Otherwise it returns a leading
      // newline followed by one tab-indented line per ID, each formatted from the
      // BizDocAttributeStore lookup.
      String newline = System.getProperty("line.separator");
      StringBuffer attList = new StringBuffer();
      Enumeration al = getAttributeIds();
      if (al != null){
        attList.append(newline);
        for(;al.hasMoreElements();){
            attList.append("\t\t"+BizDocAttributeStore.get((String)al.nextElement(), true)+newline);
        }
      }
      return attList.toString();
  }


  public String attributeTransformToString()
  {
      // Builds one line per attribute ID, giving the ID in parentheses followed by the string form
      // of its transform; the result is empty when there are no IDs.
      String newline = System.getProperty("line.separator");
      StringBuffer attrTransformList = new StringBuffer();
      Enumeration e = getAttributeIds();

      if (e != null){
        for(;e.hasMoreElements();){
            String id = (String)e.nextElement();
            attrTransformList.append("\t\t  ("+id+")  "+getAttributeTransform(id)+newline);
        }
      }
      return attrTransformList.toString();
  }


  @Override
  public String toString() {
      // Builds a multi-line summary of the type, with labels taken from localized SystemLog2
      // messages. The pre-routing flags line is added only when those flags exist.
      String newline = System.getProperty("line.separator");
      StringBuffer sb = new StringBuffer();
      sb.append(newline+"------( "+SystemLog2.clientFormat(1,7058)+" )------"+newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7051)+":\t\t\t\t"+getId()+newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7024)+":\t\t\t\t"+getName()+newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7025)+":\t\t\t"+getDescription()+newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7055)+":\t\t"+_standard+newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7056)+":\t\t"+_version+newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7057)+":\t\t"+_transaction+newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7050)+":\t\t"+_iidQuery+newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7026)+":\t\t\t"+isDeleted()+newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7027)+":  \t\t\t"+isHidden()+newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7052)+":\t\t"+getLastModifiedTime()+newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7029)+":\t\t"+getValidationService().toString()+newline);
      if(getPreRoutingFlags() != null)
          sb.append("\t"+SystemLog2.clientFormat(1,7053)+":"+newline+getPreRoutingFlags().toString()+newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7038)+":\t\t"+attributesListToString() +newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7040)+":"+newline+attributeTransformToString()+newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7041)+":\t\t"+get(6)+newline+newline);
      sb.append("\t"+SystemLog2.clientFormat(1,7048)+":\t\t\t  "+isRoutable()+newline);

      return sb.toString();
  }


  /**
   * Compares two versions of this doc type field by field and adds an ActivityLogEntry to logs for
   * each difference, keyed by the prior type's ID. The fields covered are name, description,
   * deleted, hidden, instance ID query, validation service, each pre-routing flag, the attribute
   * list with its transforms, the value of get(6), and the routable flag. Values are compared
   * through their String.valueOf forms, so null reads as "null".
   */
  public void compare(BizDocType oldType, BizDocType newType, Vector<ActivityLogEntry> logs) {
	// Compare through all the fields in the doctype
	EDITransactionDocType priorDocType = (EDITransactionDocType)oldType;
	EDITransactionDocType newDocType = (EDITransactionDocType)newType;
	try {
		if (priorDocType != null && newDocType != null) {
		    // Doc type name
		    if( !priorDocType.getName().equals(newDocType.getName()) ) {
			logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7024),
									priorDocType.getName(),
									newDocType.getName(),
									priorDocType.getId()
			));
		    }
		    
		    // Null and empty descriptions both become the text "null", so they compare as equal.
		    String pDescription = (priorDocType.getDescription()!=null && priorDocType.getDescription().length()!=0?priorDocType.getDescription():"null");
		    String nDescription = (newDocType.getDescription()!=null && newDocType.getDescription().length()!=0?newDocType.getDescription():"null");
		    
		    // Doc type description
		    if( !pDescription.equals(nDescription) ) {
			logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7025),
									pDescription,
									nDescription,
									priorDocType.getId()
			));
		    }
		    
		    // Doc type deletion status
		    if( !(String.valueOf(priorDocType.isDeleted())).equals(String.valueOf(newDocType.isDeleted()))) {
			logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7026),
									String.valueOf(priorDocType.isDeleted()),
									String.valueOf(newDocType.isDeleted()),
									priorDocType.getId()
			));
		    }
		    
		    // Doc type visibility status
		    if(!(String.valueOf(priorDocType.isHidden())).equals(String.valueOf(newDocType.isHidden()))) {
			logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7027),
									String.valueOf(priorDocType.isHidden()),
									String.valueOf(newDocType.isHidden()),
									priorDocType.getId()
			));
		    }
		    
		    // Doc type instance id query
		    if(!(String.valueOf(priorDocType._iidQuery)).equals(String.valueOf(newDocType._iidQuery))) {
			logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7050),
									String.valueOf(priorDocType._iidQuery),
									String.valueOf(newDocType._iidQuery),
									priorDocType.getId()
			));
		    }
		    
		    // Doc type validation service
		    if(!(String.valueOf(priorDocType.getValidationService())).equals(String.valueOf(newDocType.getValidationService()))) {
			logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7029),
									String.valueOf(priorDocType.getValidationService()),
									String.valueOf(newDocType.getValidationService()),
									priorDocType.getId()
			));
		    }
		    
		    // Prerouting flags (Verify)
		    if(!(String.valueOf(priorDocType.getPreRoutingFlags().getVerify())).equals(String.valueOf(newDocType.getPreRoutingFlags().getVerify()))) {
			logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7053)+":"+SystemLog2.clientFormat(1,7032),
									String.valueOf(priorDocType.getPreRoutingFlags().getVerify()),
									String.valueOf(newDocType.getPreRoutingFlags().getVerify()),
									priorDocType.getId()
			));
		    }		
		    
		    // Prerouting flags (Validate)
		    if(!(String.valueOf(priorDocType.getPreRoutingFlags().getValidate())).equals(String.valueOf(newDocType.getPreRoutingFlags().getValidate()))) {
			logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7053)+":"+SystemLog2.clientFormat(1,7033),
									String.valueOf(priorDocType.getPreRoutingFlags().getValidate()),
									String.valueOf(newDocType.getPreRoutingFlags().getValidate()),
									priorDocType.getId()
			));
		    }		
		    
		    // Prerouting flags (Persist)
		    if(!(String.valueOf(priorDocType.getPreRoutingFlags().getPersist())).equals(String.valueOf(newDocType.getPreRoutingFlags().getPersist()))) {
			logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7053)+":"+SystemLog2.clientFormat(1,7034),
									String.valueOf(priorDocType.getPreRoutingFlags().getPersist()),
									String.valueOf(newDocType.getPreRoutingFlags().getPersist()),
									priorDocType.getId()
			));
		    }		
		    
		    // Prerouting flags (Unique Option)
		    if(!(String.valueOf(priorDocType.getPreRoutingFlags().getUniqueOption())).equals(String.valueOf(newDocType.getPreRoutingFlags().getUniqueOption()))) {
			logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7053)+":"+SystemLog2.clientFormat(1,7035),
									String.valueOf(priorDocType.getPreRoutingFlags().getUniqueOption()),
									String.valueOf(newDocType.getPreRoutingFlags().getUniqueOption()),
									priorDocType.getId()
			));
		    }		
		    
		    // Prerouting flags (Persist Option)
		    if(!(String.valueOf(priorDocType.getPreRoutingFlags().getPersistOption())).equals(String.valueOf(newDocType.getPreRoutingFlags().getPersistOption()))) {
			logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7053)+":"+SystemLog2.clientFormat(1,7036),
									String.valueOf(priorDocType.getPreRoutingFlags().getPersistOption()),
									String.valueOf(newDocType.getPreRoutingFlags().getPersistOption()),
									priorDocType.getId()
			));
		    }		
		    
		    // Prerouting flags (Duplicate Check Svc)
		    if(!(String.valueOf(priorDocType.getPreRoutingFlags().getDupCheckSvc())).equals(String.valueOf(newDocType.getPreRoutingFlags().getDupCheckSvc()))) {
			logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7053)+":"+SystemLog2.clientFormat(1,7037),
									String.valueOf(priorDocType.getPreRoutingFlags().getDupCheckSvc()),
									String.valueOf(newDocType.getPreRoutingFlags().getDupCheckSvc()),
									priorDocType.getId()
			));
		    }		
		    
		    
			// Attribute IDs
			Enumeration priorIDs = priorDocType.getAttributeIds();
			Enumeration newIDs = newDocType.getAttributeIds(); 
			int priorIDsLength = 0;
			int newIDsLength = 0;
			
			while(priorIDs.hasMoreElements()) {
				priorIDs.nextElement();
				priorIDsLength++;
			}
			
			while(newIDs.hasMoreElements()) {		     	        	 
				newIDs.nextElement();
				newIDsLength++;
			}
			
			String[] priorIDsArray = new String[priorIDsLength];
			String[] newIDsArray = new String[newIDsLength];
			String[] priorAttrTransformArray = new String[priorIDsLength];
			String[] newAttrTransformArray = new String[newIDsLength];
			
			priorIDs = priorDocType.getAttributeIds();
			newIDs = newDocType.getAttributeIds();
			
			int priorIDsLoop = 0;
			int newIDsLoop = 0;
			
		    while(priorIDs.hasMoreElements()) {
			  priorIDsArray[priorIDsLoop] = (String)priorIDs.nextElement();
                          // Transforms are read straight from the inherited attribs data and later
                          // compared by their toString form.
                          BizDocAttributeTransform priorAttrTransform = (BizDocAttributeTransform) ValuesEmulator.get(priorDocType.attribs, priorIDsArray[priorIDsLoop]);
			  priorAttrTransformArray[priorIDsLoop] = priorAttrTransform.toString();
			  priorIDsLoop++;	       
		    }

		    while(newIDs.hasMoreElements()) {
			  newIDsArray[newIDsLoop] = (String)newIDs.nextElement();
                          BizDocAttributeTransform newAttrTransform = (BizDocAttributeTransform) ValuesEmulator.get(newDocType.attribs, newIDsArray[newIDsLoop]);
			  newAttrTransformArray[newIDsLoop] = newAttrTransform.toString();
			  newIDsLoop++;	       
		    }
			
		    boolean foundOldAttrs = false;
			boolean foundNewAttrs = false;
			
			// All attributes were added
			if( priorIDsArray.length == 0 && newIDsArray.length != 0) {
				logs.add(createActivityLog(
										"INSERT",
									SystemLog2.clientFormat(1,7038),
										"",
										String.valueOf(newDocType.attributesListToString()),
										priorDocType.getId()
				));
			// All attributes were removed
			} else if( priorIDsArray.length != 0 && newIDsArray.length == 0) {
				logs.add(createActivityLog(
										"DELETE",
									SystemLog2.clientFormat(1,7038),
										String.valueOf(priorDocType.attributesListToString()),
										"",
										priorDocType.getId()
				));
			} else if ( priorIDsArray.length != 0 && newIDsArray.length != 0) {
				// Same number of attributes - value updates or replaced attributes
				if ( priorIDsArray.length == newIDsArray.length ) {
					for( int i=0; i<priorIDsArray.length; i++) {
						foundOldAttrs = false;
						for( int j=0; j<newIDsArray.length; j++) {
							// Found an existing Attribute
							if( priorIDsArray[i].equals(newIDsArray[j]) ) {
								if( !priorAttrTransformArray[i].equals(newAttrTransformArray[j])) {
									logs.add(createActivityLog(
														"UPDATE",
														SystemLog2.clientFormat(1,7040),
														priorAttrTransformArray[i],
														newAttrTransformArray[j],
														priorDocType.getId()
									));
								}
								foundOldAttrs = true;
								break;
							}
						}
						if (!foundOldAttrs) {
						    for(int l=0; l<newIDsArray.length; l++) {
							    foundNewAttrs = false;
							for(int m=0; m<priorIDsArray.length; m++) {
								if(newIDsArray[l].equals(priorIDsArray[m])) {
									foundNewAttrs = true;
									break;
								}
							}	
								if (!foundNewAttrs) {
										logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7038),
									priorIDsArray[i],
									newIDsArray[l],
									priorDocType.getId()
										));
								}
						    }
						}
					}	
				// Attributes were added
				} else if( priorIDsArray.length < newIDsArray.length ) {
					// More new IDs than prior ones. A new ID found in prior gets a transform
					// UPDATE if the transforms differ; one not found is logged as an INSERT with
					// its store name and ID. Note that the UPDATE lists the new transform first.
					for( int i=0; i<newIDsArray.length; i++) {
						foundOldAttrs = false;
						for( int j=0; j<priorIDsArray.length; j++) {
							if( newIDsArray[i].equals(priorIDsArray[j]) ) {
								if(!newAttrTransformArray[i].equals(priorAttrTransformArray[j])) {
									logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7040),
									newAttrTransformArray[i],
									priorAttrTransformArray[j],
									priorDocType.getId()
									));
								}
								foundOldAttrs = true;
								break;
							}
						}
						if (!foundOldAttrs) {
							logs.add(createActivityLog(
									"INSERT",
									SystemLog2.clientFormat(1,7038),
									"",
									BizDocAttributeStore.get(newIDsArray[i]).getName() + " ("+newIDsArray[i]+")",
									priorDocType.getId()
										));
						}		    
					}	
				// Attributes were removed
				} else if( priorIDsArray.length > newIDsArray.length ) {
					// Fewer new IDs than prior ones. A prior ID found in new gets a transform
					// UPDATE if the transforms differ; one not found is logged as a DELETE with
					// its store name and ID.
					for( int i=0; i<priorIDsArray.length; i++) {
						foundOldAttrs = false;
						for( int j=0; j<newIDsArray.length; j++) {
							if( priorIDsArray[i].equals(newIDsArray[j]) ) {
								if( !priorAttrTransformArray[i].equals(newAttrTransformArray[j])) {
									logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7040),
									priorAttrTransformArray[i],
									newAttrTransformArray[j],
									priorDocType.getId()
									));
								}
								foundOldAttrs = true;
								break;
							}
						}
						if (!foundOldAttrs) {				
							logs.add(createActivityLog(
									"DELETE",
									SystemLog2.clientFormat(1,7038),
									BizDocAttributeStore.get(priorIDsArray[i]).getName()+ " ("+priorIDsArray[i]+")",
									"",
									priorDocType.getId()
										));
						}		    
					}	
				}
			}
		    
		    // Required Attributes
		   String priorReqdAttr = String.valueOf(priorDocType.get(6));
		   // null to non-null is an INSERT, non-null to null is a DELETE, and any other difference
		   // is an UPDATE.
		   String newReqdAttr = String.valueOf(newDocType.get(6));
			   // Required attributes were added
			if( priorReqdAttr.equals("null") && !newReqdAttr.equals("null")) {
				logs.add(createActivityLog(
									"INSERT",
									SystemLog2.clientFormat(1,7041),
									"",
									newReqdAttr,
									priorDocType.getId()
				));
			// All required attributes were removed
			} else if( !priorReqdAttr.equals("null") && newReqdAttr.equals("null")) {
				logs.add(createActivityLog(
									"DELETE",
									SystemLog2.clientFormat(1,7041),
									priorReqdAttr,
									"",
									priorDocType.getId()
				));
			// Checks whether required Attribute Names were modified
			} else if( !priorReqdAttr.equals(newReqdAttr)) {
				logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7041),
									priorReqdAttr,
									newReqdAttr,
									priorDocType.getId()
				));
			}
		    
		    // Large doc support - Is Routable flag
		    if(!(String.valueOf(priorDocType.isRoutable())).equals(String.valueOf(newDocType.isRoutable()))) {
			logs.add(createActivityLog(
									"UPDATE",
									SystemLog2.clientFormat(1,7048),
									String.valueOf(priorDocType.isRoutable()),
									String.valueOf(newDocType.isRoutable()),
									priorDocType.getId()
			));
		    }
	    }
	} catch (Exception e) {
		// Any exception ends the comparison, and the entries already added to logs stay there.
		e.printStackTrace();
	}
  }

  // used for the content stored in the type
  @Override
  public BizDocType copy()
  { 
    // Copies through the getIData and setIData round trip, so the copy gets every field that
    // getIData writes.
    EDITransactionDocType edt = new EDITransactionDocType();
    edt.setIData(getIData());
    return edt;
  }

  /**
   * Converts raw content into an IData tree in two service calls on one pipeline. First the
   * template is looked up by transaction, package, standard and version. If a template object
   * comes back, its key is renamed to EDItemplate, the decoded text is added as edidata, and the
   * conversion service runs. The method returns EDIValues, or null when there is no template or no
   * result.
   */
  public IData parseDocument(byte[] b, String encoding) throws Exception {
    IData retval = null;
    IData pipe = IDataFactory.create();
    IDataCursor cur = pipe.getCursor();
    cur.insertAfter("name",_transaction);
    cur.insertAfter("packageName","WmEDIforTN");
    cur.insertAfter("standard",_standard);
    cur.insertAfter("version",_version);
    Service.doInvoke(GET_TEMPLATE_SVC,pipe);

    if (cur.first("templateObject") && cur.getValue()!=null) {
        cur.setKey("EDItemplate");
        String edidata = new String(b,encoding);

        // VDA content has every LF and CR removed before conversion.
        if( "VDA".equals(_standard) )
        {
            edidata = edidata.replaceAll("\n", "");
            edidata = edidata.replaceAll("\r", "");
        }

        // The cursor is moved to the first entry so that edidata is inserted directly after it.
        cur.first();
        cur.insertAfter("edidata",edidata);
        Service.doInvoke(TO_VALUES_SVC,pipe);
        if(cur.first("EDIValues")) {
            retval = (IData)cur.getValue();
        }
    }
    return retval;
  }

  // NOTE: have to parse the document
  // INBOUND
  public Object getInstanceId(String query, IData data) throws Exception
  {
    // Returns null for a null tree, so callers such as setAttribute see a missing value rather
    // than an exception.
    Object retval = null;
    if(data == null) {
        return retval;
    }

    // Loads the flat-file schema named after this type. Example: standard S, version 1 and
    // transaction T give "EDIFFSchema.S.V1:TT".
    String schema = "EDIFFSchema."+_standard+".V"+_version+":T"+_transaction;
    DocumentDefinition docDef = NodeUtil.getDocument(schema);
    interfaces.NodeUsageContainer nuc = docDef.getNodeUsageContainer();
    interfaces.NodeContainerIterator nci = nuc.getContainerIterator();

    // For VDA, the first path steps are rewritten by updateQuery using the schema's first node.
    // Tokens it does not handle are appended unchanged, and the rebuilt query always starts with
    // "/".
    if("VDA".equals(_standard))
    {
      if(nci.next())
      {
          StringTokenizer st = new StringTokenizer(query, "/");

          String queryNew = "";

          if (st.hasMoreTokens()) 
              queryNew = updateQuery(st, nci, st.nextToken());
          else
              queryNew = query;

          while (st.hasMoreTokens()) 
              queryNew = queryNew +"/"+st.nextToken();

          query = queryNew;
      }

    }

    // The possibly rewritten query is parsed as a WmPath and resolved against the tree.
    WmPathItem[] path = WmPathInfo.parsePath(query);
    retval = IDataWmPathProcessor.getNode(data, path);
    return retval;
  }
    /**
     * Rewrites a query path so that node names become their schema alternate names. It matches the
     * first token against the current node, then the next token against the related node's usages,
     * and otherwise searches child containers recursively. An index suffix such as "[0]" is kept.
     * Example: tokens Header[0] and Field1, where node Header has the alternate name H1 and its
     * related usage Field1 has F1, give "/H1[0]/F1". Any tokens that do not match are appended
     * unchanged.
     */
    public String updateQuery(StringTokenizer st, interfaces.NodeContainerIterator nci, String token)
      {
            String newQuery = "";
	
			boolean match = false;
			NodeUsage nu = nci.getNodeUsage();
			String nodeName = nu.getName();
			String altName = nu.getAlternateName();

			// A token is compared without its index suffix, so "Header[2]" matches the node named
			// Header.
			int index = token.indexOf('[');
			if (index == -1) {
			  match =  token.equals(nodeName);
			}
			else {
			 match = token.substring(0, index).equals(nodeName);
			}

			if(match)
			{
				newQuery=newQuery+"/"+altName+(index!=-1?token.substring(index):"");

				if(st.hasMoreTokens())
				{
					token = st.nextToken();
					NodeDefinition nd = null;
					// If the related node cannot be loaded, the remaining tokens are appended
					// unchanged.
					try{
						nd = nu.getRelatedNode();
					}
					catch (StorageException se)
					{
					 newQuery = newQuery+"/"+token;
					 while(st.hasMoreTokens())
							newQuery = newQuery+"/"+st.nextToken();
					 return newQuery;
					}

					match = false;
					NodeUsage[] nodeUsages = nd.getNodeUsages();
					for (int i=0; i< nodeUsages.length; i++)
					{
						NodeUsage nodeUsage = nodeUsages[i];
						nodeName = nodeUsage.getName();
						altName = nodeUsage.getAlternateName();

						index = token.indexOf('[');
						if (index == -1) {
						  match =  token.equals(nodeName);
						}
						else {
						 match = token.substring(0, index).equals(nodeName);
						}

						if(match)
						{
							newQuery=newQuery+"/"+altName+(index!=-1?token.substring(index):"");
							break;
						}
					}

					// Once a direct usage matches, the remaining tokens are appended unchanged and
					// no deeper rewriting is done.
					if(match)
					{
						while(st.hasMoreTokens())
							newQuery = newQuery+"/"+st.nextToken();
						return newQuery;
					}

					// When the token is not a direct usage, the current position's child
					// containers are searched, and a match recurses with the child iterator for
					// the next level.
					interfaces.NodeContainerIterator childIterator = null;
					if(nci.getChildContainer() != null)
						childIterator =  nci.getChildIterator();

					while(childIterator != null && childIterator.next())
					{
							NodeUsage nodeUsage = childIterator.getNodeUsage();
							nodeName = nodeUsage.getName();
							altName = nodeUsage.getAlternateName();

							index = token.indexOf('[');
							if (index == -1) {
							  match =  token.equals(nodeName);
							}
							else {
							 match = token.substring(0, index).equals(nodeName);
							}

							if(match)
							{
									newQuery = newQuery+updateQuery(st, childIterator, token);
									break;
							}
					}

					// No child matched, so this token and all later ones are appended as they
					// stand.
					if (!match)
					{
							newQuery = newQuery+"/"+token;

							while(st.hasMoreTokens())
								newQuery = newQuery+"/"+st.nextToken();
					}

					return newQuery;
				}	else {			
					return newQuery;
				}
			}
			else
			{
				// A first token that does not match the current node leaves the whole query
				// unchanged apart from the leading slash.
				newQuery = newQuery+"/"+token;

				while(st.hasMoreTokens())
					newQuery = newQuery+"/"+st.nextToken();
			}
			return newQuery;
	}



  /**
   * Checks that the record counts stated in a VDA trailer match the records actually present. It
   * returns true whenever the check cannot apply: a null tree, a standard other than VDA, no first
   * entry, an unknown header, or no trailer record. Each mismatch or unparsable count adds a
   * warning and makes the result false, but the remaining fields are still checked.
   */
  private boolean checkStructureControlNumber(BizDocEnvelope env, IData data)
  {
      boolean retval = true;

      if(data == null || !"VDA".equals(_standard))
            return true;

      IDataCursor cur = data.getCursor();

      if(!cur.first())
         return true;

      String headerKey = null;
      String trailerKey = null;

      String key = cur.getKey();
      if(key == null) {
        return true;
      }

      // The first top-level key selects the header and trailer pair. If several rows share that
      // header, the last one wins.
      for(int i=0; i<EDIdata.VDAHeaders.length; i++)
      {
          if(EDIdata.VDAHeaders[i][0].equals(key)) {
            headerKey = key;
            trailerKey = EDIdata.VDAHeaders[i][1];
          }
      }

      Debug.log(4, "EDI", "checkStructureControlNumber: headerKey:"+headerKey);


      if (headerKey== null) {
          return true;
      }
      // header and trailer keys were recognized; count the records
      HashMap<String,Integer> map = new HashMap<String,Integer>();
      // The header itself counts as one record, and countIData adds the counts of every nested
      // record below it.
      map.put(headerKey,new Integer(1));

      IData vdaRecord = (IData)cur.getValue();
      cur.destroy();

      IData trailerRecord = null;

      countIData(vdaRecord, map);

      Object trailer = ValuesEmulator.get(vdaRecord, trailerKey);

      // The trailer may be a single record or an array; for an array, only its first element is
      // checked.
      if(trailer instanceof IData)
          trailerRecord = (IData)trailer;
      else if(trailer instanceof IData[])
          trailerRecord = ((IData[])trailer)[0];

      if(trailerRecord == null) {
        return true;
      }

      Debug.log(4, "EDI", "checkStructureControlNumber: trailerKey:"+trailerKey);


      cur = trailerRecord.getCursor();
      while(cur.hasMoreData())
      {
          cur.next();
          String fieldKey = cur.getKey();

          Debug.log(4, "EDI", "checkStructureControlNumber: fieldKey:"+fieldKey);

          // Only fields whose key contains "Satzart" or "SA" carry counts to check. A value that
          // is not an integer adds warning 141 and skips that field.
          if( fieldKey.contains("Satzart") || fieldKey.contains("SA") ) {
              Debug.log(4, "EDI", "checkStructureControlNumber: fieldKey:"+fieldKey+"matches");
              String fieldValue = (String)cur.getValue();

              int intValue = -1;
              try {
                  intValue = Integer.parseInt(fieldValue);
              } catch (NumberFormatException nfe) {
                  String msg = EDIDocTypeCommon.formatMessage("141", fieldValue, trailerKey, fieldKey);

                  EDIDocTypeCommon.addWarning(env, msg, msg);
                  retval = false;
                  continue;
              }

              // The first whitespace token of the key that has a count decides the result; tokens
              // without a count are skipped. Example: key "SA R1" with value "2", while R1 was
              // counted 3 times, adds warnings 142 and 143 and returns false.
              StringTokenizer st = new StringTokenizer(fieldKey);
              while(st.hasMoreTokens())
              {
                  String token = st.nextToken();
                  Integer count = map.get(token);
                  if(count == null)
                      continue;
                  else
                  {
                      if(intValue != count.intValue())
                      {
                          Debug.log(4, "EDI", "checkStructureControlNumber: fieldKey:"+fieldKey+" count does not match");

                          String msg1 = EDIDocTypeCommon.formatMessage("142", trailerKey, fieldKey, token);

                          String msg2 = EDIDocTypeCommon.formatMessage("143", trailerKey, fieldKey, token, count.toString(), fieldValue);


                          EDIDocTypeCommon.addWarning(env, msg1, msg2);
                          retval = false;
                      }
                  }

                  Debug.log(4, "EDI", "checkStructureControlNumber: fieldKey:"+fieldKey+" count matches");
                  break;
              }
          }
      }
      cur.destroy();

      return retval;
   }

   /**
    * Counts records by key across the whole tree. A nested IData adds 1 and an IData[] adds its
    * length, and each child is then counted recursively. Example: key R1 holding an array of 3
    * records under a header gives R1 the count 3, plus any R1 records nested deeper.
    */
   private void countIData(IData data, Map<String,Integer> map)
   {
       if(data == null)
          return;

      IDataCursor cur = data.getCursor();
      while(cur.hasMoreData()) 
      {
            cur.next();
            String key = cur.getKey();

            Object value = cur.getValue();
            if(value instanceof IData)
            {
                Integer count = map.get(key);
                if(count == null)
                    map.put(key, new Integer(1));
                else
                {
                    int num = count.intValue(); 
                    Integer countInc = new Integer(num+1);
                    map.put(key, countInc);
                }
                countIData((IData)value, map);
            }

            if( value instanceof IData[])
            {
                Integer count = map.get(key);
                int length = ((IData[])value).length;
                if(count == null)
                    map.put(key, new Integer(length));
                else
                {
                    int num = count.intValue(); 
                    Integer countInc = new Integer(num+length);
                    map.put(key, countInc);
                }
                IData[] valueIData = (IData[])value;
                for(int i=0;i<valueIData.length;i++)
                    countIData(valueIData[i],map);
            }
      }
      cur.destroy();
   }

  @Override
  public String getInstanceIdQuery()
  {
    return _iidQuery;
  };

  @Override
  public void setInstanceIdQuery(String query, String arg1, String arg2)
  {
    // Only the query is stored; the other two arguments are ignored.
    _iidQuery = query;
  };

  // OUTBOUND/INBOUND
  @Override
  public IData getIData() 
  {
    // Adds this type's fields to the inherited IData so that setIData can restore them. copy
    // depends on this round trip.
    IData idata = super.getIData();

    ValuesEmulatorUtil.put(idata, KEY_STD, _standard);
    ValuesEmulatorUtil.put(idata, KEY_VERSION, _version);
    ValuesEmulatorUtil.put(idata, "transaction", _transaction);
    ValuesEmulatorUtil.put(idata, "VERSION_NO", VERSION_NO);
    ValuesEmulatorUtil.put(idata, "iidQuery", _iidQuery);
    ValuesEmulatorUtil.put(idata, QUERY_KEY, _queries);
    ValuesEmulatorUtil.put(idata, "envelopeIData", envelopeIData);
    return idata;
  }

  public static IData create()
  {
    // Returns a new type built with the no-argument constructor, which sets the validation
    // service, with its standard, version and transaction still unset.
    return new EDITransactionDocType();
  }

  // OUTBOUND/INBOUND
  @Override
  public void setIData(IData idata) 
  {
    // Restores the fields that getIData writes. A missing query map becomes empty, while a missing
    // envelope map stays null.
    super.setIData(idata);
    _standard = ValuesEmulator.getString(idata, KEY_STD);
    _version = ValuesEmulator.getString(idata, KEY_VERSION);
    _transaction = ValuesEmulator.getString(idata, "transaction");
    _iidQuery = ValuesEmulator.getString(idata, "iidQuery");
    _queries = (IData) ValuesEmulator.get(idata, QUERY_KEY);
    if (_queries == null) {
        _queries = IDataFactory.create();
    }
    envelopeIData = (IData) ValuesEmulator.get(idata, "envelopeIData");
  }

  // OUTBOUND
  public void setContentBytes(BizDocEnvelope env, byte[] data)
  {
    // Replaces the bytes of an existing EDIdata part. Otherwise a new part is added, labelled with
    // the common encoding from EDIDocTypeCommon.
    BizDocContentPart part = env.getContentPart("EDIdata");
    if (part != null) {
      part.setBytes(data);
    } else {
      env.addContentPart("EDIdata",
			 KEY_CONTENTTYPE + "; charset=" + EDIDocTypeCommon.getEncoding(),
			 data, 0);
    }
  }

  public byte[] getContentBytes(BizDocEnvelope bizdoc) 
  {
    // Returns null when the envelope has no EDIdata part.
    BizDocContentPart part = bizdoc.getContentPart("EDIdata");
    if (part != null) {
      return part.getBytes();
    }
    return null;
  }

  public String getFtpFileExtension(BizDocEnvelope bizdoc)
  {
    return "edi";
  }

  public IData createPipeline(BizDocEnvelope bizdoc) throws BizDocTypeException
  {
    return EDIDocTypeCommon.createPipeline(bizdoc);
  }

  public static void main(String[] args)
  {
    IData innerData = IDataFactory.create(new Object[][] { {"a","value"} });
    IData rootData = IDataFactory.create(new Object[][] { {"root",innerData} });

    String query = "/root/a";
    WmPathItem[] path = WmPathInfo.parsePath(query);
    String result = (String) IDataWmPathProcessor.getNode(rootData, path);
    String message = EDIDocTypeCommon.formatMessage("104", "one", "two");
    message = EDIDocTypeCommon.formatMessage("106");
  }

  public Object getDeliveryContent(BizDocEnvelope bizdoc) throws IOException {
    // Returns the EDIdata part's content object, or null when the part does not exist.
    BizDocContentPart part = bizdoc.getContentPart("EDIdata");
    if (part != null) {
      return part.getContent();
    }
    return null;
  }

  public String getStandard() {
    return _standard;
  }

  public String getVersion() {
    return _version;
  }

  public String getTransaction() {
    return _transaction;
  }

  public String getDisplayName()
  {
    return "EDI Transaction";
  }

  @Override
  public void setAttributeQuery(BizDocAttribute attribute, String query, String contentPart, String ffSchema)
  {
    // Only the query is kept, keyed by attribute ID; the content part and flat-file schema
    // arguments are ignored.
    ValuesEmulator.put(_queries, attribute.getId(), query);
  }

  @Override
  public void clearAttributeQueries()
  {
    // Replaces the map instead of clearing it, so a map previously returned by getAttributeQueries
    // keeps its old entries.
    _queries = IDataFactory.create();
  }

  @Override
  public String getAttributeQuery(String id)
  {
    // Creates an empty map on first use so the lookup below always has a map to read.
    if (_queries == null) {
        _queries = IDataFactory.create();
    }
    return ValuesEmulator.getString(_queries, id);
  }


    @Override
    public IData getAttributeQueries() {
        return _queries;
    }


    public Reader getFormattedContentPart(BizDocEnvelope bizdoc, String partName)
  {
    // Decodes the part with the Java charset mapped from the encoding parameter of its MIME type,
    // and wraps the bytes in an EDIDocReader.
    BizDocContentPart part = bizdoc.getContentPart(partName);
    String mimeType = part.getMimeType();
    String encoding = BizDocContentPart.getFromMimeType(mimeType, "encoding");
    String javaEncoding = EncodingNames.getJavaName(encoding);

    byte[] partInByte = part.getBytes();
    return new EDIDocReader(new ByteArrayInputStream(partInByte), javaEncoding);
  }

    public boolean isFormattedContentPart(BizDocEnvelope bizdoc,
        String partName)  {

        // True only for a part named "edidata" (in any case) on a document that is not large and
        // whose doc type's toString does not contain "VDA". Since toString includes the standard,
        // this excludes VDA types.
        if ("edidata".equalsIgnoreCase(partName) && !bizdoc.isLargeDocument()&& !(bizdoc.getDocType().toString().contains("VDA")))
            return true;
        else
            return false;
    }


  /**
   * Applies the shared system attribute transforms first, then this type's custom attribute
   * transforms, all read from the TN_parms cursor. The caller's cursor is destroyed on every path
   * past the null check, so it must not be used after this call.
   */
  private void collectAttributes(IDataCursor tncur, BizDocEnvelope bizdoc)
  {
    if (tncur == null)
        return;

    if (EDIDocTypeCommon.sysAttributesBDAT != null) {
        EDIDocTypeCommon.addToAcitivityLog(2,"EDIEnvelopeDocType", 
                EDIDocTypeCommon.formatMessage("6006"),
                EDIDocTypeCommon.formatMessage("6006"));

            // set system attributes
        IDataCursor scur = EDIDocTypeCommon.sysAttributesBDAT.getCursor();
        while (scur.next()) 
        {
            BizDocAttributeTransform bdat = (BizDocAttributeTransform)scur.getValue();
            EDIDocTypeCommon.setSystemAttribute(tncur, bizdoc, bdat);
        }
        scur.destroy();
    }

    Enumeration<String> e = getAttributeIds();
    if (e == null) {
        // With no custom attribute IDs, only the system attributes have been applied.
        tncur.destroy();
        return;
    }
    EDIDocTypeCommon.addToAcitivityLog( 2,"EDIEnvelopeDocType",
            EDIDocTypeCommon.formatMessage("6007"),
            EDIDocTypeCommon.formatMessage("6007"));

            // set custom attributes
    while(e.hasMoreElements()) {
        String id = e.nextElement();
        BizDocAttributeTransform bdat = getAttributeTransform(id);
        EDIDocTypeCommon.setCustomAttribute(tncur, bizdoc, bdat);
    }
    tncur.destroy();
  }
}
