/* Small stand-in for the host's flat-file parser API, written for this module: a record's id is
   the field at a fixed position (0: the tag). */
package com.wm.ff.parse;

public class DefaultRecordIdentifier implements interfaces.RecordIdentifier
{
	private final int _position;

	public DefaultRecordIdentifier(int position)
	{
		_position = position;
	}

	public String getID(ParsedElement record)
	{
		return record.getFieldString(_position, false);
	}
}
