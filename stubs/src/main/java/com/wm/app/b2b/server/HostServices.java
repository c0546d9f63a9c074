/* Small stand-in for the host server's API, written for this module: the host's built-in services
   wm.server.ns:nodeExists, wm.server.ns:makeNode and wm.server.packages:packageInfo. A namespace node
   "a.b.c:name" is the file a/b/c/name/node.xml, a folder "a.b.c" the directory a/b/c, of an ns
   directory: the one named by the system property NS_ROOT first, then each loaded package's. */
package com.wm.app.b2b.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSInterface;

public class HostServices
{
	/** the file (node.xml) or directory (folder) of a namespace node, or null when there is none */
	public static File findNode(String name)
	{
		List<File> roots = new ArrayList<File>();
		if (System.getProperty("NS_ROOT") != null)
			roots.add(new File(System.getProperty("NS_ROOT")));
		for (String pkg : Server.getPackages())
			roots.add(Server.getResources().getPackageNSDir(pkg));
		String path = name.replace('.', '/').replace(':', '/');
		for (File root : roots)
		{
			File f = new File(root, path);
			if (name.indexOf(':') >= 0)
				f = new File(f, "node.xml");
			if (f.exists())
				return f;
		}
		return null;
	}

	/** in: node (a folder or "folder:name"); out: exists ("true" for a namespace node or a service) */
	public static void nodeExists(IData pipeline)
	{
		String node = ValuesEmulator.getString(pipeline, "node");
		boolean exists = node != null && findNode(node) != null;
		if (!exists && node != null && node.indexOf(':') > 0)
		{
			try {
				Server.findService(node.substring(0, node.lastIndexOf(':')), node.substring(node.lastIndexOf(':') + 1));
				exists = true;
			} catch (ServiceException e) {
				// no such service
			}
		}
		ValuesEmulator.put(pipeline, "exists", String.valueOf(exists));
	}

	/** in: node_nsName (a folder), node_pkg, node_type (NSInterface.TYPE); makes the folder in the package */
	public static void makeNode(IData pipeline) throws ServiceException
	{
		String name = ValuesEmulator.getString(pipeline, "node_nsName");
		String pkg = ValuesEmulator.getString(pipeline, "node_pkg");
		if (!NSInterface.TYPE.equals(ValuesEmulator.get(pipeline, "node_type")) || name == null)
			throw new ServiceException("only folders can be made");
		if (!Arrays.asList(Server.getPackages()).contains(pkg))
			throw new ServiceException("package " + pkg + " is not loaded");
		File dir = new File(Server.getResources().getPackageNSDir(pkg), name.replace('.', '/'));
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new ServiceException("cannot make " + dir);
	}

	/** in: package; out: code ("0", or "-3" for a package that is not loaded) */
	public static void packageInfo(IData pipeline)
	{
		String pkg = ValuesEmulator.getString(pipeline, "package");
		ValuesEmulator.put(pipeline, "code", Arrays.asList(Server.getPackages()).contains(pkg) ? "0" : "-3");
	}
}
