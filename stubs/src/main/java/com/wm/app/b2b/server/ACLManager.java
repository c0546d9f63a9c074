/* Small stand-in for the host server's API, written for this module: sets the ACL groups of namespace
   nodes (kinds browse, read, write and execute). The stand-in server has no users (services run as
   the administrator), so an ACL guards nothing here and none is kept. */
package com.wm.app.b2b.server;

public class ACLManager
{
	public static void setBrowseAclGroup(String node, String acl)
	{
	}

	public static void setReadAclGroup(String node, String acl)
	{
	}

	public static void setWriteAclGroup(String node, String acl)
	{
	}

	public static void setAclGroup(String node, String acl)
	{
	}
}
