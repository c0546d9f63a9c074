/* Small stand-in for the trading-networks API, written for this module: locale-aware number parsing. */
package com.wm.app.tn.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

public class I18NUtil
{
	/** the number the whole string gives in the default locale */
	public static double parseDouble(String s) throws ParseException
	{
		ParsePosition pos = new ParsePosition(0);
		Number n = NumberFormat.getInstance().parse(s.trim(), pos);
		if (n == null || pos.getIndex() != s.trim().length())
			throw new ParseException("Not a number: " + s, pos.getErrorIndex() < 0 ? pos.getIndex() : pos.getErrorIndex());
		return n.doubleValue();
	}
}
