/* Small stand-in for the host's flat-file parser API, written for this module: a flat-file schema
   (its record structure and record definitions). */
package com.wm.ff.parse;

import java.util.HashMap;
import java.util.Map;

public class DocumentDefinition
{
	private final String _name;
	OrderedNodeContainer _root;
	final Map<String, NodeDefinition> _records = new HashMap<String, NodeDefinition>();

	DocumentDefinition(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	/** the top level of the record structure */
	public OrderedNodeContainer getNodeUsageContainer()
	{
		return _root;
	}

	NodeDefinition getRecordDefinition(String name) throws StorageException
	{
		NodeDefinition def = _records.get(name);
		if (def == null)
			throw new StorageException("No record definition " + name + " in " + _name);
		return def;
	}
}
