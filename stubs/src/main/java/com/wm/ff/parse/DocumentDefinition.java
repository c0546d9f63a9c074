/* Small stand-in for the host's flat-file parser API, written for this module: a flat-file schema
   (its record structure and record definitions) or a dictionary (record definitions only). Record
   definitions not in the schema itself are looked up in its dictionary. */
package com.wm.ff.parse;

import java.util.HashMap;
import java.util.Map;

public class DocumentDefinition
{
	private final String _name, _dictionary;
	OrderedNodeContainer _root;
	final Map<String, NodeDefinition> _records = new HashMap<String, NodeDefinition>();

	DocumentDefinition(String name, String dictionary)
	{
		_name = name;
		_dictionary = dictionary;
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
		if (def == null && _dictionary != null)
			def = NodeUtil.getDocument(_dictionary)._records.get(name);
		if (def == null)
			throw new StorageException("No record definition " + name + " in " + _name
					+ (_dictionary != null ? " or " + _dictionary : ""));
		return def;
	}
}
