/* Small stand-in for the trading-networks API, written for this module: a partner's summary. */
package com.wm.app.tn.profile;

public class ProfileSummary
{
	private final String internalId, corporationName;

	public ProfileSummary(String internalId, String corporationName)
	{
		this.internalId = internalId;
		this.corporationName = corporationName;
	}

	public String getProfileID() { return internalId; }
	public String getCorporationName() { return corporationName; }
}
