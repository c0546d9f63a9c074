/*
 * Implements a business document type that recognizes pipelines carrying an editn_ta1 record and
 * builds a BizDoc envelope from it. createEnvelope copies the sender, receiver and envelope IDs
 * and attaches the EDI content, either as a tspace reservation part or as bytes. It stores the TA1
 * status and code as string attributes and writes the new document's IDs back into the input under
 * ta1Documents. It then routes and persists the envelope through wm.tn.route:routeBizdoc and
 * wm.tn.doc:persist. isType and recognize both match on the editn_ta1 key, and several other
 * overrides return null or do nothing.
 */
package wm.b2b.editn;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.BizDocTypeException;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.util.ValuesEmulatorUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.Values;
import com.wm.util.tspace.Reservation;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class EDITa1Doctype extends BizDocType 
{
	/**
	 * Pipeline key read by createEnvelope, isType and recognize; all three must agree for a TA1
	 * document to be matched and then built.
	 */
	private static String KEY_EDITA1 = "editn_ta1";
	private static final String KEY_CONTENTTYPE = "application/EDI";
	private static final String KEY_RID = "_RID_";

	@Override
	public String getContentType(BizDocEnvelope bizdoc) 
	{
		return null;
	}

	@Override
	public BizDocEnvelope createEnvelope(IData in) throws BizDocTypeException 
	{
		BizDocEnvelope env = newEnvelope();
		IData tnparam = (IData) ValuesEmulator.get(in, "TN_parms");
		
		//set receive service from TN_parms
		String receiveService = ValuesEmulator.getString(tnparam,"$receiveSvc");
		if (receiveService != null)
		{
			env.setReceiveSvc(receiveService);
		}
		
		IData ediTa1 = (IData) ValuesEmulatorUtil.get(in, KEY_EDITA1);
		Vector<IData> hasError = (Vector<IData>) ValuesEmulator.get(ediTa1, "hasError");
		if (ediTa1 != null)
		{	
			String senderID = ValuesEmulatorUtil.getString(ediTa1, "SenderID");
			String receiverID = ValuesEmulatorUtil.getString(ediTa1, "ReceiverID");
			if (senderID!=null && !"000000000000000000000000".equals(senderID))
			{
				env.setSenderId(senderID);
			}
			if (receiverID!=null && !"000000000000000000000000".equals(receiverID))
			{
				env.setReceiverId(receiverID);
			}
			
			String thisEnvelopeID = ValuesEmulatorUtil.getString(ediTa1, "EnvelopeID");
			env.setDocumentId(thisEnvelopeID);

			// The resolved encoding only labels a reservation part's content type; String and byte
			// data below are always stored tagged as UTF-8.
			String encoding = ValuesEmulator.getString(in, "encodingUsed");
			if (encoding == null)
				encoding = EDIDocTypeCommon.getEncoding();

			// If a tspace reservation is in the pipeline instead of the data,
			// import the reservation as a content part.
			Object res = ValuesEmulator.get(ediTa1, KEY_RID);
			if (res != null)
			{
				env.addContentPart("EDIdata", "application/EDI; charset=" + encoding, 0, -1, "tspace", (Reservation)res);
				// Clearing inline content leaves the reservation part as the envelope's data.
				env.setContent(null);
			}
			else 
			{
				// the data comes as a String or a byte array, so do conversion here
				Object o = ValuesEmulatorUtil.get(ediTa1, "edidata");
				// With neither a reservation nor edidata, error 301 is recorded but creation
				// continues, so an envelope without content is still routed and persisted.
				if (o == null)
				{
					EDIDocTypeCommon.addError(env, EDIDocTypeCommon.formatMessage("301", null), null);
				}
				else
				{
		            // Any type other than String or byte array leaves the content unset and
		            // records no error.
		            if(o instanceof String)
		            {
		                try
		                {
		                	// A String is always encoded as UTF-8, whatever encodingUsed says; for
		                	// example "ISA" becomes three bytes.
		                	EDIEnvelopeDocType.setContentBytes(env, ((String)o).getBytes("UTF-8"), "UTF-8" );
		                }
		                catch(UnsupportedEncodingException e)
		                {
		                    String shortmsg = EDIDocTypeCommon.formatMessage("102", getName());
		                    String fullmsg = EDIDocTypeCommon.formatMessage("114", "UTF-8");
		                    EDIDocTypeCommon.addError(env, shortmsg, fullmsg);
		                }
		            }
		            else if(o instanceof byte [])
		            {
		            	EDIEnvelopeDocType.setContentBytes(env, (byte []) o, "UTF-8");
		            }
	            }
			}
			
			// set the TA1 status and code fields of the envelope
			env.setStringValue("TA1 Status", ValuesEmulatorUtil.getString(ediTa1, "TA1Status"));
			env.setStringValue("TA1 Code", ValuesEmulatorUtil.getString(ediTa1,  "TA1Code"));
		} 
		else
		{
			// no TA1 data in the pipeline
			env.setReceiverId("000000000000000000000000");
			env.setSenderId("000000000000000000000000");
			env.setDocumentId(null);
			env.setContentBytes(null);
		}
		
		// put the docID, doc type ID and doc type name into the pipeline as a Values
		Values v = new Values();
		// The internal ID is read after all fields are set, so the same envelope object is what
		// gets routed and persisted below.
		v.put("docID", env.getInternalId());
		v.put("docTypeID", getId());
		v.put("docTypeName", getName());
		
		// Stored on the caller's input, so a caller holding that IData can read the new document's
		// IDs after createEnvelope returns.
		ValuesEmulator.put(in, "ta1Documents", v);
		
		// record any TA1 segment errors on the envelope
		if (hasError != null)
		{
			// hasError is a Vector of IData; its toString text becomes the full error message.
			EDIDocTypeCommon.addError(env, "Errors in TA1 segment", hasError.toString());
		}
			
		// Process the newly created envelope
		try
		{
			IData pipe = IDataFactory.create(new Object [][]
			          { { "bizdoc", env } });
		
			// Routing runs before persisting on the same pipeline; an exception from either is
			// wrapped, and createEnvelope then returns no envelope.
			Service.doInvoke("wm.tn.route", "routeBizdoc", pipe);
			Service.doInvoke("wm.tn.doc", "persist", pipe);
		}
		catch (Exception e)
		{
			throw new BizDocTypeException("Error creating Biz doc for TA1", e);
		}
		return env;
	}

	@Override
	public IData createPipeline(BizDocEnvelope bizdoc)
			throws BizDocTypeException 
	{
		//	Do nothing at this point
		return null;
	}

	@Override
	public BizDocType copy() 
	{
		return null;  // Do not copy this doctype
	}	

	@Override
	public boolean isType(IData in) 
	{
		// Key presence alone counts here, so a key mapped to null still matches, unlike recognize,
		// which requires a non-null value.
		IDataCursor cur = in.getCursor();
		boolean retval = true;

		if (cur.first(KEY_EDITA1))
		{
			retval = true;
		}
		else
		{
			retval = false;
		}
		
		// The cursor is destroyed before returning so it is not left open.
		cur.destroy();
		return retval;
	}

	@Override
	public boolean recognize(IData in) throws BizDocTypeException 
	{
		IData ta1 = (IData) ValuesEmulatorUtil.get(in, KEY_EDITA1);
		return (ta1 != null);
	}

	@Override
	public byte[] getContentBytes(BizDocEnvelope bizdoc) 
	{
		return null;
	}

	@Override
	public void setContentBytes(BizDocEnvelope bizdoc, byte[] data) 
	{
	}

	@Override
	public void compare(BizDocType priorDocType, BizDocType newDocType,
			Vector<ActivityLogEntry> logs) 
	{
	}
	
	// create new instance of EDITa1Doctype and return the reference.
	public static IData create() 
	{
		return (new EDITa1Doctype());
	}
}
