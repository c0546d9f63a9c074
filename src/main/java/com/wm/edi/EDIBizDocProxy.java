package com.wm.edi;

import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocTypeException;
import com.wm.data.IData;

/**
 * A interface that the BizDocEnvelope will use to proxy. This is to allow the
 * EDIBizDocType to get access to the EDIBizDocProxy_Impl class. No association
 * is made between the base EDI code (the one that this represents) and the X12
 * or EDIFACT code.
 */
public interface EDIBizDocProxy
{
	/**
	 * Method that creates an instance of BizDocEnvelope
	 * @param pipeline Contents that will be used to make up the BizDocEnvelope instance
	 * @return An instance of the BizDocEnvelope for this document type
	 * @exception BizDocTypeException If this method encounters problems or if the current
	 *            envelope type does not match the current document
	 */
   public BizDocEnvelope createEnvelope(IData pipeline) throws BizDocTypeException;
   /**
	 * Method that recognizes the pipeline data
	 * @param pipeline Contents that will be used to make up the BizDocEnvelope instance
	 * @return A boolean indicating result of recognizing the data
	 */
   public boolean recognize(IData pipeline);
   /**
	 * Method that checks whether the pipeline data is of this type
	 * @param pipeline Contents that will be used to make up the BizDocEnvelope instance
	 * @return A boolean indicating whether the data is of this type
	 */
   public boolean isType(IData pipeline);
   /**
	 * Method that sets an EDIBizDocEnvelope
	 * @param env EDIBizDocEnvelope
	 */
   public void setEnvelope(EDIBizDocEnvelope env);
   /**
	 * Method that Sets the Envelope Standard Name
	 * @param str StandardName
	 */
   public void setStandardName(String str);
   /**
	 * Method that gets the envelope's internal ID
	 * @param version Envelope version
	 * @param type Envelope type
	 * @return A string containing the internal ID
	 */
   public String getInternalId(String version, String type);
   /**
    * Method which calls the proxy to reprocess the outbound bizdocs in Reprocessable Status.
    * @param bizDoc Business Document to be reprocessed
    * @param generateFA true - Generate acks if required, false - Don't generate acks
    * @param updateCN true - Update control numbers upon reprocessing, false - Keep control numbers as before
    * @return a IData array containing the Biz DocIds and any Exceptions. 
    * @throws Exception
    */
   public IData[] reprocess(BizDocEnvelope bizDoc, boolean generateFA, boolean updateCN) throws Exception;
}
