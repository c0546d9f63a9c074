/* Small stand-in for the host server's API, written for this module: where the server's files are. */
package com.wm.app.b2b.server;

import java.io.File;

public class Resources
{
	private final File packagesDir;

	Resources(File packagesDir)
	{
		this.packagesDir = packagesDir;
	}

	public File getPackagesDir()
	{
		return packagesDir;
	}

	public File getPackageDir(String pkg)
	{
		return new File(packagesDir, pkg);
	}

	public File getPackageConfigDir(String pkg)
	{
		return new File(getPackageDir(pkg), "config");
	}

	public File getPackageNSDir(String pkg)
	{
		return new File(getPackageDir(pkg), "ns");
	}

	/** the file of namespace node "a.b.c:name", a/b/c/name/node.xml in the directory the system property
	    NS_ROOT names, else in the ns directory of a loaded package; null if there is none */
	public File getNSNodeFile(String nsName)
	{
		com.wm.lang.ns.NSName name = com.wm.lang.ns.NSName.create(nsName);
		String path = name.getInterfaceName().replace('.', File.separatorChar) + File.separator + name.getNodeName() + File.separator + "node.xml";
		String root = System.getProperty("NS_ROOT");
		if (root != null && new File(root, path).isFile())
			return new File(root, path);
		for (String pkg : Server.getPackages())
			if (new File(getPackageNSDir(pkg), path).isFile())
				return new File(getPackageNSDir(pkg), path);
		return null;
	}
}
