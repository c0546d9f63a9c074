/* Small stand-in for the trading-networks API, written for this module: relates two stored documents. */
package com.wm.app.tn.db;

public class BDRelationshipOperations
{
	public static void relate(String fromId, String toId, String relationship)
	{
		BizDocStore.relateDocuments(fromId, toId, relationship);
	}
}
