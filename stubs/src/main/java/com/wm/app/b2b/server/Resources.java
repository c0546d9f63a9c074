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

	private File getPackageDir(String pkg)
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

	/** the file of namespace node "a.b.c:name" (a/b/c/name/node.xml) or the directory of folder "a.b.c", in the
	    directory the system property NS_ROOT names, else in the ns directory of a loaded package (of every
	    package directory while none is loaded); null if there is none */
	public File getNSNodeFile(String nsName)
	{
		String path = nsName.replace('.', File.separatorChar).replace(':', File.separatorChar)
			+ (nsName.indexOf(':') < 0 ? "" : File.separator + "node.xml");
		String root = System.getProperty("NS_ROOT");
		if (root != null && new File(root, path).exists())
			return new File(root, path);
		String[] pkgs = Server.getPackages();
		if (pkgs.length == 0 && packagesDir.list() != null)
			pkgs = packagesDir.list();
		for (String pkg : pkgs)
			if (new File(getPackageNSDir(pkg), path).exists())
				return new File(getPackageNSDir(pkg), path);
		return null;
	}
}
