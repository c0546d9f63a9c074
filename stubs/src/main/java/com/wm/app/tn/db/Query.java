/* Small stand-in for the trading-networks API, written for this module: SQL literal and comparison text. */
package com.wm.app.tn.db;

public class Query
{
	/** a quoted SQL string literal (upper-cased when asked) */
	public static String generateStringLit(String val, boolean upper)
	{
		String v = upper ? val.toUpperCase() : val;
		return "'" + v.replace("'", "''") + "'";
	}

	/** "op value": type 1 is a number, written as is; any other type a string literal */
	public static String generateComp(String op, String value, int type)
	{
		return op + " " + (type == 1 ? String.valueOf(Long.parseLong(value.trim())) : generateStringLit(value, false));
	}
}
