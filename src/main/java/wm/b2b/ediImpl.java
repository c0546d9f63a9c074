package wm.b2b;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import wm.b2b.edi.FAServices;
import wm.b2b.edi.FAServices.EDIText;
import wm.b2b.edi.templateMgr;

/**
 * Services of the folder wm.b2b.edi:
 * <p>
 * generateX12TA1 : the TA1 interchange acknowledging an X12 interchange <p>
 * convertToValues : EDI data to an IData by a flat-file schema <p>
 */
public final class ediImpl {

	/**
	 * Converts "edidata" (String or InputStream, with "encoding") by the flat-file
	 * schema named by EDItemplate/templateName (a transaction set's: the segments within the
	 * interchange's envelope segments) or EDIFFSchema, with the delimiters of its
	 * interchange header (ISA, UNA or the UN/EDIFACT defaults), through pub.flatFile:convertToValues
	 * (validate, returnErrors). Out: EDIValues, its first record holding "@delimiters"
	 * (record, field, subfield, release); isValid and errors.
	 */
	public static void convertToValues(IData pipeline) throws ServiceException {
		IData template = (IData)ValuesEmulator.get(pipeline, "EDItemplate");
		String schema = template != null ? ValuesEmulator.getString(template, "templateName") : ValuesEmulator.getString(pipeline, "EDIFFSchema");
		if (schema == null)
			throw new ServiceException(templateMgr.getLogMsg("EDICOR.000010.000822"));
		String data = FAServices.read(pipeline);
		EDIText t = template == null ? FAServices.delimiters(data) : FAServices.parse(data);
		StringBuilder ff = new StringBuilder(template == null ? data.substring(t.start) : "");
		for (String[] s : t.segs)
			if (!s[0].matches("ISA|IEA|GS|GE|UNB|UNZ|UNG|UNE"))
				ff.append(String.join(String.valueOf(t.field), s)).append(t.seg);
		IData p = IDataFactory.create(new Object[][] {{"ffData", ff.toString()}, {"ffSchema", schema},
			{"delimiters", t.delimiters()}, {"validate", ValuesEmulator.getString(pipeline, "validate")},
			{"returnErrors", ValuesEmulator.getString(pipeline, "returnErrors")}});
		try {
			Service.doInvoke("pub.flatFile", "convertToValues", p);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		IData values = (IData)ValuesEmulator.get(p, "ffValues");
		String[] keys = ValuesEmulator.getKeys(values);
		if (keys.length > 0 && ValuesEmulator.get(values, keys[0]) instanceof IData)
			ValuesEmulator.put((IData)ValuesEmulator.get(values, keys[0]), "@delimiters", t.delimiters());
		ValuesEmulator.put(pipeline, "EDIValues", values);
		ValuesEmulator.put(pipeline, "isValid", ValuesEmulator.get(p, "isValid"));
		if (ValuesEmulator.get(p, "errors") != null)
			ValuesEmulator.put(pipeline, "errors", ValuesEmulator.get(p, "errors"));
	}

	/**
	 * Acknowledges the X12 interchange "edidata" with a TA1 (A, or R with the note code
	 * of the first error found: 023 no IEA, 001 IEA02 is not ISA13, 021 IEA01 is not the
	 * number of groups) in an interchange to its sender. Out: result.
	 */
	public static void generateX12TA1(IData pipeline) throws ServiceException {
		EDIText t = FAServices.parse(FAServices.read(pipeline));
		if (!t.x12)
			throw new ServiceException(templateMgr.getLogMsg("EDICOR.000010.000634"));
		String[] isa = t.segs.get(0), iea = null;
		int groups = 0;
		for (String[] s : t.segs) {
			groups += "GS".equals(s[0].trim()) ? 1 : 0;
			iea = "IEA".equals(s[0].trim()) ? s : iea;
		}
		String note = iea == null ? "023" : !EDIText.el(isa, 13).equals(EDIText.el(iea, 2)) ? "001"
			: !String.valueOf(groups).equals(EDIText.el(iea, 1)) ? "021" : "000";
		String ta1 = "TA1" + t.field + EDIText.el(isa, 13) + t.field + EDIText.el(isa, 9) + t.field + EDIText.el(isa, 10) + t.field
			+ ("000".equals(note) ? "A" : "R") + t.field + note + t.seg;
		IData p = FAServices.x12Envelope(t, null);
		ValuesEmulator.put(p, "documents", new String[] {ta1});
		FAServices.addICEnvelope(p);
		ValuesEmulator.put(pipeline, "result", ValuesEmulator.getString(p, "outDocument"));
	}
}
