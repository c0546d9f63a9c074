/* Small stand-in for the host server's API, written for this module: the server's state. start()
   loads the packages of a packages directory (each named by its package.cnf: startup and shutdown
   services, and "folder.<name>=<class>[,<class>...]" for the Java classes that serve each service folder) and runs
   their startup services; the host's own service folders are served by the stand-in classes of HOST. */
package com.wm.app.b2b.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.wm.data.IData;

public class Server
{
	/** the host's built-in service folders and the stand-in classes that serve them */
	private static final Map<String, String> HOST = new HashMap<String, String>();
	static {
		HOST.put("wm.server.ns", "com.wm.app.b2b.server.HostServices");
		HOST.put("wm.server.packages", "com.wm.app.b2b.server.HostServices");
		HOST.put("wm.server.ui", "com.wm.app.b2b.server.UIServices");
		HOST.put("pub.xml", "com.wm.app.b2b.server.XmlServices");
		HOST.put("pub.schema", "com.wm.app.b2b.server.SchemaServices");
		HOST.put("pub.flatFile", "com.wm.ff.parse.FlatFileServices");
		HOST.put("wm.tn", "com.wm.app.tn.TNServices");
		HOST.put("wm.tn.doc", "com.wm.app.tn.TNServices");
		HOST.put("wm.tn.doc.xml", "com.wm.app.tn.TNServices");
		HOST.put("wm.tn.route", "com.wm.app.tn.TNServices");
		HOST.put("wm.tn.doctype", "com.wm.app.tn.TNServices");
		HOST.put("wm.tn.portal.lists", "com.wm.app.tn.TNServices");
	}

	private static final File DEFAULT_PACKAGES = new File(System.getProperty("watt.server.packages", "packages"));
	private static Resources resources = new Resources(DEFAULT_PACKAGES);
	private static final Map<String, String> folders = new HashMap<String, String>();
	private static final Map<String, Properties> packages = new LinkedHashMap<String, Properties>();
	private static boolean running = false;

	public static Resources getResources()
	{
		return resources;
	}

	public static boolean isRunning()
	{
		return running;
	}

	/** the names of the loaded packages, in load order */
	public static String[] getPackages()
	{
		return packages.keySet().toArray(new String[0]);
	}

	/** loads every package of the directory (in name order) and runs their startup services */
	public static synchronized void start(File packagesDir) throws Exception
	{
		if (running)
			stop();
		resources = new Resources(packagesDir);
		File[] dirs = packagesDir.listFiles();
		if (dirs == null)
			throw new IOException("no packages directory " + packagesDir);
		Arrays.sort(dirs);
		for (File dir : dirs)
		{
			File cnf = new File(dir, "package.cnf");
			if (!cnf.isFile())
				continue;
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(cnf)) {
				p.load(in);
			}
			packages.put(dir.getName(), p);
			for (String key : p.stringPropertyNames())
				if (key.startsWith("folder."))
					folders.put(key.substring(7), p.getProperty(key).trim());
		}
		running = true;
		for (Properties p : packages.values())
			runAll(p.getProperty("startup"));
	}

	/** runs the packages' shutdown services and unloads them; the server's files are the default packages again */
	public static synchronized void stop() throws Exception
	{
		List<Properties> loaded = new ArrayList<Properties>(packages.values());
		java.util.Collections.reverse(loaded);
		try {
			for (Properties p : loaded)
				runAll(p.getProperty("shutdown"));
		} finally {
			packages.clear();
			folders.clear();
			running = false;
			resources = new Resources(DEFAULT_PACKAGES);
		}
	}

	private static void runAll(String services) throws Exception
	{
		if (services == null)
			return;
		for (String svc : services.split(","))
			if (svc.trim().length() > 0)
				Service.doInvoke(com.wm.lang.ns.NSName.create(svc.trim()), null);
	}

	static Method findService(String folder, String name) throws ServiceException
	{
		String cls = folders.containsKey(folder) ? folders.get(folder) : HOST.get(folder);
		if (cls == null)
			cls = folder;
		for (String c : cls.split(","))
			try {
				Method m = Class.forName(c.trim()).getMethod(name, IData.class);
				if (Modifier.isStatic(m.getModifiers()))
					return m;
			} catch (ClassNotFoundException | NoSuchMethodException e) {
				// try the next class, else not found below
			}
		throw new ServiceException("Service " + folder + ":" + name + " not found");
	}
}
