/* Small stand-in for the trading-networks API, written for this module: the stand-in's partners, TPAs,
   routing rules, doc types and attributes, read once from the properties file named by the system
   property TN_DATA (none: empty stores). Keys (n orders TPAs and rules; see README "Trading networks"):
     partner.<internalId>.name=<corporation name>     partner.<internalId>.id.<id type>=<external id>
     tpa.<n>.sender|receiver=<internal id>  tpa.<n>.agreement=<agreement id, default EDITPA>
     tpa.<n>.status=<default agreed>  tpa.<n>.data.<a/b[i]/c>=<value>   (b[i]: element i of an IData[] b)
     rule.<n>.sender|receiver|doctype=<id, id, doc type name; absent = any>  rule.<n>.validate=yes|true|no
     doctype.<id>.class=<BizDocType class>  doctype.<id>.name=<name>  doctype.<id>.data.<key>=<setIData value>
     doctype.<id>.attribute.<attribute id>=required|optional   (an attribute the doc type extracts, untransformed)
     attribute.<id>.name=<name>  attribute.<id>.type=<STRING, NUMBER, DATETIME, STRING LIST, ...> */
package com.wm.app.tn.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

public class TNData
{
	private static Map<String, Map<String, String>> sections;

	/** the entries of one kind ("partner", "tpa", ...): entry name -> (property rest -> value), in name order */
	public static synchronized Map<String, Map<String, String>> get(String kind)
	{
		if (sections == null)
			sections = load(System.getProperty("TN_DATA"));
		Map<String, Map<String, String>> m = new TreeMap<String, Map<String, String>>(TNData::compareNames);
		for (Map.Entry<String, Map<String, String>> e : sections.entrySet())
			if (e.getKey().startsWith(kind + "."))
				m.put(e.getKey().substring(kind.length() + 1), e.getValue());
		return m;
	}

	/** forgets what was read and the doc types made from it: the next use reads TN_DATA again */
	public static synchronized void reload()
	{
		sections = null;
		com.wm.app.tn.db.BizDocTypeStore.reset();
	}

	private static Map<String, Map<String, String>> load(String file)
	{
		Map<String, Map<String, String>> m = new TreeMap<String, Map<String, String>>();
		if (file == null)
			return m;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("TN data file " + file + ": " + e, e);
		}
		for (String key : p.stringPropertyNames())
		{
			int a = key.indexOf('.'), b = a < 0 ? -1 : key.indexOf('.', a + 1);
			if (b < 0)
				continue;
			m.computeIfAbsent(key.substring(0, b), k -> new TreeMap<String, String>()).put(key.substring(b + 1), p.getProperty(key).trim());
		}
		return m;
	}

	private static int compareNames(String x, String y)
	{
		if (x.matches("\\d+") && y.matches("\\d+"))
			return Long.compare(Long.parseLong(x), Long.parseLong(y));
		return x.compareTo(y);
	}

	/** the IData built from the entry's keys starting with prefix ("a/b[0]/c" paths) */
	public static IData toIData(Map<String, String> entry, String prefix)
	{
		IData root = IDataFactory.create();
		for (Map.Entry<String, String> e : entry.entrySet())
			if (e.getKey().startsWith(prefix))
				put(root, e.getKey().substring(prefix.length()).split("/"), 0, e.getValue());
		return root;
	}

	private static void put(IData node, String[] path, int i, String value)
	{
		String name = path[i];
		if (i == path.length - 1)
		{
			ValuesEmulator.put(node, name, value);
			return;
		}
		IData child;
		int br = name.indexOf('[');
		if (br > 0)
		{
			int idx = Integer.parseInt(name.substring(br + 1, name.indexOf(']')));
			name = name.substring(0, br);
			IData[] arr = (IData[])ValuesEmulator.get(node, name);
			List<IData> list = new ArrayList<IData>(arr == null ? new ArrayList<IData>() : java.util.Arrays.asList(arr));
			while (list.size() <= idx)
				list.add(IDataFactory.create());
			child = list.get(idx);
			ValuesEmulator.put(node, name, list.toArray(new IData[0]));
		}
		else
		{
			child = (IData)ValuesEmulator.get(node, name);
			if (child == null)
				ValuesEmulator.put(node, name, child = IDataFactory.create());
		}
		put(child, path, i + 1, value);
	}
}
