/* Small stand-in for the host's flat-file parser API, written for this module: a record definition
   (or a composite's definition): its elements in order. */
package com.wm.ff.parse;

public class NodeDefinition
{
	private final String _name;
	private final NodeUsage[] _usages;

	NodeDefinition(String name, NodeUsage[] usages)
	{
		_name = name;
		_usages = usages;
	}

	public NodeUsage[] getNodeUsages()
	{
		return _usages;
	}

	public String toString()
	{
		return _name;
	}
}
