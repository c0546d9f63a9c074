/* Small stand-in for the trading-networks API, written for this module: a delivery job. */
package com.wm.app.tn.delivery;

public class GuaranteedJob
{
	private final long timeUpdated;

	public GuaranteedJob(long timeUpdated)
	{
		this.timeUpdated = timeUpdated;
	}

	public long getTimeUpdated() { return timeUpdated; }
}
