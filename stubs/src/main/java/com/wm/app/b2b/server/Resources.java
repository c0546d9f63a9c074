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
}
