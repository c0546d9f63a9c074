package wm.b2b;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

import wm.b2b.edi.FAServices;
import wm.b2b.edi.FAServices.EDIText;

/**
 * Services of the folder wm.b2b.edi:
 * <p>
 * generateX12TA1 : the TA1 interchange acknowledging an X12 interchange <p>
 */
public final class ediImpl {

	/**
	 * Acknowledges the X12 interchange "edidata" with a TA1 (A, or R with the note code
	 * of the first error found: 023 no IEA, 001 IEA02 is not ISA13, 021 IEA01 is not the
	 * number of groups) in an interchange to its sender. With includeFA "true" the
	 * interchange carries the 997 of each group too. Out: result.
	 */
	public static void generateX12TA1(IData pipeline) throws ServiceException {
		String data = FAServices.read(pipeline);
		EDIText t = FAServices.parse(data);
		if (!t.x12)
			throw new ServiceException("edidata is not an X12 interchange");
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
		String fa = "";
		if ("true".equalsIgnoreCase(ValuesEmulator.getString(pipeline, "includeFA"))) {
			IData p = IDataFactory.create(new Object[][] {{"edidata", data}, {"FALevel", "TransactionSet"}, {"addGroups", "true"}});
			FAServices.generateFA(p);
			fa = ((String[])ValuesEmulator.get(p, "outDocument"))[0];
		}
		IData p = FAServices.x12Envelope(t, null);
		ValuesEmulator.put(p, "documents", new String[] {ta1, fa});
		FAServices.addICEnvelope(p);
		ValuesEmulator.put(pipeline, "result", ValuesEmulator.getString(p, "outDocument"));
	}
}
