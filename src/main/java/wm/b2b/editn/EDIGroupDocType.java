/*
 * Builds the business document envelope for an EDI functional group carried under the editn_grp
 * key, and recognizes only pipelines whose "standard" matches the configured one. createEnvelope
 * wraps the pipeline in a GroupStatus, which puts identifiers, content and attributes on the
 * envelope and checks the group control number against the database. It then records FA tracking,
 * applies the FA status rules, and submits each selected transaction as its own child document
 * related back to the group. reprocessGroup reuses GroupStatus to resubmit the children of an
 * existing group. The remaining methods serialize the standard, expose the EDIdata content part
 * and log differences between two versions of the type.
 */
package wm.b2b.editn;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.BDRelationshipOperations;
import com.wm.app.tn.db.DatastoreException;
import com.wm.app.tn.doc.BizDocAttributeTransform;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.BizDocTypeException;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.err.SystemLog2;
import com.wm.app.tn.util.ValuesEmulatorUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.edi.base.EDILog;
import com.wm.util.EncodingNames;
import com.wm.util.Values;
import com.wm.util.tspace.Reservation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.LinkedList;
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
 *	Contains 'server' code for
 *	EDI Group doc type.
 */
public class EDIGroupDocType extends BizDocType {

	private static final String VERSION_NO = "1.0";
	private static final String KEY_CONTENTTYPE = "application/EDI";	

	/**
	 * Pipeline key of the tspace resource ID.
	 */
	private static final String KEY_RID = "_RID_";	
	/**
	 * Standard this type accepts. setIData reads it from the "standard" key and getIData writes it
	 * back; checkStandard compares against it and each GroupStatus copies it.
	 */
	private String _standard;

	public EDIGroupDocType() { }
	
	/**
	 * Restores a saved type through setIData, so _standard is filled from the same record.
	 */
	public EDIGroupDocType(IData in) {
		setIData(in);
	}
	
	/**
	 * Checks only that the pipeline has an editn_grp key; unlike recognize, it ignores the
	 * standard.
	 */
	public boolean isType(IData in) {
		IDataCursor cur=in.getCursor();
		boolean retval=true;
		if (cur.first("editn_grp")){
			retval=true;
		}
		else
			retval=false;
		cur.destroy();	
		return retval;
	}
	
	/**
	 * Recognized only when the pipeline has an editn_grp key and its "standard" equals _standard
	 * exactly. A missing key, a missing standard or a different standard gives false.
	 */
	public boolean recognize(IData in) throws BizDocTypeException {
		IDataCursor cur=in.getCursor();
		boolean retval=true;
		if (cur.first("editn_grp")){
			retval = checkStandard(in);
		}
		else
			retval=false;
			cur.destroy();
			
		return retval;
		
	}

	/* Holds the state and steps for processing one group */
	public static class GroupStatus {

		/**
		 * Per-group working state. The constructor copies each setting from the pipeline and its
		 * editn_grp record once, and the other methods then read and update these fields on the
		 * shared envelope. createEnvelope calls applySettings, isDocRejected, trackFAData,
		 * checkFAStatus and submitChildren in that order. isDocRejected must come before
		 * submitChildren because it sets groupControlNumberStatus, which every child pipeline
		 * receives.
		 */
		IData in;
		Values groupResults;
		BizDocEnvelope bizdocEnv;
		EDIGroupDocType docType;
		
		boolean resubmit; 
	    boolean force; 
	    String batch; 
	    String _encoding;
	    IData group;
	    boolean splitTransaction;
	    boolean FAReconciliation; 
	    String mode;
	    IData details;
	    String version;
	    String senderID; 
	    String receiverID;
	    String sq; 
	    String sid; 
	    String rq; 
	    String rid;
	    String groupID;
	    String groupType;
	    String envelopeID;
	    String _standard;
	    boolean verifyCntrl;
	    	
		// set defaults
		//1 adds a warning
		//2 rejects the document
		//3 adds an error
		//
		int dupAction = EDIEnvelopeDocType.NOTE; 
		int outOfSequenceAction = EDIEnvelopeDocType.NOTE;
		String processDocument = "All";
		String groupFAStatus = "A";
		BigDecimal cnum;
		int prodMode;
		String envelopeControlNumberStatus;
		/**
		 * Starts as "Not Validated". When verification is on, isDocRejected replaces it with
		 * Valid, Duplicate or Out Of Sequence, and reprocessGroup may restore a value stored on
		 * the envelope.
		 */
		String groupControlNumberStatus = "Not Validated";

		// Stuff for TPA 
		String tpaUsageMessage;
     
		public GroupStatus(BizDocEnvelope env, IData in, EDIGroupDocType docType){
			bizdocEnv = env;
			this.in = in;
			this.docType = docType;

			_standard = docType._standard;
		    resubmit = EDIEnvelopeDocType.getResubmitInd(in);
			force = EDIEnvelopeDocType.getSwitchInd(in);
			
		    batch = EDIEnvelopeDocType.getBatchInd(in);
		    _encoding = ValuesEmulator.getString(in, "encodingUsed");

		    group = (IData)ValuesEmulator.get(in, "editn_grp");
		    String s = ValuesEmulator.getString(in, "splitOption");
			// A split option of "Transaction", in any case, makes submitChildren submit every
			// eligible transaction rather than only FA transactions.
			splitTransaction = "Transaction".equalsIgnoreCase(s); 

		    s = ValuesEmulator.getString(in, "FAReconciliation");
			FAReconciliation = "true".equalsIgnoreCase(s);

			mode = ValuesEmulator.getString(in, "processingMode");
	    
		    // details and group refer to the same editn_grp record; the identifiers below are read
		    // from it.
		    details = group;
		    
		    version = ValuesEmulator.getString(details, "version");
		    senderID = ValuesEmulatorUtil.getString(details, "SenderID");
		    receiverID = ValuesEmulatorUtil.getString(details, "ReceiverID");
	    
		    sq = ValuesEmulatorUtil.getString(details, "SenderQualifier");
		    sid = ValuesEmulatorUtil.getString(details, "SenderIdentifier");
		    rq = ValuesEmulatorUtil.getString(details, "ReceiverQualifier");
		    rid = ValuesEmulatorUtil.getString(details, "ReceiverIdentifier");
		    groupID = ValuesEmulatorUtil.getString(details, "GroupID");
		    groupType = ValuesEmulator.getString(details, "GroupType");
		    envelopeID = ValuesEmulatorUtil.getString(details, "EnvelopeID");
		    
			s = ValuesEmulator.getString(in, "verifyCntrl");
			// The duplicate and out-of-sequence actions are read from the pipeline only when
			// verifyCntrl is "yes". Otherwise both stay at NOTE and isDocRejected skips
			// validation.
			if ("yes".equalsIgnoreCase(s))
			{
				verifyCntrl = true;
				s = ValuesEmulator.getString(in, "dupAction");
				dupAction = Integer.parseInt(s);
				s = ValuesEmulator.getString(in, "outOfSequenceAction");
				outOfSequenceAction = Integer.parseInt(s);
			}
			
			envelopeControlNumberStatus = ValuesEmulatorUtil.getString(in, "envelopeControlNumberStatus");

			processDocument = ValuesEmulatorUtil.getString(in, "processDocument");


			// A group-level FAStatus overrides the default "A". Both checkFAStatus and the child
			// filter in submitChildren use it.
			s = ValuesEmulatorUtil.getString(details, "FAStatus");
			if (s != null)
				groupFAStatus = s;
		
            // ControlNumber check
            cnum = DBConst.BIG_DECIMAL_TWO;
            
            if (groupID == null)
            	groupID = "";
            	
			// The trimmed group ID is the control number, so " 0042 " gives 42. A non-numeric ID
			// such as "12A" adds a warning and sets cnum to -1. isDocRejected then skips the
			// database check, which needs cnum of zero or more.
			try 
			{
				cnum = new BigDecimal(groupID.trim());
			} 
			catch (NumberFormatException e) 
			{
				String msg1 = EDIDocTypeCommon.formatMessage("222", _standard);
				String msg2 = EDIDocTypeCommon.formatMessage("223", groupID);
				EDIDocTypeCommon.addWarning(bizdocEnv, msg1, msg2);
				cnum = DBConst.BIG_DECIMAL_NEGATIVE_ONE;
			} 

			// Maps processingMode, ignoring case, to the mode code used for control number
			// validation and updates. "Testing" gives 1004, "Production" gives 1003, and any other
			// value, null included, keeps 1005.
			prodMode = 1005; 
			if ("Testing".equalsIgnoreCase(mode))
			{
				prodMode = 1004;
			}
			else if ("Production".equalsIgnoreCase(mode))
			{
				prodMode = 1003;
			}

			tpaUsageMessage = ValuesEmulator.getString(in, "tpaUsageMessage");
		}
		
		/**
		 * Copies the group's identifiers and attributes onto the envelope. Sender, receiver and
		 * document ID are set before the conversation ID is computed at the end, because
		 * getConversationID reads them back from the envelope. Missing data adds errors instead of
		 * throwing; only an unsupported encoding throws.
		 */
		public void applySettings() throws BizDocTypeException
		{
			// A null sender ID, or one equal to the excluded constant, is not set. An error naming
			// the qualifier and identifier is added instead; the receiver below follows the same
			// rule.
			if (senderID != null && !"000000000000000000000000".equals(senderID))
			{
				bizdocEnv.setSenderId(senderID);
			}
			else
			{
				EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("233"), EDIDocTypeCommon.formatMessage("232", sq, sid));
			}
        
			if (receiverID != null && !"000000000000000000000000".equals(receiverID))
			{
				bizdocEnv.setReceiverId(receiverID);
			}
			else
			{
				EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("234"), EDIDocTypeCommon.formatMessage("232", rq, rid));
			}
			
			// The group control number string becomes the document ID. submitChildren later uses
			// it as the relationship label when the new label option is off.
			bizdocEnv.setDocumentId(groupID);
			
			bizdocEnv.setStringValue("EDI Batch", batch);
			// With reconciliation on, the acknowledgment attribute starts as NONE; otherwise it is
			// DISABLE.
			bizdocEnv.setStringValue("EDI Acknowledgment", (FAReconciliation ? "NONE" : "DISABLE"));
			bizdocEnv.setStringValue("EDI Processing Mode", mode);
            
			bizdocEnv.setStringValue("EDI Version", version);
			bizdocEnv.setStringValue("EDI Group Type", groupType);
			bizdocEnv.setStringValue("EDI Status", "Processed");

          // Content comes either from inline edidata text, encoded with the pipeline's
          // encodingUsed, or from a tspace reservation stored under _RID_.
          Object ridData = ValuesEmulator.get(details, KEY_RID);
            
			if (ridData == null)
			{
				try
				{
					String edata = (String)ValuesEmulatorUtil.get(details, "edidata");
					if (edata != null)
					{
						EDIEnvelopeDocType.setContentBytes(bizdocEnv, edata.getBytes(_encoding), _encoding);
					}
					else
					{
						EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("301"), null);
					}
				}
				catch (UnsupportedEncodingException u)
				{
					String em = EDIDocTypeCommon.formatMessage("314");
					em = MessageFormat.format(em, new String[] { _encoding });
					throw new BizDocTypeException(em);
				}
			}
			else
			{
				// The content part refers to the reservation instead of holding bytes, and its
				// MIME type records the charset. In-memory content is cleared so only the part
				// carries the data.
				bizdocEnv.addContentPart("EDIdata", KEY_CONTENTTYPE + "; charset=" + _encoding, 0, -1, "tspace", (Reservation)ridData);					
				//set original envelope data to null if we have data in tspace
				bizdocEnv.setContent(null);
			}

			// group id 
			bizdocEnv.setGroupId(envelopeID);		
        
			//set conversation ID 
			try
			{
				// The conversation ID is built from the type ID, sender, receiver and document ID
				// set above, and a failure only adds an error. createEnvelope may later replace it
				// with a ConversationID from TN_parms.
				String cid =  EDIEnvelopeDocType.getConversationID("", docType.getId(), bizdocEnv.getSenderId(), bizdocEnv.getReceiverId(), bizdocEnv.getDocumentId(), force);
            
				if (cid != null)
				{
					bizdocEnv.setConversationId(cid.trim());
				}
			}
			catch (Exception e)
			{
				EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("312"), e.getMessage()); 
			}
		}
		
		/**
		 * FA tracking applies only to X12, UCS and VICS groups that are not FA groups themselves.
		 * The tracked status is NONE with reconciliation on and DISABLED otherwise.
		 */
		public void trackFAData()
		{
			int faStatus = FAReconciliation ? FADBConst.NONE : FADBConst.DISABLED;
			if(("X12".equalsIgnoreCase(_standard) || "UCS".equalsIgnoreCase(_standard) || "VICS".equalsIgnoreCase(_standard)) && !"FA".equals(groupType)){
				bizdocEnv.setStringValue("EDI FA Status", FAReconciliation ? "Not Acknowledged" : "Disabled");
				EDIDocTypeCommon.insertTrackingData(EDIDocTypeCommon.FA_TYPE_GROUP, bizdocEnv, docType.getId(), envelopeID, groupID, null, groupType, version, faStatus);
			}
		}
		
		/**
		 * Walks the group's TransactionInfoSet from the start, builds a new pipeline for each
		 * selected transaction and invokes the receive or recognize service on it. Each child that
		 * comes back persisted is related to this group, and its transactionDocuments are
		 * collected. A failure while reading or submitting a transaction closes the input stream
		 * and is rethrown as BizDocTypeException, so later transactions are not processed. Finally
		 * a summary goes under groupDocuments in the input pipeline, and the group envelope is
		 * returned.
		 */
		public BizDocEnvelope submitChildren() throws BizDocTypeException
		{

		    LinkedList transactionResult = null;
            Values[] tr;
        
			TransactionInfoSet set = (TransactionInfoSet)ValuesEmulator.get(group, "transaction");
            
			// FA statuses are read by position, so entry i belongs to the i-th transaction. A
			// missing array gives a null status for every transaction.
			String[] FAStatus = (String[])ValuesEmulator.get(group, "transaction_FAStatus");
		    
			if (set != null)
			{
				transactionResult = new LinkedList();
							
				// Resets the set's cursor so getNextTransactionInfo starts from the first
				// transaction.
				set.restartNextTransactionInfo();
				for (int i=0; i<set.getInfoSize(); i++)
				{
					String status = FAStatus == null ? null : FAStatus[i];
					TransactionInfo info;
					try
					{
						info = set.getNextTransactionInfo();
					}
					catch (Exception e1)
					{
						set.closeInputStream();
						EDILog.logError(3, 216, e1.toString());
						throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("216", e1.toString()));
					}
					
					// A transaction is submitted when FAProcessThisDocument accepts its status and
					// either transaction splitting is on, or it is an FA transaction while
					// reconciliation is on. For example, with splitOption unset and reconciliation
					// on, only FA transactions are submitted.
					if (EDIDocTypeCommon.FAProcessThisDocument(groupFAStatus, status, processDocument) && 
							(splitTransaction || (EDIDocTypeCommon.isFATransaction(_standard, info.type) && FAReconciliation)))
					{
						// The child pipeline carries the standard, encoding, identifiers,
						// processing options and both control number statuses, so the child's own
						// processing sees the group's results.
						IData transaction = EDIDocTypeCommon.createTransactionPipe(info);
						IData newPipe = IDataFactory.create();
						ValuesEmulator.put(newPipe, "standard", _standard);
						ValuesEmulator.put(newPipe, "encodingUsed", _encoding);
						EDIEnvelopeDocType.setTXIDs(transaction, senderID, receiverID, sq, sid, rq, rid);
						ValuesEmulator.put(newPipe, "editn_xtn", transaction);
						ValuesEmulator.put(newPipe, "FAReconciliation", FAReconciliation?"true":"false");
						ValuesEmulator.put(newPipe, "processingMode", mode);
						ValuesEmulator.put(newPipe, "batch", batch);					
						ValuesEmulator.put(newPipe, "envelopeControlNumberStatus", envelopeControlNumberStatus);
						ValuesEmulator.put(newPipe, "groupControlNumberStatus", groupControlNumberStatus);
						ValuesEmulatorUtil.put(newPipe, "FAStatus", status);
						
                    
						String prtIngnoreDocument = ValuesEmulator.getString(in, "prtIgnoreDocument");
                        
						if (prtIngnoreDocument != null)
						{
						    ValuesEmulator.put(newPipe, "prtIgnoreDocument", prtIngnoreDocument);
						}					    			    
                        
						IData tnparam = (IData)ValuesEmulator.get(in, "TN_parms");
						if (tnparam != null)
						{
						    ValuesEmulator.put(newPipe, "TN_parms", tnparam);
						}					    

						if (force)
						{
							ValuesEmulator.put(newPipe, "$wmEDIForceSwitch", "true");
						}
						
						try
						{            
							// Byte data goes under Content. Any other object goes under _RID_, the
							// key from which applySettings reads a reservation.
							Object transactionData = set.getNextTransactionData(info);
							
							if (transactionData instanceof byte[])
								ValuesEmulatorUtil.put(newPipe, "Content", transactionData);
							else
								ValuesEmulatorUtil.put(newPipe, KEY_RID, transactionData);
							
							ValuesEmulatorUtil.put(newPipe, "FAStatus", status);
							
							ActivityLogEntry usageEntry = null; 
							if (tpaUsageMessage != null)
							{
								usageEntry  = new ActivityLogEntry(2,"Processing",tpaUsageMessage, tpaUsageMessage);
							}
							
							// A resubmitted group sends each child straight to the receive
							// service. Otherwise the recognize service is used, with the resubmit
							// switch set to false.
							if (resubmit)
							{
								Service.doInvoke(EDIEnvelopeDocType.SVC_RECV, newPipe);
							}
							else
							{
								ValuesEmulator.put(newPipe, "$wmEDIResubmitSwitch", "false");
								Service.doInvoke(EDIEnvelopeDocType.SVC_RECOG, newPipe); 	
							}
							
							// add references from the group to the child
							BizDocEnvelope bde = (BizDocEnvelope)ValuesEmulator.get(newPipe, "bizdoc");
							Values v = (Values)ValuesEmulator.get(newPipe, "transactionDocuments");							

							// Only persisted children are related and counted. If the group itself
							// is already persisted, the relationship is written to the database at
							// once; otherwise it is added to the group envelope. The label is
							// either the fixed "Group - Transaction" or the group's document ID,
							// and a blank document ID gives a warning instead of a relationship.
							if (bde != null && bde.isPersisted()) 
							{
								if (usageEntry != null)
								{
									usageEntry.setRelatedDocId(bde.getInternalId());
									SystemLog2.dbLog(usageEntry);
								}
								
								if(EDIDocTypeCommon.useNewRelationshipLabel())
								{
								   if (bizdocEnv.isPersisted())
									   BDRelationshipOperations.relate(bizdocEnv.getInternalId(), bde.getInternalId(), "Group - Transaction");
								   else
									   bizdocEnv.addRelationship(bizdocEnv.getInternalId(), bde.getInternalId(), "Group - Transaction");
								}
								else
								{
									String cn = bizdocEnv.getDocumentId();
								
									if (cn != null && cn.trim().length() != 0)
										if (bizdocEnv.isPersisted())
											BDRelationshipOperations.relate(bizdocEnv.getInternalId(), bde.getInternalId(), cn);
										else
											bizdocEnv.addRelationship(bizdocEnv.getInternalId(), bde.getInternalId(), cn);
									else
									{
										EDIDocTypeCommon.addWarning(bizdocEnv, EDIDocTypeCommon.formatMessage("303"), null);
									}					    								
								}
								if (v != null)
							
									transactionResult.add(v);
							}								
							
						}
						catch (Exception e)
						{
							set.closeInputStream();
							EDILog.logError(3, 216, e.toString());
							throw new BizDocTypeException(EDIDocTypeCommon.formatMessage("216", e.toString()));
						}
					}
				}
				
				set.closeInputStream();
			}
            
			// construct the groupDocuments
			groupResults = new Values();
			// The summary records this group's internal ID and type. transactionDocuments is added
			// only when at least one persisted child returned results.
			groupResults.put("docID", bizdocEnv.getInternalId());
			groupResults.put("docTypeID", docType.getId());
			groupResults.put("docTypeName", docType.getName());
            
			if (transactionResult != null && transactionResult.size() > 0) 
			{
				tr = new Values[ transactionResult.size() ];
				tr = (Values[]) transactionResult.toArray(tr);
				ValuesEmulator.put(groupResults, "transactionDocuments", tr);				
			}
	        
			ValuesEmulator.put(in, "groupDocuments", groupResults);
			
			return bizdocEnv;
		}

		/**
		 * Validates the group control number and applies the configured duplicate and
		 * out-of-sequence actions. Database validation runs only when verifyCntrl is on, batch is
		 * "None", both IDs are present and differ from the excluded constant, and cnum is not
		 * negative. Returns true only when a REJECT action fired, and it sets both control number
		 * status attributes in every case.
		 */
		public boolean isDocRejected()
		{
			boolean retval = false;
			boolean outOfSequence = false;
			boolean duplicate = false;
			String msg = null;
			boolean allowCustomControlNumber = false;
			
			// When the system property EDIAllowCustomControlNumberSequences is "true", a sequence
			// keyed by qualifier and identifier is tried first. An ItemNotFoundException then
			// falls back to the sequence keyed by sender and receiver ID.
			String allowCustomControlNumberString = System.getProperty("EDIAllowCustomControlNumberSequences", "false");
			
			if("true".equals(allowCustomControlNumberString))
				allowCustomControlNumber = true;
			
            try 
            {
				if (verifyCntrl && batch.equals("None") && senderID != null && receiverID != null && !"000000000000000000000000".equals(senderID) && !"000000000000000000000000".equals(receiverID))
				{
					EDIEnvelopeDocType.validateControlNumberParsed(cnum, groupID);
					
					if (cnum.compareTo(DBConst.BIG_DECIMAL_ZERO) >= 0)
					{					
						CntrlNumDBOps cndb = CntrlNumDBOps.getInstance();
						
						boolean alreadyValidated = false;
						
						if(allowCustomControlNumber)
						{
							try 
							{
								alreadyValidated = true;
								// The last two booleans tell validation whether duplicates and
								// out-of-sequence numbers are tolerated, meaning whether the
								// matching action is anything other than REJECT.
								cndb.validateControlNumber(sid, sq, rid, rq, _standard, prodMode, version, groupType, false, dupAction != EDIEnvelopeDocType.REJECT, outOfSequenceAction != EDIEnvelopeDocType.REJECT, cnum);
							} 
							catch (ItemNotFoundException infd)
							{
								alreadyValidated = false;//no custom sequence defined, fall back to the standard one
							}
						}
						
						if(!alreadyValidated)
						{
							cndb.validateControlNumber(senderID, null, receiverID, null, _standard, prodMode, version, groupType, true, dupAction != EDIEnvelopeDocType.REJECT, outOfSequenceAction != EDIEnvelopeDocType.REJECT, cnum);
						}
					}
				}
			} 
            catch (OutOfSequenceControlNumberException e) 
            {
            	outOfSequence = true;
				msg = e.getLocalizedMessage();
			} 
            catch (DuplicateControlNumberException e) 
            {
    			duplicate = true;
    			msg = e.getLocalizedMessage();
    		} 
            catch (InvalidControlNumberException e) 
		    {
		    	// Invalid control numbers are handled like out-of-sequence ones, so they follow
		    	// outOfSequenceAction and get the status Out Of Sequence.
		    	outOfSequence = true;
		    	msg = e.getLocalizedMessage();
		    } 
            catch (Throwable e) 
            {
            	// log stuff in case of fatal error
				e.printStackTrace();
            	// Any other failure only adds a warning and sets neither flag, so with
            	// verification on the status is then Valid.
            	String msg1 = EDIDocTypeCommon.formatMessage("226", _standard);
				String msg2 = EDIDocTypeCommon.formatMessage("229", new String[] { _standard, e.toString() });
				EDIDocTypeCommon.addWarning(bizdocEnv, msg1, msg2);
			}  
            
            // At most one of duplicate and outOfSequence is true, since each is set in its own
            // catch of a single try. NOTE adds an error, REJECT rejects with database status 120
            // and returns true, and IGNORE adds a warning.
            if (duplicate)
			{ 
				if (dupAction == EDIEnvelopeDocType.NOTE)
				{
					EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("245"), msg);
				}
				else if (dupAction == EDIEnvelopeDocType.REJECT)
				{
					retval = true;
					rejectDoc(120, msg, "Duplicate Control Number");				    					
				} 
				else if (dupAction == EDIEnvelopeDocType.IGNORE)
				{  
					EDIDocTypeCommon.addWarning(bizdocEnv, EDIDocTypeCommon.formatMessage("245"), msg);  
				}
			}
			
			// Out-of-sequence numbers use the same three choices, and REJECT uses database status
			// 210.
			if (outOfSequence)
			{
				if (outOfSequenceAction == EDIEnvelopeDocType.NOTE)
				{
					EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("246"), msg);
					
				}	
				else if (outOfSequenceAction == EDIEnvelopeDocType.REJECT)
				{
					retval = true;
					rejectDoc(210, msg, "Out of Sequence Control Number");				    
				}
		
				else if (outOfSequenceAction == EDIEnvelopeDocType.IGNORE)
				{
					EDIDocTypeCommon.addWarning(bizdocEnv, EDIDocTypeCommon.formatMessage("246"), msg);
				}
			}
			
			if(!verifyCntrl)
			{
				groupControlNumberStatus = "Not Validated";
			}
			else
			{
				if(duplicate)
				{
					groupControlNumberStatus = "Duplicate";
				}
				else if(outOfSequence)
				{
					groupControlNumberStatus = "Out Of Sequence";
				}
				else
				{
					groupControlNumberStatus = "Valid";
				}
			}

			// Both statuses are stored as envelope attributes, and reprocessGroup reads them back
			// from there.
			bizdocEnv.setStringValue("Envelope CtrlNum Status", envelopeControlNumberStatus);
			bizdocEnv.setStringValue("Group CtrlNum Status", groupControlNumberStatus);
			return retval;
		}
		
		/**
		 * Applies processDocument to the group FA status. "Only Accepted" rejects anything except
		 * FA, A or E, and "Not Rejected" also lets P through; any other value, null included,
		 * rejects nothing. For example, "Only Accepted" with status P rejects with database status
		 * 180 and EDI Status "Generate FA - " plus the status text. A group that is kept but whose
		 * status is neither A nor FA gets an error.
		 */
		public void checkFAStatus()
		{
			boolean rejected = false;
			String FAStatusString = EDIDocTypeCommon.getFAStatusString(groupFAStatus);
			String reason = EDIDocTypeCommon.formatMessage("274", FAStatusString);
		
			if ("Only Accepted".equals(processDocument))
			{					    		
				rejected = !"FA".equals(groupFAStatus)
						&& !"A".equals(groupFAStatus)
						&& !"E".equals(groupFAStatus);
			}						
			else if ("Not Rejected".equals(processDocument))						
			{
				rejected = !"FA".equals(groupFAStatus) 
						&& !"A".equals(groupFAStatus)
						&& !"P".equals(groupFAStatus)
						&& !"E".equals(groupFAStatus);
			}
			
			if (rejected)
			{
				rejectDoc(180, reason, "Generate FA - " + FAStatusString);
			}
			else
			{
				if (!("A".equals(groupFAStatus)
						|| "FA".equals(groupFAStatus)))
				{
					EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("291"), reason);
				}
			}
		}
		
		/**
		 * Marks the envelope for internal persistence, adds an error and the given EDI Status,
		 * then records the reject status in the database. Codes 120 and 210 use the control number
		 * message and other codes use the general one. A database failure is added as another
		 * error rather than thrown, so callers continue.
		 */
		protected void rejectDoc(int dbStatus, String reason, String status)
		{
			bizdocEnv.setInternalPersistOption(true);
			
			// duplicate and out-of-sequence control numbers use their own message
			if(dbStatus == 120 || dbStatus == 210){
				
				EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("247"), reason);
			}
			else{
				EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("290"), reason);
			}
			bizdocEnv.setStringValue("EDI Status", status);
			
			try {
				StatusDBops.getInstance().rejectDoc(bizdocEnv, dbStatus);
			} catch (Exception e) {
				EDIDocTypeCommon.addError(bizdocEnv, EDIDocTypeCommon.formatMessage("260"), e.toString());
			}
		}
		
		/**
		 * Stores cnum as the latest control number for this sender, receiver, standard, mode,
		 * version and group type. Success logs an activity entry against the group; any failure
		 * becomes a warning carrying the stack trace, and nothing is thrown.
		 */
		public void updateControlNumber ()
		{
			try {
				CntrlNumDBOps cndb = CntrlNumDBOps.getInstance();
				cndb.setControlNumber(senderID, null, receiverID, null, _standard, prodMode, version, groupType, cnum, true);
				String msg = EDIDocTypeCommon.formatMessage("295");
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
	 * This is used to perform only those same operations done on an extracted
	 * group when the group's children are resubmitted.
	 * 
	 * @param env
	 * @param in
     * @param updateCN
	 * @throws BizDocTypeException
     * @throws DatastoreException
	 */
	public static void reprocessGroup(BizDocEnvelope env, IData in, boolean updateCN) throws BizDocTypeException, DatastoreException {

        // GroupStatus is built from the new pipeline, but control number statuses already stored
        // on the envelope replace the defaults, so children receive the earlier results without
        // isDocRejected running again. The control number record is updated only when updateCN is
        // true.
        EDIGroupDocType docType = (EDIGroupDocType) env.getDocType();		
		GroupStatus status = new GroupStatus(env, in, docType);
		IData attributes = env.getAttributes();
        String tmp = (String) ValuesEmulatorUtil.get(attributes, "Envelope CtrlNum Status");
		
        if (tmp != null && tmp.length() > 0)
        	status.envelopeControlNumberStatus = tmp;
        
        tmp = (String) ValuesEmulatorUtil.get(attributes, "Group CtrlNum Status");
        
        if (tmp != null && tmp.length() > 0)
        	status.groupControlNumberStatus = tmp;
        
        status.submitChildren();

        if (updateCN)
            status.updateControlNumber();
	}
	
	/**
	 * A rejected control number returns the envelope at once, before FA tracking, the TPA lookup,
	 * attribute setting or child submission.
	 */
	public BizDocEnvelope createEnvelope(IData in) throws BizDocTypeException
	{
		BizDocEnvelope bizdocEnv = newEnvelope();
	
		// The default persist order is replaced by the TPA's documentPersistOrder. The TPA for
		// this sender and receiver is used, or the default TPA when none exists, and any lookup
		// failure becomes a BizDocTypeException.
		String documentPersistOrder = "EnvelopeLast";
		IData tnparam = (IData)ValuesEmulator.get(in, "TN_parms");    		

		String receiveService = ValuesEmulator.getString(tnparam, "$receiveSvc");
		
		GroupStatus status = new GroupStatus(bizdocEnv, in, this);
		
		status.applySettings();
		
		if (status.isDocRejected())
		{
			return status.bizdocEnv;
		}

		status.trackFAData();
		
		status.checkFAStatus();
		
        try 
        {
			IData tpaData = EDIDocTypeCommon.getTPAData(status.bizdocEnv.getSenderId(), status.bizdocEnv.getReceiverId());
			
			if (tpaData == null)
			{
				tpaData = EDIDocTypeCommon.getDefaultTPAData();
			}
			
			documentPersistOrder = ValuesEmulator.getString(tpaData, "documentPersistOrder");
		} 
        catch (Exception e) 
        {
			throw new BizDocTypeException(e.getLocalizedMessage());
		}

		
	    String cid;
	    
        // Attributes and a ConversationID from TN_parms override what applySettings set. System
        // attribute transforms are loaded first if they are not yet set.
        if (tnparam != null)
        {
        	if(EDIDocTypeCommon.sysAttributesBDAT == null)
        	{
        		EDIDocTypeCommon.setBDATForSystemAttributes();
        	}
            setAttributes(tnparam.getCursor(), bizdocEnv);

            cid = ValuesEmulator.getString(tnparam, "ConversationID");
			if(cid != null)
			{
				bizdocEnv.setConversationId(cid);
			}
		}
        
        String ignorePrtDocument = ValuesEmulator.getString(in, "prtIgnoreDocument");
        
        if (ignorePrtDocument != null)
        {
        	EDIDocTypeCommon.addPRTIgnoreDocumentAttr(bizdocEnv, ignorePrtDocument);
        }        
        
        // With EnvelopeFirst, the group is routed before its children are submitted. Whether the
        // group is persisted at that point decides how submitChildren stores the child
        // relationships. A routing failure stops creation with a BizDocTypeException.
        if ("EnvelopeFirst".equals(documentPersistOrder))
        {
			IData temp1 = IDataFactory.create (new Object[][] { { "bizdoc", status.bizdocEnv } });

			//	pass the pre-routing ignore flag on to routing
			
	        if (ignorePrtDocument != null)
	        {
				ValuesEmulator.put(temp1, "prtIgnoreDocument",ignorePrtDocument);
	        }        

			try 
			{
				Service.doInvoke("wm.tn.route", "routeBizdoc", temp1);
			}
			catch (Exception e) 
			{
				throw new BizDocTypeException(e.getLocalizedMessage());
			}
		}
		
		bizdocEnv = status.submitChildren();
		
		if (receiveService != null)
			bizdocEnv.setReceiveSvc(receiveService);
		
		return bizdocEnv;
	}
	
	// file extension for FTP delivery
	// ------------------------------
	public String getFtpFileExtension(BizDocEnvelope bizdoc)
	{
		return "edi" ;
	}
   
	// content type for EDI documents
	// ------------------------------
	public String getContentType(BizDocEnvelope bizdoc)
	{
		return EDIDocTypeCommon.getContentType(bizdoc);
	}
	
	// serialize into IData (so it can be serialize to disk)
	// --------------------
	@Override
	public IData getIData()
	{
		// Adds _standard and the format version to the base serialization so that setIData can
		// restore the standard.
		IData idata = super.getIData();	
		ValuesEmulatorUtil.put(idata, "standard", _standard);
		ValuesEmulatorUtil.put(idata, "VERSION_NO", VERSION_NO);
	
		return idata;
	}
    
	// set IData (to unserialze)
	// --------------------
	@Override
	public void setIData(IData idata)
	{
		super.setIData(idata);
		_standard = ValuesEmulator.getString(idata, "standard");
	}

	//added to know whether the request contains underlying standard or not. 
	private boolean checkStandard(IData pipe){
		String std = ValuesEmulatorUtil.getString(pipe, "standard");
		if (std != null)
 			return std.equals(_standard);
		else
 			return false;
	}
    
	// create a new doc type

	public static IData create()
	{
		// Returns a new instance with no standard set.
		return new EDIGroupDocType();
	}

	// make a copy
	// -----------
	public BizDocType copy()
	{
		// Copies by round-tripping through getIData and setIData, so the standard carries over.
		EDIGroupDocType edt = new EDIGroupDocType();
		edt.setIData(getIData());
		return edt;
	}

	// set content bytes (used by Framework)
	// -----------------------------------
	public void setContentBytes(BizDocEnvelope env, byte[] data)
	{
		//since the data could be either in tspace (and added by bizdoc content part) or byte array
		//check to see if there is actually a byte array to add
		BizDocContentPart part = env.getContentPart("EDIdata");
		
		// An existing EDIdata part, which may have come from a tspace reservation, gets its bytes
		// replaced in place. Otherwise a new part is created with the default encoding as its
		// charset.
		if(part != null)
		{
			part.setBytes(data);
		}
		else
		{
			env.addContentPart("EDIdata", KEY_CONTENTTYPE + "; charset=" + EDIDocTypeCommon.getEncoding(), data, 0);
		}		
	}	

	// get content bytes
	// -----------------
	public byte[] getContentBytes(BizDocEnvelope bizdoc)
	{
		BizDocContentPart part = bizdoc.getContentPart("EDIdata");

		if (part != null)
		{
			return part.getBytes();
		}

		return null;
	}

	// create pipeline (used by framework, not service)
	// ---------------
	public IData createPipeline(BizDocEnvelope bizdoc) throws BizDocTypeException
	{
		return EDIDocTypeCommon.createPipeline(bizdoc);
	}


	// get delivery content (return the content if there)
	// --------------------

	public Object getDeliveryContent(BizDocEnvelope bizdoc) throws IOException
	{
		BizDocContentPart part = bizdoc.getContentPart("EDIdata");

		if (part != null)
			return part.getContent();
		else
			return null;
	}

	// get _standard
	public String getStandard()
	{
		return _standard;
	}
	
	// return an EDIReader that supplies the content
	public Reader getFormattedContentPart(BizDocEnvelope bizdoc, String partName) {
		// Takes the encoding parameter from the part's MIME type, converts it to a Java encoding
		// name and reads the part's bytes through an EDIDocReader.
		BizDocContentPart part = bizdoc.getContentPart(partName);			

		String mimeType = part.getMimeType();
		mimeType = BizDocContentPart.getFromMimeType(mimeType, "encoding");
		
		// convert the encoding from mime into java format
		String java_encoding = EncodingNames.getJavaName(mimeType);
		
		byte [] partInByte =  part.getBytes();
		
		return new EDIDocReader(new ByteArrayInputStream(partInByte), java_encoding);
	}
	
	// only EDIdata maps to formatted content
	public boolean isFormattedContentPart(BizDocEnvelope bizdoc, String partName)
	{
		// large documents are not formatted
		if ("EDIdata".equalsIgnoreCase(partName) && !bizdoc.isLargeDocument()) 
		{
			return true;
		} 
 
		return false;
	}
	
	//	logic to compare two versions of Group doc types objects
	public void compare(BizDocType oldType, BizDocType newType, Vector<ActivityLogEntry> logs) {	 	
		// Appends one activity log entry for each setting that differs between the old and new
		// type: description, deleted, hidden, the pre-routing flags and routable. Entries come
		// from calling BizDocType.createActivityLog reflectively with action, label, old value,
		// new value and the old type's ID. Any exception is printed and swallowed, and entries
		// added before it stay in logs.
		EDIGroupDocType priorDocType =  (EDIGroupDocType) oldType;
		EDIGroupDocType newDocType = ( EDIGroupDocType) newType;
		
		try {
			
			if (priorDocType == null || newDocType == null) return;  
			
			// An empty description counts as "null". So "" to "Orders" logs INSERT, "Orders" to ""
			// logs DELETE, and "A" to "B" logs UPDATE.
			String pDescription = "".equals(priorDocType.getDescription())? "null": priorDocType.getDescription();
			String nDescription = "".equals(newDocType.getDescription()) ? "null" : newDocType.getDescription();

			Class cls = Class.forName("com.wm.app.tn.doc.BizDocType");
			if (cls == null) return;  

			Method logMethod = cls.getMethod("createActivityLog",
					new Class[] { String.class, String.class, String.class, String.class, String.class });
			if (logMethod == null) return;
		
			//	Description
			if ( pDescription.equals("null") && !nDescription.equals("null")) {
				logs.add((ActivityLogEntry) logMethod.invoke(null, new Object[] { "INSERT",
						SystemLog2.clientFormat(1, 7025), "", nDescription, priorDocType.getId() }));
			} 
			else if (!pDescription.equals("null") && nDescription.equals("null")){
				logs.add((ActivityLogEntry) logMethod.invoke(null, new Object[] { "DELETE",
						SystemLog2.clientFormat(1, 7025), pDescription, "", priorDocType.getId() }));
			}
			else if (!pDescription.equals(nDescription)){
				logs.add((ActivityLogEntry) logMethod.invoke(null, new Object[] { "UPDATE",
						SystemLog2.clientFormat(1, 7025), pDescription, nDescription, priorDocType.getId() }));
			}
			
		
			//	Deleted
			if (!String.valueOf(priorDocType.isDeleted()).equals(String.valueOf(newDocType.isDeleted()))) {
				// Each flag is compared by its string form and logged as UPDATE with the old and
				// new strings.
				logs.add((ActivityLogEntry) logMethod.invoke(null, new Object[] { "UPDATE",
						SystemLog2.clientFormat(1, 7026), String.valueOf(priorDocType.isDeleted()), 
								String.valueOf(newDocType.isDeleted()), priorDocType.getId() }));
			}


			//	Hidden
			if (!String.valueOf(priorDocType.isHidden()).equals(String.valueOf(newDocType.isHidden()))) {
				logs.add((ActivityLogEntry) logMethod.invoke(null, new Object[] { "UPDATE",
						SystemLog2.clientFormat(1, 7027), String.valueOf(priorDocType.isHidden()), 
						String.valueOf(newDocType.isHidden()), priorDocType.getId() }));
			}

			//	Validate
			if (!String.valueOf(priorDocType.getPreRoutingFlags().getValidate()).equals
					(String.valueOf(newDocType.getPreRoutingFlags().getValidate()))) {
				logs.add((ActivityLogEntry) logMethod.invoke(null, new Object[] { "UPDATE",
						SystemLog2.clientFormat(1, 7053) + ":"  + SystemLog2.clientFormat(1, 7033), 
						String.valueOf(priorDocType.getPreRoutingFlags().getValidate()), 
						String.valueOf(newDocType.getPreRoutingFlags().getValidate()), priorDocType.getId() }));
			}
			
			//	Persist
			if (!String.valueOf(priorDocType.getPreRoutingFlags().getPersist()).equals
					(String.valueOf(newDocType.getPreRoutingFlags().getPersist()))) {
				logs.add((ActivityLogEntry) logMethod.invoke(null, new Object[] { "UPDATE",
						SystemLog2.clientFormat(1, 7053) + ":"  + SystemLog2.clientFormat(1, 7034), 
						String.valueOf(priorDocType.getPreRoutingFlags().getPersist()), 
						String.valueOf(newDocType.getPreRoutingFlags().getPersist()), priorDocType.getId() }));
			}
			
			//	Unique option
			if (!String.valueOf(priorDocType.getPreRoutingFlags().getUniqueOption()).equals
					(String.valueOf(newDocType.getPreRoutingFlags().getUniqueOption()))) {
				logs.add((ActivityLogEntry) logMethod.invoke(null, new Object[] { "UPDATE",
						SystemLog2.clientFormat(1, 7053) + ":"  + SystemLog2.clientFormat(1, 7035), 
						String.valueOf(priorDocType.getPreRoutingFlags().getUniqueOption()), 
						String.valueOf(newDocType.getPreRoutingFlags().getUniqueOption()), priorDocType.getId() }));
			}

			//	Persist Option
			if (!String.valueOf(priorDocType.getPreRoutingFlags().getPersistOption()).equals
					(String.valueOf(newDocType.getPreRoutingFlags().getPersistOption()))) {
				logs.add((ActivityLogEntry) logMethod.invoke(null, new Object[] { "UPDATE",
						SystemLog2.clientFormat(1, 7053) + ":"  + SystemLog2.clientFormat(1, 7036), 
						String.valueOf(priorDocType.getPreRoutingFlags().getPersistOption()), 
						String.valueOf(newDocType.getPreRoutingFlags().getPersistOption()), priorDocType.getId() }));
			}

			//	DupCheckSvc
			if (!String.valueOf(priorDocType.getPreRoutingFlags().getDupCheckSvc()).equals
					(String.valueOf(newDocType.getPreRoutingFlags().getDupCheckSvc()))) {
				logs.add((ActivityLogEntry) logMethod.invoke(null, new Object[] { "UPDATE",
						SystemLog2.clientFormat(1, 7053) + ":"  + SystemLog2.clientFormat(1, 7037), 
						String.valueOf(priorDocType.getPreRoutingFlags().getDupCheckSvc()), 
						String.valueOf(newDocType.getPreRoutingFlags().getDupCheckSvc()), priorDocType.getId() }));
			}

			//	Routable
			if (!String.valueOf(priorDocType.isRoutable()).equals
					(String.valueOf(newDocType.isRoutable()))) {
				logs.add((ActivityLogEntry) logMethod.invoke(null, new Object[] { "UPDATE",
						 SystemLog2.clientFormat(1, 7048), String.valueOf(priorDocType.isRoutable()), 
						String.valueOf(newDocType.isRoutable()), priorDocType.getId() }));
			}
		}
		catch ( Exception e) {
			e.printStackTrace();
		}
		return;
    }
	
	/* get the document attributes and add to the envelope
	*/
	private void setAttributes(IDataCursor tncur, BizDocEnvelope bizdoc) 
	{
		// A null cursor returns at once. Otherwise system attributes are set first, then the
		// type's own attributes in getAttributeIds order. tncur is destroyed on both later exits,
		// so the caller must not reuse it.
		if(tncur == null)
		{ 
			return; 
		}
        //set the predefined attributes first
        if(EDIDocTypeCommon.sysAttributesBDAT != null)
        {
        	EDIDocTypeCommon.addToAcitivityLog(2, "EDIEnvelopeDocType", EDIDocTypeCommon.formatMessage("6006"), EDIDocTypeCommon.formatMessage("6006"));
        	
        	IDataCursor scur = EDIDocTypeCommon.sysAttributesBDAT.getCursor();
	        while(scur.next())
	        {		    
	        	BizDocAttributeTransform bdat = (BizDocAttributeTransform)scur.getValue(); 
				EDIDocTypeCommon.setSystemAttribute(tncur,bizdoc,bdat);
	        }
			scur.destroy();
        }

        //set new attributes
        Enumeration e = getAttributeIds();
        // With no custom attribute IDs, processing ends here once the system attributes are done.
        if (e == null)
        { 
        	tncur.destroy();
        	return; 
        }
		
		EDIDocTypeCommon.addToAcitivityLog(2, "EDIEnvelopeDocType", 
				EDIDocTypeCommon.formatMessage("6007"), EDIDocTypeCommon.formatMessage("6007"));

		while (e.hasMoreElements()) 
        {
            String id = (String)e.nextElement();	            
            BizDocAttributeTransform bdat = this.getAttributeTransform(id);
			EDIDocTypeCommon.setCustomAttribute(tncur, bizdoc, bdat);
        }
    	tncur.destroy();    	
	} 
}
