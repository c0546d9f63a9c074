/* Small stand-in for the host's flat-file parser API, written for this module: one use of a record
   in a schema's structure (with its child records), or one element of a record definition (a
   composite's related node holds its components). */
package com.wm.ff.parse;

public class NodeUsage
{
	private final String _name, _alternateName;
	private final boolean _mandatory, _undefinedDataAllowed;
	private final int _max, _minLength, _maxLength;
	private final DocumentDefinition _document;
	OrderedNodeContainer _children;
	NodeDefinition _components;

	/** max, maxLength: -1 for unbounded; document: the schema of a record usage, null for an element */
	NodeUsage(String name, String alternateName, boolean mandatory, int max,
			boolean undefinedDataAllowed, int minLength, int maxLength, DocumentDefinition document)
	{
		_name = name;
		_alternateName = alternateName;
		_mandatory = mandatory;
		_max = max;
		_undefinedDataAllowed = undefinedDataAllowed;
		_minLength = minLength;
		_maxLength = maxLength;
		_document = document;
	}

	public String getName()
	{
		return _name;
	}

	public String getAlternateName()
	{
		return _alternateName;
	}

	public boolean isManditory()
	{
		return _mandatory;
	}

	public boolean isUndefinedDataAllowed()
	{
		return _undefinedDataAllowed;
	}

	int getMax()
	{
		return _max;
	}

	int getMinLength()
	{
		return _minLength;
	}

	int getMaxLength()
	{
		return _maxLength;
	}

	/** a record usage: its record definition (of its name); an element: its components, null for a simple element */
	public NodeDefinition getRelatedNode() throws StorageException
	{
		if (_document == null)
			return _components;
		return _document.getRecordDefinition(_name);
	}

	OrderedNodeContainer getChildren()
	{
		return _children;
	}
}
