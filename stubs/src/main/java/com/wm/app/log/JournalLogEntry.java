/* Small stand-in for the host server's API, written for this module: one entry of the journal log. */
package com.wm.app.log;

public class JournalLogEntry
{
	final String product;
	final int major;
	final int severity;
	final String text;

	JournalLogEntry(String product, int major, int severity, String text)
	{
		this.product = product;
		this.major = major;
		this.severity = severity;
		this.text = text;
	}
}
