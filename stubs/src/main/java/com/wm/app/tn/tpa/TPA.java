/* Small stand-in for the trading-networks API, written for this module: a trading partner agreement
   (sender, receiver, agreement id, status and its TPA data). */
package com.wm.app.tn.tpa;

import com.wm.app.tn.profile.ProfileStore;
import com.wm.app.tn.profile.ProfileStoreException;
import com.wm.data.IData;

public class TPA
{
	private String tpaId, senderId, receiverId, agreementId, created, lastModified, controlNumber, status, initService,
		exportService, dataSchema, dataStatus, version, description, senderName, receiverName;
	private IData data;

	public String getTPAID() { return tpaId; }
	public void setTPAID(String id) { tpaId = id; }
	public String getSenderID() { return senderId; }
	public void setSenderID(String id) { senderId = id; }
	public String getReceiverID() { return receiverId; }
	public void setReceiverID(String id) { receiverId = id; }
	public String getAgreementID() { return agreementId; }
	public void setAgreementID(String id) { agreementId = id; }
	public void setCreated(String time) { created = time; }
	public void setLastModified(String time) { lastModified = time; }
	public void setControlNumber(String n) { controlNumber = n; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public void setInitService(String svc) { initService = svc; }
	public void setExportService(String svc) { exportService = svc; }
	public void setDataSchema(String schema) { dataSchema = schema; }
	public void setDataStatus(String s) { dataStatus = s; }
	public void setVersion(String v) { version = v; }
	public void setDescription(String d) { description = d; }
	public IData getTPAData() { return data; }
	public void setTPAData(IData data) { this.data = data; }
	public String getSenderDisplayName() { return senderName != null ? senderName : senderId; }
	public String getReceiverDisplayName() { return receiverName != null ? receiverName : receiverId; }

	public void setSenderDisplayNameFromID(String id) throws ProfileStoreException
	{
		senderName = ProfileStore.getProfileSummary(id).getCorporationName();
	}

	public void setReceiverDisplayNameFromID(String id) throws ProfileStoreException
	{
		receiverName = ProfileStore.getProfileSummary(id).getCorporationName();
	}
}
