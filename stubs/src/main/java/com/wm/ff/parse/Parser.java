/* Small stand-in for the host's flat-file parser API, written for this module: the state of one
   parse (source, delimiters, validation switch) and the extraction of a record's elements by the
   names of its record definition. */
package com.wm.ff.parse;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.ff.parse.io.FFDataSource;

public class Parser implements ParseStatus
{
	private final FFDataSource _src;
	private final DocumentDefinition _schema;
	private boolean _validate;
	int _record = -1, _field = -1, _subfield = -1, _release = -1, _tag = -1;

	/** schema: the document the records belong to (may be null) */
	public Parser(FFDataSource src, DocumentDefinition schema)
	{
		_src = src;
		_schema = schema;
	}

	public FFDataSource getFFDataSource()
	{
		return _src;
	}

	void setDelimiters(int record, int field, int subfield, int release, int tag)
	{
		_record = record;
		_field = field;
		_subfield = subfield;
		_release = release;
		_tag = tag;
	}

	public void setValidation(boolean validate)
	{
		_validate = validate;
	}

	/** the record's elements keyed by the definition's element names: a simple element as its String,
	    a composite as an IData of its components; empty elements are left out. With validation on,
	    missing mandatory values, lengths and surplus elements are added to errors. */
	public IData extractElements(ParsedElement record, ErrorTracker errors, NodeDefinition def, ExistanceCheck check)
			throws StorageException
	{
		if (def == null)
			throw new StorageException("No record definition for " + record.getFieldString(0, false)
					+ (_schema != null ? " in " + _schema.getName() : ""));
		return extract(record, 1, def, errors, record.getFieldString(0, false));
	}

	private IData extract(ParsedElement e, int first, NodeDefinition def, ErrorTracker errors, String path)
			throws StorageException
	{
		IData out = IDataFactory.create();
		IDataCursor c = out.getCursor();
		NodeUsage[] usages = def.getNodeUsages();
		for (int i = 0; i < usages.length; i++)
		{
			NodeUsage u = usages[i];
			ParsedElement v = e.get(first + i, false);
			String at = path + "/" + u.getName();
			if (v == null || v.isEmpty())
			{
				if (_validate && u.isManditory())
					errors.addRunningError(new ParseError(ParseError.MISSING_MANDATORY, at));
				continue;
			}
			NodeDefinition comps = u.getRelatedNode();
			if (comps != null)
				c.insertAfter(u.getName(), extract(v, 0, comps, errors, at));
			else
			{
				String s = v.getValue();
				if (_validate && s.length() < u.getMinLength())
					errors.addRunningError(new ParseError(ParseError.TOO_SHORT, at + " '" + s + "'"));
				if (_validate && u.getMaxLength() >= 0 && s.length() > u.getMaxLength())
					errors.addRunningError(new ParseError(ParseError.TOO_LONG, at + " '" + s + "'"));
				c.insertAfter(u.getName(), s);
			}
		}
		for (int i = first + usages.length; _validate && i < e.getChildCount(); i++)
			if (!e.get(i).isEmpty())
				errors.addRunningError(new ParseError(ParseError.TOO_MANY_ELEMENTS, path + " element " + (i - first + 1)));
		c.destroy();
		return out;
	}
}
