/* Small stand-in for the trading-networks API, written for this module: TN's settings, from system
   properties (tn.BigDocThreshold: bytes past which a document is large, -1 none; tn.xql.threshold). */
package com.wm.app.tn.util;

public class Config
{
	public static int getLargeDocThreshold()
	{
		return Integer.getInteger("tn.BigDocThreshold", 1000000);
	}

	public static int getXqlThresholdForXML()
	{
		return Integer.getInteger("tn.xql.threshold", 10000);
	}
}
