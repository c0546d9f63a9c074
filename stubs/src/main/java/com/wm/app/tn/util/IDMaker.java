/* Small stand-in for the trading-networks API, written for this module: unique 24-character ids. */
package com.wm.app.tn.util;

import java.util.UUID;

public class IDMaker
{
	public static String get()
	{
		return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
	}
}
