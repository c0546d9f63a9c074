/* Small stand-in for the trading-networks API, written for this module: an activity-log entry
   (type 0 error, 1 warning, 2 message; -1 for others). */
package com.wm.app.tn.err;

import java.io.Serializable;
import java.sql.Timestamp;

public class ActivityLogEntry implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final int type;
	private final String entryClass, briefMessage, fullMessage;
	private final Timestamp time = new Timestamp(System.currentTimeMillis());
	private String relatedDocId;

	public ActivityLogEntry(int type, String entryClass, String briefMessage, String fullMessage)
	{
		this.type = type;
		this.entryClass = entryClass;
		this.briefMessage = briefMessage;
		this.fullMessage = fullMessage;
	}

	public int getType() { return type; }
	public String getEntryClass() { return entryClass; }
	public String getBriefMessage() { return briefMessage; }
	public String getFullMessage() { return fullMessage; }
	public Timestamp getTimestamp() { return time; }
	public String getRelatedDocId() { return relatedDocId; }
	public void setRelatedDocId(String id) { relatedDocId = id; }

	public String toString()
	{
		return type + " [" + entryClass + "] " + briefMessage + ": " + fullMessage;
	}
}
