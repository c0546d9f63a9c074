/* Small stand-in for the trading-networks API, written for this module: the partner profiles of the TN
   data file. */
package com.wm.app.tn.profile;

import java.util.List;
import java.util.Map;

import com.wm.app.tn.util.TNData;

public class ProfileStore
{
	/** the internal id of the partner having this external id of this type, or null */
	public static String getInternalID(String externalId, int idType) throws ProfileStoreException
	{
		List<String> types = LookupStore.types();
		if (idType < 1 || idType > types.size())
			throw new ProfileStoreException("Unknown external id type " + idType);
		String key = "id." + types.get(idType - 1);
		for (Map.Entry<String, Map<String, String>> p : TNData.get("partner").entrySet())
			if (externalId != null && externalId.equals(p.getValue().get(key)))
				return p.getKey();
		return null;
	}

	public static ProfileSummary getProfileSummary(String internalId) throws ProfileStoreException
	{
		Map<String, String> p = TNData.get("partner").get(internalId);
		if (p == null)
			throw new ProfileStoreException("No partner " + internalId);
		return new ProfileSummary(p.get("name"));
	}
}
