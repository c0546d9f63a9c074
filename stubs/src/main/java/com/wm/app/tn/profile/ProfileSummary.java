/* Small stand-in for the trading-networks API, written for this module: a partner's summary. */
package com.wm.app.tn.profile;

public class ProfileSummary
{
	private final String corporationName;

	public ProfileSummary(String corporationName)
	{
		this.corporationName = corporationName;
	}

	public String getCorporationName() { return corporationName; }
}
