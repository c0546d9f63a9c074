/* Small stand-in for the trading-networks API, written for this module: static IData access (null-safe). */
package com.wm.app.tn.util;

import java.util.Collections;
import java.util.Enumeration;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

public class ValuesEmulatorUtil
{
	public static Object get(IData data, String key)
	{
		return ValuesEmulator.get(data, key);
	}

	public static String getString(IData data, String key)
	{
		return ValuesEmulator.getString(data, key);
	}

	public static void put(IData data, String key, Object value)
	{
		ValuesEmulator.put(data, key, value);
	}

	public static Enumeration<String> keys(IData data)
	{
		return Collections.enumeration(java.util.Arrays.asList(ValuesEmulator.getKeys(data)));
	}

	/** the key's value, or null when the key is not there */
	public static Object containsKey(IData data, String key)
	{
		return ValuesEmulator.get(data, key);
	}
}
