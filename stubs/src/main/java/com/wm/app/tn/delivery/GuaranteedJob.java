/* Small stand-in for the trading-networks API, written for this module: a delivery job. */
package com.wm.app.tn.delivery;

public class GuaranteedJob
{
	private final String jobId, docId;
	private final long timeUpdated;

	public GuaranteedJob(String jobId, String docId, long timeUpdated)
	{
		this.jobId = jobId;
		this.docId = docId;
		this.timeUpdated = timeUpdated;
	}

	public String getJobId() { return jobId; }
	public String getDocId() { return docId; }
	public long getTimeUpdated() { return timeUpdated; }
}
