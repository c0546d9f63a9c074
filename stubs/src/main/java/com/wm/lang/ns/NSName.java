/* Small stand-in for the host server's API, written for this module: a namespace name "folder:node". */
package com.wm.lang.ns;

public class NSName implements java.io.Serializable
{
	private final String folder;
	private final String node;

	private NSName(String folder, String node)
	{
		this.folder = folder;
		this.node = node;
	}

	public static NSName create(String fullName)
	{
		int i = fullName.lastIndexOf(':');
		return i < 0 ? new NSName(fullName, "") : new NSName(fullName.substring(0, i), fullName.substring(i + 1));
	}

	public String getInterfaceName()
	{
		return folder;
	}

	public String getNodeName()
	{
		return node;
	}

	public String toString()
	{
		return node.length() == 0 ? folder : folder + ":" + node;
	}
}
