/* Small stand-in for the host server's API, written for this module: records the ACL groups set on
   namespace nodes (kinds browse, read, write and execute). */
package com.wm.app.b2b.server;

import java.util.HashMap;
import java.util.Map;

public class ACLManager
{
	private static final Map<String, String> acls = new HashMap<String, String>();

	public static void setBrowseAclGroup(String node, String acl)
	{
		acls.put("browse " + node, acl);
	}

	public static void setReadAclGroup(String node, String acl)
	{
		acls.put("read " + node, acl);
	}

	public static void setWriteAclGroup(String node, String acl)
	{
		acls.put("write " + node, acl);
	}

	public static void setAclGroup(String node, String acl)
	{
		acls.put("execute " + node, acl);
	}

	/** the ACL group of one kind set on a node, or null */
	public static String getAclGroup(String kind, String node)
	{
		return acls.get(kind + " " + node);
	}
}
