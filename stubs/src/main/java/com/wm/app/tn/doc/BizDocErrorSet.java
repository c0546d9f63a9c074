/* Small stand-in for the trading-networks API, written for this module: the activity-log entries
   gathered on a document while it is recognized and processed. */
package com.wm.app.tn.doc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.wm.app.tn.err.ActivityLogEntry;

public class BizDocErrorSet implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final List<ActivityLogEntry> entries = new ArrayList<ActivityLogEntry>();

	public void addError(ActivityLogEntry entry)
	{
		entries.add(entry);
	}

	public ActivityLogEntry[] getErrors()
	{
		return entries.toArray(new ActivityLogEntry[0]);
	}
}
