/* Small stand-in for the host's flat-file parser API, written for this module: finds a standard's
   delimiters and installs them in the Parser. The TRADACOMS delimiters are fixed, so that extractor
   reads nothing from the source. */
package com.wm.ff.parse;

import java.io.IOException;

import com.wm.ff.parse.io.FFDataSource;

public class DelimiterExtractorContainer
{
	private static final DelimiterExtractorContainer TRADACOMS = new DelimiterExtractorContainer('\'', '+', ':', '?', '=');

	private final int _record, _field, _subfield, _release, _tag;

	/** the delimiters as characters, -1 for none (tag: the character ending the tag, e.g. '=') */
	public DelimiterExtractorContainer(int record, int field, int subfield, int release, int tag)
	{
		_record = record;
		_field = field;
		_subfield = subfield;
		_release = release;
		_tag = tag;
	}

	public static DelimiterExtractorContainer getTradacomsExtractor()
	{
		return TRADACOMS;
	}

	public void getDelimiters(FFDataSource src, Parser parser) throws IOException
	{
		parser.setDelimiters(_record, _field, _subfield, _release, _tag);
	}
}
