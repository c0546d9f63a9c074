/*
 * Template for a TRADACOMS transmission envelope, from the STX record to the END record, that
 * splits the envelope into child documents. getBuildResults inspects each record id. An MHD record
 * starts a file child unless its MHDTypeVersion type is RSGRSG, and any other record leads to a
 * batch. createChildTemplate then builds a file, RSGRSG or batch template from those flags and
 * hands each one the shared _mhdCounter. addChildDocument accepts only that last template, counts
 * the child and wraps it with the STX record and an END trailer. setDocumentStartInfo and
 * setDocumentInfo parse STX and END and check control numbers, and close runs the final count, RSG
 * and application-reference checks and decides whether to split. createDocumentInfo must run
 * before batch children or addChildDocument, since both read _thisInfo.
 */
package com.wm.edi.standard.tradacoms;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.edi.base.standard.framework.util.NSUtil;
import com.wm.edi.base.standard.tradacoms.Resources;
import com.wm.edi.base.standard.tradacoms.TransmissionInfo;
import com.wm.edi.base.standard.tradacoms.TransmissionUtils;
import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.ProcessControl;
import com.wm.edi.standard.framework.Template;
import com.wm.edi.standard.framework.util.BuildResult;
import com.wm.ff.parse.ErrorTracker;
import com.wm.ff.parse.NodeUsage;
import com.wm.ff.parse.OrderedNodeContainer;
import com.wm.ff.parse.ParseStatus;
import com.wm.ff.parse.ParsedElement;
import com.wm.ff.parse.StorageException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import wm.b2b.editn.EDIDocTypeCommon;
import wm.b2b.editn.db.CntrlNumDBOps;
import wm.b2b.editn.db.DuplicateControlNumberException;
import wm.b2b.editn.db.InvalidControlNumberException;
import wm.b2b.editn.db.OutOfSequenceControlNumberException;

public class TradacomsTransmissionTemplate extends BaseTradacomsTemplate
{

  /**
   * Recomputed by getBuildResults for each record. It is true only for an MHD record whose type is
   * not RSGRSG, and the child-template, child-document and attribute code all branch on it.
   */
  protected boolean _startFile;

  /**
   * Type and version of the most recent MHD record, passed to each file child template.
   */
  protected MHDTypeVersion _verInfo;

  /**
   * True from an RSGRSG MHD until the matching child document is added, so that child's template,
   * label and counting follow the RSGRSG path.
   */
  protected boolean _isRSGRSG;

  /**
   * The envelope's own DocumentInfo, captured by createDocumentInfo. It holds the raw STX record
   * prepended to every child and accumulates the child counts checked in close.
   */
  protected DocumentInfo _thisInfo;

  /**
   * Last template returned by createChildTemplate. addChildDocument rejects any other template.
   */
  protected Template _lastChildTemplate;

  /**
   * Set once a file child has no ApplicationReference; after that, no further file is checked.
   */
  protected boolean _hasInvalidAppRef;

  /**
   * Doc types of file children whose ApplicationReference differs from their doc type. Each entry
   * gets one activity log entry in close.
   */
  protected List _invalidAppRef = new LinkedList();

  /**
   * Records that an RSGRSG child was already added, so a second one logs TOO_MANY_RSG when
   * validating.
   */
  protected boolean _hasRSGRSG;

  /**
   * Turned on only by the custom setting "enforce" being "true", compared without regard to case,
   * in getCustomSettings.
   */
  protected boolean _enforceApplicationReference;

  /**
   * One counter shared by every child template this envelope creates.
   */
  protected MHDCounter _mhdCounter = new MHDCounter();

  /**
   * Collects errors from parsing END and the other non-STX envelope records. close reports them
   * all in one structural error.
   */
  protected ErrorTracker _errorTracker = new ErrorTracker();

  public TradacomsTransmissionTemplate(OrderedNodeContainer root, boolean undefDataAllowed)
  {
    super(root, undefDataAllowed, false);
  }

  public TradacomsTransmissionTemplate() throws IOException
  {
    // Builds on the TRADACOMS envelope definition and allows undefined data; loading that
    // definition can throw IOException.
    super(getTradacomsEnvelope(), true);
  }

  private static OrderedNodeContainer getTradacomsEnvelope() throws IOException
  {
    return NSUtil.getTRADACOMSenv();
  }

  public Template createChildTemplate(String id, OrderedNodeContainer children, boolean undefDataAllowed)
  {
    // Cleared first, so a constructor that throws leaves no earlier template for addChildDocument
    // to match.
    _lastChildTemplate = null;

    if (_startFile)
    {
      TradacomsFileTemplate tmp = new TradacomsFileTemplate(_verInfo, id, children, undefDataAllowed, _mhdCounter);
      tmp.setParentValdiate(_validate);
      _lastChildTemplate = tmp;
    }
    else if (_isRSGRSG)
    {
      TradacomsRSGRSGTemplate tmp = new TradacomsRSGRSGTemplate(children, undefDataAllowed, _thisInfo, _mhdCounter);
      tmp.setParentValidate(_validate);
      _lastChildTemplate = tmp;
    }
    else
    {
      // Batch path, used when the record neither starts a file nor is RSGRSG. The batch's first
      // record is the raw STX record, which needs _thisInfo to be set.
      BatchTemplate tmp = new BatchTemplate(children, undefDataAllowed, _mhdCounter);
      tmp.setParentValidate(_validate);
      tmp.setFirstRecord(_thisInfo.getFirstRecord());
      _lastChildTemplate = tmp;
    }
    
    return _lastChildTemplate;
  }

  public BuildResult[] getBuildResults(String id, ParsedElement record)
  {
    // Only an MHD record can start a file. For example, an MHD whose type is RSGRSG ends with
    // _startFile false and _isRSGRSG true.
    _startFile = ("MHD".equals(id));
    
    // catch RSGRSG at the beginning
    if (_startFile)
    {
      _verInfo = new MHDTypeVersion(record);
      if(_verInfo.getType().equals("RSGRSG"))
      {
        _startFile = false;
        _isRSGRSG = true;
      }
    }
    
    BuildResult[] retval = super.getBuildResults(id, record);

    // insert START_ENVELOPE_RESULT at beginning
    if (_startFile)
    {
      // Only a file start gets START_ENVELOPE_RESULT, placed at index 0. For example, two results
      // from the superclass become three, and an RSGRSG MHD gets no marker.
      BuildResult[] tmp = new BuildResult[retval.length + 1];
      tmp[0] = BuildResult.START_ENVELOPE_RESULT;
      System.arraycopy(retval, 0, tmp, 1, retval.length);
      retval = tmp;
    }

    return retval;
  }

  /**
   * Reads the value under key and stores it as a long reported child count. Null data, a missing
   * key or a non-numeric value leave the count unchanged, and the cursor is destroyed in each case
   * where data is non-null.
   */
  public static void extractEndInfo(IData data, DocumentInfo info, String key)
  {
    if (data != null)
    {
      IDataCursor cur = data.getCursor();

      String s = (String) IDataUtil.get(cur, key);
      if (s != null)
      {
        try
        {
          long l = Long.parseLong(s);
          info.setReportedChildCount(l);
        }
        catch (NumberFormatException e)
        {
          // ignore
        }
      }

      cur.destroy();
    }
  }

  public void setDocumentStartInfo(String id, ParsedElement record, DocumentInfo info, ParseStatus status, NodeUsage usage) throws StorageException
  {
    // get STX
    if (id != null && id.equals("STX"))
    {
      // Only STX is parsed here, using the document's own parse error tracker. Its raw text
      // becomes the first record that is later prepended to every child.
      IData data = super.parseRecord(usage, id, record, info, status, info.getParseErrorTracker());

      info.setPipelineInfo("envelope", data);

      info.setFirstRecord(record.getRawData());

      extractTransmissionStartInfo(data, info);
    }

  }

  /**
   * Marks the document as STX, copies every attribute of the extracted TransmissionInfo onto it,
   * then sets the wrapper's version, sender and receiver IDs and qualifiers, date, time and
   * control number.
   */
  public static void extractTransmissionStartInfo(IData data, DocumentInfo info)
  {
    info.setDocumentType("STX");

    TransmissionInfo tmp = TransmissionUtils.extractTransmissionStartInfo(data);

    // add attributes to document
    Map<String, String> attrib = tmp.getAttributes();
    for (String key : attrib.keySet())
    {
      info.addAttribute(key, attrib.get(key));
    }

    // add attributes to wrapper
    info.setVersion(tmp.getVersion());
    info.setSenderQualifier(tmp.getSenderQualifier());
    info.setSenderID(tmp.getSenderID());
    info.setReceiverID(tmp.getReceiverID());
    info.setReceiverQualifier(tmp.getReceiverQualifier());
    info.setDocDate(tmp.getDocDate());
    info.setDocTime(tmp.getDocTime());
    info.setControlNumber(tmp.getControlNumber());

  }

  public void setDocumentInfo(String id, ParsedElement record, DocumentInfo info, ParseStatus status, NodeUsage usage) throws StorageException
  {
    // stuff we need from the end - recordcount
    if (id != null)
    {
      if (id.equals("END"))
      {
        // Validation is on only while END is parsed and is reset to false right after. END01
        // supplies the reported child count compared in close.
        status.setValidation(_validate);
        IData data = super.parseRecord(usage, id, record, info, status, _errorTracker);

        extractEndInfo(data, info, "END01");
        status.setValidation(false);
      }
      else
      {
        // Other records are parsed only when validating. Each call with a non-END id then runs the
        // envelope control-number check, which writes the Envelope CtrlNum Status attribute.
        if(_validate)
        {
          status.setValidation(_validate);
          super.parseRecord(usage, id, record, info, status, _errorTracker);
          status.setValidation(false);
          
        }
        validateControlNumber(_validateControlNumber, info, _dupAction, _outOfSequenceAction, info.getTNSenderID(), info
            .getTNReceiverID(), "ENVELOPE", "Envelope CtrlNum Status");
      }
    }
  }

  public void close(DocumentInfo info)
  {
    super.close(info);

    // The stored envelope control number is updated only when updating is enabled and the
    // reprocessing level is STX.
    if(updateControlNumber() && getReprocessingLevel().equals("STX"))
    {
      updateControlNumber(info, "ENVELOPE");
    }
    
    info.addAttribute("MessageVersion", "1");
    info.addAttribute("Is Multiple Envelope", "false");  // can never be true

    info.addAttribute("Has RSGRSG", _hasRSGRSG ? "true" : "false");

    // validate counter
    if (_validate)
    {
      String syntaxRules = info.getAttribute("SyntaxRulesIdentifier");
      // With ANAA syntax rules, an envelope must contain an RSGRSG whose second control number and
      // receiver reference equal the STX control number and receiver qualifier, and a null on
      // either side counts as a mismatch. Other syntax rules must carry no second control number
      // or receiver reference.
      if ("ANAA".equals(syntaxRules))
      {
        if (_hasRSGRSG)
        {
          String control1 = info.getControlNumber();
          String control2 = info.getSecondControlNumber();

          if (control1 == null || control2 == null || !control1.equals(control2))
            info.addStructuralError(Resources.getMessage(Resources.INVALID_RSG_1_LONG, control1, control2));

          String receiver1 = info.getReceiverQualifier();
          String receiver2 = info.getSecondReceiverRef();

          if (receiver1 == null || receiver2 == null || !receiver1.equals(receiver2))
            info.addStructuralError(Resources.getMessage(Resources.INVALID_RSG_2_LONG, receiver1, receiver2));
        }
        else
          // no RSG
          info.addStructuralError(Resources.getMessage(Resources.NO_RSGRSG_LONG));

      }
      else
        // just check
        checkForNoRSG(info);

      // validate count
      if (info.getChildCountForValidation() != info.getReportedChildCount())
      {
        info.addStructuralError(Resources.getMessage(Resources.INVALID_MESSAGE_COUNT_LONG, String.valueOf(info
            .getReportedChildCount()), String.valueOf(info.getChildCountForValidation())));
      }
    }

    // add app ref error if there are entries
    boolean okayToSplit = true;
    if (_hasInvalidAppRef)
    {
      // Only one entry is logged for missing references, however many files lacked one.
      info.addActivityLogEntries(0, Resources.getMessage(Resources.BAD_APPLICATION_REF_SHORT), Resources.getMessage(Resources.BAD_APPLICATION_REF_LONG));
    }

    int size = _invalidAppRef.size();
    for (int i = 0; i < size; i++)
    {
      info.addActivityLogEntries(0, Resources.getMessage(Resources.APP_REF_DOESNT_MATCH_SHORT), Resources.getMessage(Resources.APP_REF_DOESNT_MATCH_LONG,
          info.getDocType(), _invalidAppRef.get(i)));
    }

    // unregister, we are done
    _invalidAppRef = null;

    // log all errors
    String errors = TradacomsMHDTemplate.getErrorString(_errorTracker);
    if (errors != null)
    {
      info.addStructuralError(Resources.getMessage(Resources.VALIDATION_ERROR_2_LONG, errors));
    }

    // Splitting also requires the _split setting, so any error on this document or a child keeps
    // the transmission whole.
    if (info.getErrorCount() > 0 || info.hasChildStructuralError())
      okayToSplit = false;

    info.setSplitDocument(_split && okayToSplit);

    // Reprocessed transmissions never create a new business document.
    if (isReprocessing())
      info.setCreateBizDoc(false);
    else
      info.setCreateBizDoc(true);
  }

  public DocumentInfo createDocumentInfo()
  {
    // keep a private copy around
    _thisInfo = super.createDocumentInfo();
    return _thisInfo;
  }

  public void addChildDocument(DocumentInfo childInfo, Template childTemplate)
  {
    // Children must arrive in step with createChildTemplate. Any other template is a hard failure
    // rather than a silent miscount.
    if (childTemplate != _lastChildTemplate)
      throw new RuntimeException("Assertion Failed: adding unexpected child document");

    if (_isRSGRSG)
    {
      // The RSGRSG child is neither split nor kept as its own business document. Clearing the flag
      // sends the next child down the file or batch path.
      _isRSGRSG = false;
      childInfo.setSplitDocument(false);
      childInfo.setCreateBizDoc(false);
      setRsgInfo(childInfo);

      if (_validate)
      {
        if (_hasRSGRSG)
        {
          _thisInfo.addActivityLogEntries(0, Resources.getMessage(Resources.TOO_MANY_RSG), Resources.getMessage(Resources.TOO_MANY_RSG));
        }
      }
      _hasRSGRSG = true;

      // add RSGRSG to the count
      _thisInfo.incrementChildCountForValidation();
    }
    else
    {
      if (_startFile)
      {
        // update counter
        childInfo.setAppendContents("END=" + childInfo.getChildCount() + "'");

        // The application reference is checked only when validating with "enforce" set.
        if (_validate && _enforceApplicationReference)
          enforceApplicationReference(childInfo);

        _thisInfo.addChildCountForValidation(childInfo.getChildCountForValidation());
      }
      else
      {
        // adding a batch
        childInfo.setAppendContents("END=1'");

        if (_validate)
        {
          
        }

        // update count
        _thisInfo.incrementChildCountForValidation();
      }
    }

    // Every child is wrapped with the raw STX record in front and inherits the envelope's
    // ApplicationReference and PriorityCode.
    childInfo.setPrependContents(_thisInfo.getFirstRecord());
    updateChildAttributes(childInfo);

  }

  public void setChildDocumentInfo(DocumentInfo parentInfo, DocumentInfo childInfo)
  {
    // The label follows the same flags as createChildTemplate, read when this is called.
    if (EDIDocTypeCommon.useNewRelationshipLabel())
    {
      if (_isRSGRSG)
      {
        childInfo.setRelatedDocName("Transmission - RSGRSG");
      }
      else if (_startFile)
      {
        childInfo.setRelatedDocName("Transmission - File");
      }
      else
      {
        childInfo.setRelatedDocName("Transmission - Batch");
      }
    }

    // Each child inherits the envelope's control-number status.
    childInfo.addAttribute("Envelope CtrlNum Status", parentInfo.getAttribute("Envelope CtrlNum Status"));
  }

  private void updateChildAttributes(DocumentInfo info)
  {
    if (_thisInfo != null)
    {
      info.addAttribute("ApplicationReference", _thisInfo.getAttribute("ApplicationReference"));
      info.addAttribute("PriorityCode", _thisInfo.getAttribute("PriorityCode"));

      // File children get the "Not Present" group status; batch and RSGRSG children do not.
      if (_startFile)
      {
        // file, no groups
        info.addAttribute("Group CtrlNum Status", "Not Present");
      }
    }
  }

  /**
   * Compares a file's ApplicationReference attribute with its doc type. A missing reference sets
   * _hasInvalidAppRef, which stops all later checks, while each mismatch is collected and checking
   * goes on.
   */
  private void enforceApplicationReference(DocumentInfo info)
  {
    // if there is already a bad match keep as is
    if (!_hasInvalidAppRef)
    {
      String appRef = info.getAttribute("ApplicationReference");
      if (appRef == null)
      {
        // file is missing an Application Reference
        // keep a bool and one message, const
        _hasInvalidAppRef = true;
      }
      else if (!appRef.equals(info.getDocType()))
      {
        // does not match Application Reference
        // collect message
        _invalidAppRef.add(info.getDocType());
      }
    }

    // since we found the error do not check any more
  }

  private void setRsgInfo(DocumentInfo info)
  {
  }

  private void checkForNoRSG(DocumentInfo info)
  {
    if (info.getSecondControlNumber() != null)
      info.addStructuralError(Resources.getMessage(Resources.INVALID_RSG_3_LONG, "RSGA", info.getSecondControlNumber()));

    if (info.getSecondReceiverRef() != null)
      info.addStructuralError(Resources.getMessage(Resources.INVALID_RSG_3_LONG, "RSGB", info.getSecondReceiverRef()));
  }

  /**
   * Leaves _enforceApplicationReference as it is unless the setting reads "true", so the setting
   * can turn enforcement on but never off.
   */
  public void getCustomSettings(ProcessControl control)
  {
    String tmp = control.getCustomSetting("enforce");
    if ("true".equalsIgnoreCase(tmp))
      _enforceApplicationReference = true;
  }

  /**
   * Stores the trimmed control number as the latest one for this sender, receiver, standard,
   * version and doc type. It is skipped for a null number or a sender or receiver ID of 24 zeros.
   * A non-numeric number or a store failure becomes a level-1 activity entry holding the stack
   * trace instead of an exception.
   */
  public static void updateControlNumber(DocumentInfo info, String controlNumberDocType)
  {
    // don't attempt to update the control number for 0 sender/receiver Id's
    String senderId = info.getTNSenderID();
    String receiverId = info.getTNReceiverID();
    String tmp = info.getControlNumber();

    if (tmp != null)
    {
      tmp = tmp.trim();

      if (!"000000000000000000000000".equals(senderId) && !"000000000000000000000000".equals(receiverId))
      {
        try
        {
          BigDecimal number = new BigDecimal(tmp);
          CntrlNumDBOps cndb = CntrlNumDBOps.getInstance();

          cndb.setControlNumber(senderId, null, receiverId, null, info.getStandardName(), 1003, info.getVersion(),
              controlNumberDocType, number, false);

        }
        catch (Exception e)
        {
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw);
          e.printStackTrace(pw);

          String msg = Resources.getMessage(Resources.CANT_UPDATE_CONTROL_NUMBER);
          String msgLong = Resources.getMessage(Resources.CANT_UPDATE_CONTROL_NUMBER, sw.toString());

          info.addActivityLogEntries(1, msg, msgLong);
        }
      }
    }
  }

  /**
   * Checks the trimmed control number against the stored sequence and writes the outcome to the
   * attributeType attribute. The result is Not Validated when validate is false or either ID is 24
   * zeros, Valid when the store accepts the number, and otherwise Duplicate or Out Of Sequence.
   * The two booleans passed to the store are true unless the matching action is ACTION_REJECT.
   */
  public static void validateControlNumber(boolean validate, DocumentInfo info, int dupAction, int outOfSequenceAction, String senderID,
      String receiverID, String controlNumberDocType, String attributeType)
  {

    // Do not validate control numbers when the document has been rejected.
    if (info.isDocRejected())
    {
      // Returning here writes no status attribute at all, not even Not Validated.
      return;
    }

    boolean duplicateControlNumber = false;
    boolean outOfSequenceControlNumber = false;
    String attributeValue = "Not Validated";
    String msg = null;

    if (validate)
    {
      try
      {
        String tmp = info.getControlNumber();
        if (tmp != null)
        {
          tmp = tmp.trim();

          CntrlNumDBOps cndb = CntrlNumDBOps.getInstance();
          BigDecimal number = new BigDecimal(tmp);

          if (!"000000000000000000000000".equals(senderID) && !"000000000000000000000000".equals(receiverID))
          {
            if (info == null)
              throw new Exception("Null info!");

            cndb.validateControlNumber(senderID, null, receiverID, null, info.getStandardName(), 1003, info.getVersion(),
                controlNumberDocType, true, (dupAction != InternalSettings.ACTION_REJECT),
                (outOfSequenceAction != InternalSettings.ACTION_REJECT), number, Constants.DEFAULT_CONTROL_NUMBER_CAP,
                Constants.DEFAULT_CONTROL_NUMBER_MIN, Constants.DEFAULT_CONTROL_NUMBER_INCREMENT, Constants.DEFAULT_CONTROL_NUMBER_WINDOW);

            // if here then the control number should be ok:
            attributeValue = "Valid";
          }
        }
        else
        {
          // Reached when the control number is null, which counts as out of sequence.
          outOfSequenceControlNumber = true;
          msg = EDIDocTypeCommon.formatMessage("299", info.getControlNumber());
          attributeValue = "Out Of Sequence";
        }
      }
      catch (NumberFormatException e)
      {
        // For example, a control number of 12A fails BigDecimal parsing and lands here.
        outOfSequenceControlNumber = true;
        msg = EDIDocTypeCommon.formatMessage("300", info.getControlNumber());
        attributeValue = "Out Of Sequence";
      }
      catch (DuplicateControlNumberException e)
      {
        duplicateControlNumber = true;
        msg = e.getLocalizedMessage();
        attributeValue = "Duplicate";
      }
      catch (OutOfSequenceControlNumberException e)
      {
        outOfSequenceControlNumber = true;
        msg = e.getLocalizedMessage();
        attributeValue = "Out Of Sequence";
      }
      catch (InvalidControlNumberException e)
      {
        outOfSequenceControlNumber = true;
        attributeValue = "Out Of Sequence";
        msg = e.getLocalizedMessage();
      }
      catch (Exception e)
      {
        // Any other failure, including one from the store, counts as out of sequence, with the
        // stack trace as its message.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);

        outOfSequenceControlNumber = true;
        msg = sw.toString();
        attributeValue = "Out Of Sequence";
      }

      // log according to the configured action: 3 = ok, 5 = reject, 4 = warn
      if (duplicateControlNumber)
      {
        // Actions other than these three log nothing. Rejecting also marks the document rejected
        // and sets EDI Status.
        if (dupAction == InternalSettings.ACTION_ERROR_AND_CONTINUE)
        {
          info.addActivityLogEntries(0, EDIDocTypeCommon.formatMessage("245", null), msg);
        }
        else if (dupAction == InternalSettings.ACTION_REJECT)
        {
          info.addActivityLogEntries(0, EDIDocTypeCommon.formatMessage("245", null), msg);
          info.setDocRejected(120);
          info.addAttribute("EDI Status", "Duplicate Control Number");
        }
        else if (dupAction == InternalSettings.ACTION_PROCESS_NORMALLY)
        {
          info.addActivityLogEntries(1, EDIDocTypeCommon.formatMessage("245", null), msg);
        }
      }

      if (outOfSequenceControlNumber)
      {
        if (outOfSequenceAction == InternalSettings.ACTION_ERROR_AND_CONTINUE)
        {
          info.addActivityLogEntries(0, EDIDocTypeCommon.formatMessage("246", null), msg);
        }
        else if (outOfSequenceAction == InternalSettings.ACTION_REJECT)
        {
          info.addActivityLogEntries(0, EDIDocTypeCommon.formatMessage("246", null), msg);
          info.setDocRejected(210);
          info.addAttribute("EDI Status", "Out of Sequence Control Number");
        }
        else if (outOfSequenceAction == InternalSettings.ACTION_PROCESS_NORMALLY)
        {
          info.addActivityLogEntries(1, EDIDocTypeCommon.formatMessage("246", null), msg);
        }
      }
    }

    info.addAttribute(attributeType, attributeValue);
  }

  public String getDocType()
  {
    return "envelopeDocuments";
  }
  
  public void setValidate(boolean validate)
  {
    // Reprocessing forces validation off whatever value is requested, and setValidateControlNumber
    // below does the same for control-number checks.
    if(isReprocessing())
      super.setValidate(false);
    else
      super.setValidate(validate);
  }
  
  public void setValidateControlNumber(boolean validate)
  {
    if(isReprocessing())
      super.setValidateControlNumber(false);
    else
      super.setValidateControlNumber(validate);
  }
}
