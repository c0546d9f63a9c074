/* Small stand-in for the trading-networks API, written for this module: an activity-log entry
   (type 0 error, 1 warning, 2 message; -1 for others). */
package com.wm.app.tn.err;

import java.io.Serializable;

public class ActivityLogEntry implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final int type;
	private final String entryClass, briefMessage, fullMessage;
	private String relatedDocId;

	public ActivityLogEntry(int type, String entryClass, String briefMessage, String fullMessage)
	{
		this.type = type;
		this.entryClass = entryClass;
		this.briefMessage = briefMessage;
		this.fullMessage = fullMessage;
	}

	public int getType() { return type; }
	public String getBriefMessage() { return briefMessage; }
	public String getFullMessage() { return fullMessage; }
	public void setRelatedDocId(String id) { relatedDocId = id; }

	public String toString()
	{
		return type + " [" + entryClass + "] " + briefMessage + ": " + fullMessage;
	}
}
