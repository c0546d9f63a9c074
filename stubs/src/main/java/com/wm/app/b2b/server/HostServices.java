/* Small stand-in for the host server's API, written for this module: the host's built-in services
   wm.server.ns:nodeExists, wm.server.ns:makeNode and wm.server.packages:packageInfo (namespace nodes
   are found by Resources.getNSNodeFile). */
package com.wm.app.b2b.server;

import java.io.File;
import java.util.Arrays;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSInterface;

public class HostServices
{
	/** in: node (a folder or "folder:name"); out: exists ("true" for a namespace node) */
	public static void nodeExists(IData pipeline)
	{
		String node = ValuesEmulator.getString(pipeline, "node");
		ValuesEmulator.put(pipeline, "exists", String.valueOf(node != null && Server.getResources().getNSNodeFile(node) != null));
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
