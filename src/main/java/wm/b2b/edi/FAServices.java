package wm.b2b.edi;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Functional acknowledgments of the folder wm.b2b.edi.util:
 * <p>
 * generateFA : the X12 997 or UN/EDIFACT CONTRL of an inbound interchange
 * or group, with the status of each group and transaction <p>
 * addICEnvelope : ISA ... IEA around documents <p>
 * addICEnvelopeEDIFACT : UNA UNB ... UNZ around documents <p>
 * The statuses come from the trailers: segment count and reference of
 * each transaction (SE/UNT), transaction count and control number of
 * each group (GE/UNE).
 */
public final class FAServices {

	/** an interchange cut into segments, each an array of elements (release characters kept) */
	public static final class EDIText {
		public boolean x12;
		public char seg, field, sub, rel;
		public int start;
		public List<String[]> segs = new ArrayList<String[]>();

		/** element i of a segment, trimmed; null when absent */
		public static String el(String[] s, int i) {
			return s == null || s.length <= i ? null : s[i].trim();
		}

		/** component j of element i of a segment */
		public String comp(String[] s, int i, int j) {
			String e = el(s, i);
			String[] c = e == null ? new String[0] : split(e, sub, rel);
			return c.length <= j ? null : c[j];
		}

		public IData delimiters() {
			return IDataFactory.create(new Object[][] {{"record", String.valueOf(seg)}, {"field", String.valueOf(field)},
				{"subfield", String.valueOf(sub)}, {"release", rel == 0 ? "" : String.valueOf(rel)}});
		}
	}

	/** a group or a transaction: header and trailer segments, the parts inside and the checks' results */
	static final class Part {
		String[] header, trailer;
		List<Part> parts = new ArrayList<Part>();
		int count;
		List<String> errors = new ArrayList<String>();
		String status;
	}

	/** reads "edidata" (String or InputStream) with "encoding" (default the module's EDIencoding) */
	public static String read(IData pipeline) throws ServiceException {
		Object o = ValuesEmulator.get(pipeline, "edidata");
		String enc = ValuesEmulator.getString(pipeline, "encoding");
		enc = enc == null || enc.length() == 0 ? templateMgr.getEncoding() : enc;
		if (o == null)
			throw new ServiceException(templateMgr.getLogMsg("EDICOR.000010.000620"));
		try {
			if (o instanceof InputStream)
				return new String(((InputStream)o).readAllBytes(), enc);
		} catch (IOException e) {
			throw new ServiceException(e);
		}
		if (!(o instanceof String))
			throw new ServiceException(templateMgr.getLogMsg("EDICOR.000010.000622"));
		return (String)o;
	}

	/** the delimiters of the first interchange of the data (X12 ISA, UN/EDIFACT UNA or the UN/EDIFACT defaults) */
	public static EDIText delimiters(String data) throws ServiceException {
		EDIText t = new EDIText();
		int p = 0;
		while (p < data.length() && Character.isWhitespace(data.charAt(p)))
			p++;
		if (data.startsWith("ISA", p) && data.length() > p + 105) {
			t.x12 = true;
			t.field = data.charAt(p + 3);
			t.sub = data.charAt(p + 104);
			t.seg = data.charAt(p + 105);
		} else if (data.startsWith("UNA", p) && data.length() > p + 8) {
			t.sub = data.charAt(p + 3);
			t.field = data.charAt(p + 4);
			t.rel = data.charAt(p + 6) == ' ' ? 0 : data.charAt(p + 6);
			t.seg = data.charAt(p + 8);
			p += 9;
		} else if (data.startsWith("UNB", p)) {
			t.sub = ':';
			t.field = '+';
			t.rel = '?';
			t.seg = '\'';
		} else
			throw new ServiceException(templateMgr.getLogMsg("EDICOR.000010.000714", data.substring(p, Math.min(data.length(), p + 10))));
		t.start = p;
		return t;
	}

	/** cuts the first interchange of the data (X12 or UN/EDIFACT) into segments */
	public static EDIText parse(String data) throws ServiceException {
		EDIText t = delimiters(data);
		for (String s : split(data.substring(t.start), t.seg, t.rel)) {
			s = s.trim();
			if (s.length() > 0)
				t.segs.add(split(s, t.field, t.rel));
		}
		return t;
	}

	/** splits at the separator, not where it follows the release character */
	static String[] split(String s, char sep, char rel) {
		List<String> l = new ArrayList<String>();
		int from = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == rel && rel != 0)
				i++;
			else if (c == sep) {
				l.add(s.substring(from, i));
				from = i + 1;
			}
		}
		l.add(s.substring(from));
		return l.toArray(new String[0]);
	}

	/** the groups (or one part with no header holding the transactions outside groups) of an interchange */
	static List<Part> structure(EDIText t) {
		String gs = t.x12 ? "GS" : "UNG", ge = t.x12 ? "GE" : "UNE", st = t.x12 ? "ST" : "UNH", se = t.x12 ? "SE" : "UNT";
		List<Part> groups = new ArrayList<Part>();
		Part group = null, msg = null;
		for (int i = 1; i < t.segs.size(); i++) {
			String[] s = t.segs.get(i);
			String tag = s[0].trim();
			boolean isHeader = tag.equals(st) || tag.equals(gs) || tag.equals(ge) || tag.equals(t.x12 ? "IEA" : "UNZ");
			if (msg != null && !isHeader) {
				msg.count++;
				if (tag.equals(se)) {
					msg.trailer = s;
					msg = null;
				}
				continue;
			}
			msg = null;
			if (tag.equals(gs)) {
				group = new Part();
				group.header = s;
				groups.add(group);
			} else if (tag.equals(ge) && group != null) {
				group.trailer = s;
				group = null;
			} else if (tag.equals(st)) {
				if (group == null) {
					group = new Part();
					groups.add(group);
				}
				msg = new Part();
				msg.header = s;
				msg.count = 1;
				group.parts.add(msg);
			}
		}
		return groups;
	}

	/** the status letter of a rejection rule: Rejected, Accepted, Partially Accepted, Accepted But Errors Were Noted */
	static String statusOf(String rule, String dflt) {
		if (rule == null)
			return dflt;
		return rule.startsWith("Accepted,") ? "E" : rule.startsWith("Accepted") ? "A" : rule.startsWith("Partially") ? "P" : "R";
	}

	/** A, E, P, R from best to worst */
	static String worst(String a, String b) {
		return "AEPR".indexOf(a) > "AEPR".indexOf(b) ? a : b;
	}

	/** the status of a group (or interchange) from its trailer errors and its parts' statuses */
	static String status(Part p, String syntax, String child) {
		int rejected = 0;
		String s = "A";
		for (Part c : p.parts) {
			if ("R".equals(c.status))
				rejected++;
			else
				s = worst(s, c.status);
		}
		if (rejected > 0)
			s = rejected == p.parts.size() ? "R" : statusOf(child, "R");
		return p.errors.isEmpty() ? s : worst(s, statusOf(syntax, "R"));
	}

	/** runs the checks of the trailers and sets each group's and transaction's status */
	static void check(EDIText t, List<Part> groups, String syntax, String child) {
		String[] codes = t.x12 ? new String[] {"2", "3", "4", "3", "4", "5"} : new String[] {"13", "28", "29", "13", "28", "29"};
		for (Part g : groups) {
			for (Part m : g.parts) {
				trailerErrors(m, EDIText.el(m.header, t.x12 ? 2 : 1), m.count, codes, 0);
				m.status = m.errors.isEmpty() ? "A" : statusOf(syntax, "R");
			}
			if (g.header != null)
				trailerErrors(g, EDIText.el(g.header, t.x12 ? 6 : 5), g.parts.size(), codes, 3);
			g.status = status(g, syntax, child);
		}
	}

	private static void trailerErrors(Part p, String ref, int count, String[] codes, int i) {
		if (p.trailer == null)
			p.errors.add(codes[i]);
		else {
			if (!String.valueOf(ref).equals(EDIText.el(p.trailer, 2)))
				p.errors.add(codes[i + 1]);
			if (!String.valueOf(count).equals(EDIText.el(p.trailer, 1)))
				p.errors.add(codes[i + 2]);
		}
	}

	/** appends a segment of the elements (trailing empty ones left out); returns 1 to count it */
	static int seg(StringBuilder sb, char field, char seg, String... elements) {
		sb.append(join(field, elements)).append(seg);
		return 1;
	}

	static String join(char sep, String... parts) {
		int n = parts.length;
		while (n > 1 && (parts[n - 1] == null || parts[n - 1].length() == 0))
			n--;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(i > 0 ? String.valueOf(sep) : "").append(parts[i] == null ? "" : parts[i]);
		return sb.toString();
	}

	static String[] with(String[] a, List<String> b) {
		List<String> l = new ArrayList<String>(Arrays.asList(a));
		l.addAll(b);
		return l.toArray(new String[0]);
	}

	/** the inbound control number, or a new one (9 digits with leading zeros when asked) */
	static String control(String inbound, boolean fromInbound, boolean leadingZeros) throws ServiceException {
		String ctl = inbound;
		if (!fromInbound || ctl == null) {
			try {
				ctl = ValuesEmulator.getString(Service.doInvoke("wm.b2b.edi.util", "controlNumber", IDataFactory.create()), "ctlNumber");
			} catch (Exception e) {
				throw new ServiceException(e);
			}
		}
		while (leadingZeros && ctl.length() < 9)
			ctl = "0" + ctl;
		return ctl;
	}

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/**
	 * Builds the functional acknowledgment of "edidata" (a group with its interchange
	 * header, or an interchange): an X12 997 with AK1/AK9 per group (and AK2/AK5 per
	 * transaction set when FALevel is not Default), or a UN/EDIFACT CONTRL with UCI
	 * (UCF per group, UCM per message when FALevel is not Default). Out: outDocument
	 * (String[1]) and Envelope (IData[1]: ControlNumber, Status, Group[] or
	 * Transaction[] with their Status).
	 */
	public static void generateFA(IData pipeline) throws ServiceException {
		IDataCursor cur = pipeline.getCursor();
		EDIText t = parse(read(pipeline));
		String[] ic = t.segs.get(0);
		String level = IDataUtil.getString(cur, "FALevel");
		boolean detail = level != null && !"Default".equals(level);
		boolean fromInbound = !"Random".equals(IDataUtil.getString(cur, "generateControlNumber"))
			&& !"FromControlNumberTable".equals(IDataUtil.getString(cur, "generateControlNumber"));
		boolean zeros = "true".equals(IDataUtil.getString(cur, "ctlNumberWleadingZero"));
		boolean addGroups = "true".equals(IDataUtil.getString(cur, "addGroups"));
		boolean addIC = "true".equals(IDataUtil.getString(cur, "addICEnvelopes"));
		String syntax = IDataUtil.getString(cur, "syntaxErrorStatus");
		String child = IDataUtil.getString(cur, "childTransactionRejectedStatus");
		IData msgId = IDataUtil.getIData(cur, "MessageIdentifier");

		List<Part> groups = structure(t);
		check(t, groups, syntax, child);
		Part all = new Part();
		all.parts = groups;
		all.status = status(all, syntax, child);
		boolean grouped = !groups.isEmpty() && groups.get(0).header != null;
		String icCtl = EDIText.el(ic, t.x12 ? 13 : 5);

		StringBuilder out = new StringBuilder();
		List<IData> gStatus = new ArrayList<IData>();
		List<IData> tStatus = new ArrayList<IData>();
		if (t.x12) {
			for (Part g : groups) {
				String ctl = control(EDIText.el(g.header, 6), fromInbound, zeros);
				if (addGroups)
					seg(out, t.field, t.seg, "GS", "FA", EDIText.el(g.header, 3), EDIText.el(g.header, 2), now("yyyyMMdd"), now("HHmm"),
						ctl, "X", EDIText.el(g.header, 8));
				int n = seg(out, t.field, t.seg, "ST", "997", "0001");
				n += seg(out, t.field, t.seg, "AK1", EDIText.el(g.header, 1), EDIText.el(g.header, 6));
				int accepted = 0;
				List<IData> trans = new ArrayList<IData>();
				for (Part m : g.parts) {
					accepted += "R".equals(m.status) ? 0 : 1;
					if (detail) {
						n += seg(out, t.field, t.seg, "AK2", EDIText.el(m.header, 1), EDIText.el(m.header, 2));
						n += seg(out, t.field, t.seg, with(new String[] {"AK5", m.status}, m.errors));
						trans.add(IDataFactory.create(new Object[][] {{"Status", m.status}}));
					}
				}
				String included = g.trailer == null ? String.valueOf(g.parts.size()) : EDIText.el(g.trailer, 1);
				n += seg(out, t.field, t.seg, with(new String[] {"AK9", g.status, included, String.valueOf(g.parts.size()),
					String.valueOf(accepted)}, g.errors));
				seg(out, t.field, t.seg, "SE", String.valueOf(n + 1), "0001");
				if (addGroups)
					seg(out, t.field, t.seg, "GE", "1", ctl);
				gStatus.add(statusData(EDIText.el(g.header, 6), g.status, detail ? trans : null));
			}
		} else {
			String ctl = control(icCtl, fromInbound, zeros);
			String[] from = grouped ? groups.get(0).header : ic;
			if (addGroups)
				seg(out, t.field, t.seg, "UNG", "CONTRL", EDIText.el(from, 3), EDIText.el(from, 2), join(t.sub, now("yyMMdd"), now("HHmm")),
					ctl, "UN", join(t.sub, "D", "3"));
			List<String> id = new ArrayList<String>();
			id.add("CONTRL");
			if (msgId != null) {
				IDataCursor c = msgId.getCursor();
				for (boolean more = c.first(); more; more = c.next())
					id.add(String.valueOf(c.getValue()));
				c.destroy();
			} else {
				id.add("D");
				id.add("3");
				id.add("UN");
			}
			int n = seg(out, t.field, t.seg, "UNH", ctl, join(t.sub, id.toArray(new String[0])));
			n += seg(out, t.field, t.seg, "UCI", icCtl, EDIText.el(ic, 2), EDIText.el(ic, 3), action(all.status));
			for (Part g : groups) {
				List<IData> trans = new ArrayList<IData>();
				if (g.header != null)
					n += seg(out, t.field, t.seg, with(new String[] {"UCF", EDIText.el(g.header, 5), EDIText.el(g.header, 2),
						EDIText.el(g.header, 3), action(g.status)}, g.errors));
				for (Part m : g.parts) {
					if (detail) {
						n += seg(out, t.field, t.seg, with(new String[] {"UCM", EDIText.el(m.header, 1), EDIText.el(m.header, 2),
							action(m.status)}, m.errors));
						trans.add(IDataFactory.create(new Object[][] {{"Status", m.status}}));
					}
				}
				if (g.header != null)
					gStatus.add(statusData(EDIText.el(g.header, 5), g.status, detail ? trans : null));
				else
					tStatus.addAll(trans);
			}
			seg(out, t.field, t.seg, "UNT", String.valueOf(n + 1), ctl);
			if (addGroups)
				seg(out, t.field, t.seg, "UNE", "1", ctl);
		}
		IData env = statusData(icCtl, all.status, null);
		if (grouped)
			ValuesEmulator.put(env, "Group", gStatus.toArray(new IData[0]));
		else if (detail && !t.x12)
			ValuesEmulator.put(env, "Transaction", tStatus.toArray(new IData[0]));

		String fa = out.toString();
		if (addIC) {
			IData p = t.x12 ? x12Envelope(t, fromInbound ? icCtl : null) : edifactEnvelope(t, fromInbound ? icCtl : null);
			ValuesEmulator.put(p, "documents", new String[] {fa});
			ValuesEmulator.put(p, "ctlNumberWleadingZero", String.valueOf(zeros));
			if (t.x12)
				addICEnvelope(p);
			else
				addICEnvelopeEDIFACT(p);
			fa = ValuesEmulator.getString(p, "outDocument");
		}
		IDataUtil.put(cur, "outDocument", new String[] {fa});
		IDataUtil.put(cur, "Envelope", new IData[] {env});
		cur.destroy();
	}

	/** UN/EDIFACT action code: 4 rejected, 7 acknowledged */
	private static String action(String status) {
		return "R".equals(status) ? "4" : "7";
	}

	private static IData statusData(String ctl, String status, List<IData> trans) {
		IData d = IDataFactory.create(new Object[][] {{"ControlNumber", ctl}, {"Status", status}});
		if (trans != null)
			ValuesEmulator.put(d, "Transaction", trans.toArray(new IData[0]));
		return d;
	}

	/** the addICEnvelope inputs answering an X12 interchange: its ISA values, sender and receiver swapped */
	public static IData x12Envelope(EDIText t, String ctlNumber) {
		String[] isa = t.segs.get(0);
		return IDataFactory.create(new Object[][] {{"authQual", EDIText.el(isa, 1)}, {"authInfo", EDIText.el(isa, 2)},
			{"securityQual", EDIText.el(isa, 3)}, {"securityInfo", EDIText.el(isa, 4)},
			{"senderQual", EDIText.el(isa, 7)}, {"sender", EDIText.el(isa, 8)},
			{"receiverQual", EDIText.el(isa, 5)}, {"receiver", EDIText.el(isa, 6)},
			{"repSeparator", EDIText.el(isa, 11)}, {"ctlVersion", EDIText.el(isa, 12)}, {"ctlNumber", ctlNumber},
			{"testIndicator", EDIText.el(isa, 15)},
			{"delimiters", t.delimiters()}});
	}

	/** the addICEnvelopeEDIFACT inputs answering a UN/EDIFACT interchange: its UNB values, sender and receiver swapped */
	static IData edifactEnvelope(EDIText t, String ctlNumber) {
		String[] unb = t.segs.get(0);
		boolean internal = t.comp(unb, 2, 3) != null;
		return IDataFactory.create(new Object[][] {{"syntaxId", t.comp(unb, 1, 0)}, {"syntaxVersion", t.comp(unb, 1, 1)},
			{"directoryVersionNumber", t.comp(unb, 1, 2)}, {"characterEncoding", t.comp(unb, 1, 3)},
			{"syntaxReleaseNumber", t.comp(unb, 1, 4)},
			{"senderId", t.comp(unb, 3, 0)}, {"senderQual", t.comp(unb, 3, 1)},
			{"receiverId", t.comp(unb, 2, 0)}, {"receiverQual", t.comp(unb, 2, 1)},
			{internal ? "senderInternalId" : "reverseRoute", t.comp(unb, 3, 2)}, {"senderInternalSubId", t.comp(unb, 3, 3)},
			{internal ? "receiverInternalId" : "routingAddress", t.comp(unb, 2, 2)}, {"receiverInternalSubId", t.comp(unb, 2, 3)},
			{"ICreference", ctlNumber},
			{"password", t.comp(unb, 6, 0)}, {"passwordQual", t.comp(unb, 6, 1)}, {"applReference", "CONTRL"},
			{"agreementId", EDIText.el(unb, 10)}, {"testIndicator", EDIText.el(unb, 11)}, {"delimiters", t.delimiters()}});
	}

	private static char delimiter(IData delimiters, String key, char dflt) {
		String s = ValuesEmulator.getString(delimiters, key);
		return s == null || s.length() == 0 ? dflt : s.charAt(0);
	}

	/** how many of the documents' segments have the tag */
	private static int count(String[] documents, String tag, char field, char seg) {
		int n = 0;
		for (String d : documents)
			for (String s : split(d, seg, (char)0))
				n += s.trim().startsWith(tag + field) ? 1 : 0;
		return n;
	}

	private static String fixed(String s, int len) {
		return String.format("%-" + len + "s", s == null ? "" : s).substring(0, len);
	}

	/**
	 * Puts the X12 interchange envelope ISA ... IEA around "documents" (String[]):
	 * sender, senderQual, receiver, receiverQual, authQual, authInfo, securityQual,
	 * securityInfo, repSeparator, ctlVersion, testIndicator, ctlNumber (else a new
	 * one), delimiters (record, field, subfield). Out: outDocument.
	 */
	public static void addICEnvelope(IData pipeline) throws ServiceException {
		IDataCursor cur = pipeline.getCursor();
		String[] docs = (String[])IDataUtil.get(cur, "documents");
		IData d = IDataUtil.getIData(cur, "delimiters");
		char seg = delimiter(d, "record", '~'), field = delimiter(d, "field", '*');
		String ctl = control(IDataUtil.getString(cur, "ctlNumber"), true, true);
		StringBuilder sb = new StringBuilder();
		seg(sb, field, seg, "ISA", fixed(IDataUtil.getString(cur, "authQual"), 2), fixed(IDataUtil.getString(cur, "authInfo"), 10),
			fixed(IDataUtil.getString(cur, "securityQual"), 2), fixed(IDataUtil.getString(cur, "securityInfo"), 10),
			fixed(IDataUtil.getString(cur, "senderQual"), 2), fixed(IDataUtil.getString(cur, "sender"), 15),
			fixed(IDataUtil.getString(cur, "receiverQual"), 2), fixed(IDataUtil.getString(cur, "receiver"), 15),
			now("yyMMdd"), now("HHmm"), fixed(IDataUtil.getString(cur, "repSeparator"), 1),
			fixed(IDataUtil.getString(cur, "ctlVersion"), 5), ctl, "0",
			fixed(IDataUtil.getString(cur, "testIndicator"), 1), String.valueOf(delimiter(d, "subfield", '>')));
		for (String doc : docs)
			sb.append(doc);
		seg(sb, field, seg, "IEA", String.valueOf(count(docs, "GS", field, seg)), ctl);
		IDataUtil.put(cur, "outDocument", sb.toString());
		cur.destroy();
	}

	/**
	 * Puts the UN/EDIFACT interchange envelope UNA UNB ... UNZ around "documents":
	 * syntaxId, syntaxVersion, directoryVersionNumber, characterEncoding,
	 * syntaxReleaseNumber, senderId, senderQual, either reverseRoute or
	 * senderInternalId/SubId, receiverId, receiverQual, either routingAddress or
	 * receiverInternalId/SubId, ICreference (else a new one), password, passwordQual,
	 * applReference, ackRequested, agreementId, testIndicator, delimiters. Out: outDocument.
	 */
	public static void addICEnvelopeEDIFACT(IData pipeline) throws ServiceException {
		IDataCursor cur = pipeline.getCursor();
		String[] docs = (String[])IDataUtil.get(cur, "documents");
		IData d = IDataUtil.getIData(cur, "delimiters");
		char seg = delimiter(d, "record", '\''), field = delimiter(d, "field", '+'), sub = delimiter(d, "subfield", ':');
		String ctl = control(IDataUtil.getString(cur, "ICreference"), true, "true".equals(IDataUtil.getString(cur, "ctlNumberWleadingZero")));
		String version = IDataUtil.getString(cur, "syntaxVersion");
		String senderRoute = IDataUtil.getString(cur, "reverseRoute"), receiverRoute = IDataUtil.getString(cur, "routingAddress");
		StringBuilder sb = new StringBuilder("UNA").append(sub).append(field).append('.').append(delimiter(d, "release", '?'))
			.append(' ').append(seg);
		seg(sb, field, seg, "UNB", join(sub, IDataUtil.getString(cur, "syntaxId"), version, IDataUtil.getString(cur, "directoryVersionNumber"),
				IDataUtil.getString(cur, "characterEncoding"), IDataUtil.getString(cur, "syntaxReleaseNumber")),
			join(sub, IDataUtil.getString(cur, "senderId"), IDataUtil.getString(cur, "senderQual"),
				senderRoute != null ? senderRoute : IDataUtil.getString(cur, "senderInternalId"), IDataUtil.getString(cur, "senderInternalSubId")),
			join(sub, IDataUtil.getString(cur, "receiverId"), IDataUtil.getString(cur, "receiverQual"),
				receiverRoute != null ? receiverRoute : IDataUtil.getString(cur, "receiverInternalId"), IDataUtil.getString(cur, "receiverInternalSubId")),
			join(sub, now("4".equals(version) ? "yyyyMMdd" : "yyMMdd"), now("HHmm")), ctl,
			join(sub, IDataUtil.getString(cur, "password"), IDataUtil.getString(cur, "passwordQual")),
			IDataUtil.getString(cur, "applReference"), null, IDataUtil.getString(cur, "ackRequested"),
			IDataUtil.getString(cur, "agreementId"), IDataUtil.getString(cur, "testIndicator"));
		for (String doc : docs)
			sb.append(doc);
		int groups = count(docs, "UNG", field, seg);
		seg(sb, field, seg, "UNZ", String.valueOf(groups > 0 ? groups : count(docs, "UNH", field, seg)), ctl);
		IDataUtil.put(cur, "outDocument", sb.toString());
		cur.destroy();
	}
}
