/* Small stand-in for the host's flat-file services, written for this module: pub.flatFile:convertToValues
   parses delimited data with a flat-file schema of the namespace. Each record is matched in the record
   structure from the innermost open record outwards; a record that has child records opens them. A record
   usage of max 1 gives an IData under the record's name, any other an IData[]; records the structure does
   not have go to "unDefData" (String[]) of the open record when it allows undefined data, else are errors. */
package com.wm.ff.parse;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.ff.parse.io.FFDataSource;

public class FlatFileServices
{
	/** in: ffData (String), ffSchema, delimiters (record, field, subfield, release; absent: the UN/EDIFACT
	    ones), validate, returnErrors (inResults: the errors in ffValues, else in the pipeline);
	    out: ffValues, isValid, errors (IData[] of errorMessage) */
	public static void convertToValues(IData pipeline) throws Exception
	{
		FFDataSource src = new FFDataSource(new StringReader(ValuesEmulator.getString(pipeline, "ffData")));
		DocumentDefinition schema = NodeUtil.getDocument(ValuesEmulator.getString(pipeline, "ffSchema"));
		IData d = (IData) ValuesEmulator.get(pipeline, "delimiters");
		Parser parser = new Parser(src, schema);
		boolean validate = "true".equals(ValuesEmulator.getString(pipeline, "validate"));
		parser.setValidation(validate);
		new DelimiterExtractorContainer(delimiter(d, "record", '\''), delimiter(d, "field", '+'), delimiter(d, "subfield", ':'),
				delimiter(d, "release", '?'), -1).getDelimiters(src, parser);

		ErrorTracker errors = new ErrorTracker();
		IData values = IDataFactory.create();
		List<interfaces.NodeUsageIterator> levels = new ArrayList<interfaces.NodeUsageIterator>();
		List<IData> targets = new ArrayList<IData>();
		List<NodeUsage> owners = new ArrayList<NodeUsage>();
		levels.add(schema.getNodeUsageContainer().getNodeUsageIterator());
		targets.add(values);
		owners.add(null);
		EDIRecordParser records = new EDIRecordParser();
		for (ParsedElement rec; (rec = records.getNextElement(src, parser)) != null; )
		{
			String id = rec.getFieldString(0, false).trim();
			int level = levels.size() - 1;
			while (level >= 0 && !levels.get(level).isAllowed(id))
				level--;
			if (level < 0)
			{
				NodeUsage open = owners.get(owners.size() - 1);
				if (open != null && open.isUndefinedDataAllowed())
					add(targets.get(targets.size() - 1), "unDefData", rec.getRawData(), true);
				else
					errors.addRunningError(new ParseError(ParseError.NO_USAGE, id));
				continue;
			}
			for (int i = levels.size() - 1; i > level; i--)
			{
				targets.remove(i);
				close(levels.remove(i), owners.remove(i), validate, errors);
			}
			interfaces.NodeUsageIterator it = levels.get(level);
			for (NodeUsage skipped; validate && (skipped = it.getSkippedNode()) != null; )
				errors.addRunningError(new ParseError(ParseError.MISSING_MANDATORY, skipped.getName()));
			NodeUsage u = it.getNodeUsage();
			IData record = parser.extractElements(rec, errors, u.getRelatedNode(), new ExistanceCheck());
			add(targets.get(level), u.getName(), record, u.getMax() != 1);
			if (it.getChildContainer() != null)
			{
				levels.add(((OrderedNodeContainer) it.getChildContainer()).getNodeUsageIterator());
				targets.add(record);
				owners.add(u);
			}
		}
		for (int i = levels.size() - 1; i >= 0; i--)
			close(levels.get(i), owners.get(i), validate, errors);

		List<IData> list = new ArrayList<IData>();
		for (ParseError e : errors.getRunningErrors())
			list.add(IDataFactory.create(new Object[][] { { "errorMessage", e.toString() } }));
		IData[] errs = list.toArray(new IData[0]);
		if (errs.length > 0)
			ValuesEmulator.put("inResults".equals(ValuesEmulator.getString(pipeline, "returnErrors")) ? values : pipeline, "errors", errs);
		ValuesEmulator.put(pipeline, "isValid", errs.length == 0 ? "true" : "false");
		ValuesEmulator.put(pipeline, "ffValues", values);
	}

	/** ends a level: its mandatory records never reached are errors */
	private static void close(interfaces.NodeUsageIterator it, NodeUsage owner, boolean validate, ErrorTracker errors)
	{
		for (NodeUsage missing; validate && (missing = it.nextManditory()) != null; )
			errors.addRunningError(new ParseError(ParseError.MISSING_MANDATORY, (owner == null ? "" : owner.getName() + "/") + missing.getName()));
	}

	/** a repeating value (String or IData) is appended to the String[] or IData[] under the name */
	private static void add(IData target, String name, Object value, boolean repeats)
	{
		if (!repeats)
		{
			ValuesEmulator.put(target, name, value);
			return;
		}
		Object[] old = (Object[]) ValuesEmulator.get(target, name);
		Object[] a = old != null ? Arrays.copyOf(old, old.length + 1) : value instanceof String ? new String[1] : new IData[1];
		a[a.length - 1] = value;
		ValuesEmulator.put(target, name, a);
	}

	private static int delimiter(IData delimiters, String key, char dflt)
	{
		String s = ValuesEmulator.getString(delimiters, key);
		return s == null ? dflt : s.length() == 0 ? -1 : s.charAt(0);
	}
}
