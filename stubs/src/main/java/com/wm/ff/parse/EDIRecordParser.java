/* Small stand-in for the host's flat-file parser API, written for this module: reads one delimited
   record per call with the Parser's delimiters: leading whitespace skipped, through the record
   terminator and no further, release character honoured, never marking or resetting the source. */
package com.wm.ff.parse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.wm.ff.parse.io.FFDataSource;

public class EDIRecordParser implements interfaces.RecordParser
{
	public EDIRecordParser()
	{
	}

	public ParsedElement getNextElement(FFDataSource src, Parser p) throws IOException
	{
		int c = src.read();
		while (c >= 0 && Character.isWhitespace(c))
			c = src.read();
		if (c < 0)
			return null;
		StringBuilder raw = new StringBuilder();
		StringBuilder text = new StringBuilder();
		StringBuilder value = new StringBuilder();
		List<ParsedElement> fields = new ArrayList<ParsedElement>();
		List<ParsedElement> comps = new ArrayList<ParsedElement>();
		for (; c >= 0; c = src.read())
		{
			raw.append((char) c);
			if (c == p._release)
			{
				c = src.read();
				if (c < 0)
					break;
				raw.append((char) c);
			}
			else if (c == p._record)
				break;
			else if (c == p._field || (c == p._tag && fields.isEmpty()))
			{
				fields.add(endField(text, value, comps));
				continue;
			}
			else if (c == p._subfield && !fields.isEmpty())
			{
				comps.add(new ParsedElement(value.toString()));
				value.setLength(0);
				text.append((char) c);
				continue;
			}
			value.append((char) c);
			text.append((char) c);
		}
		fields.add(endField(text, value, comps));
		return new ParsedElement(raw.toString(), fields.toArray(new ParsedElement[0]), raw.toString());
	}

	private static ParsedElement endField(StringBuilder text, StringBuilder value, List<ParsedElement> comps)
	{
		ParsedElement e;
		if (comps.isEmpty())
			e = new ParsedElement(value.toString());
		else
		{
			comps.add(new ParsedElement(value.toString()));
			e = new ParsedElement(text.toString(), comps.toArray(new ParsedElement[0]), null);
			comps.clear();
		}
		text.setLength(0);
		value.setLength(0);
		return e;
	}
}
