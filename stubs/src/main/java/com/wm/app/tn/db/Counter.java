/* Small stand-in for the trading-networks API, written for this module: a running counter, as a string
   of 20 digits. */
package com.wm.app.tn.db;

import java.util.concurrent.atomic.AtomicLong;

public class Counter
{
	private static final AtomicLong next = new AtomicLong(System.currentTimeMillis() * 1000);

	public static String next()
	{
		return String.format("%020d", next.getAndIncrement());
	}
}
