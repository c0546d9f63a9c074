/*
 * Sends whole X12, UN/EDIFACT, EANCOM and VDA interchanges through wm.tn:receive and checks the
 * stored documents, their relationships and their status attributes. start writes a temporary TN
 * data file of partner ids and TPAs, points TN_DATA at it, reloads TNData and TPAStore, starts the
 * server and registers four transaction doc types. stop undoes those steps. x12 and po build the
 * interchange text, and the other static helpers pull document ids and documents out of the
 * pipeline that receive returns. All tests share one server and one store, so each test uses its
 * own control numbers, which keeps duplicate checks from tripping across tests.
 */
package wm.b2b.editn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocRelationship;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.app.tn.util.TNData;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.edi.Util;

import wm.b2b.editn.db.StatusDBops;

/** X12 and UN/EDIFACT interchanges through wm.tn:receive, one test per job */
public class InterchangeTest
{
	/**
	 * Sender and receiver of the default TPA, also given the name Unknown. Containers and
	 * documents from unresolved senders carry this id.
	 */
	static final String NOBODY = "000000000000000000000000";

	@BeforeClass
	public static void start() throws Exception
	{
		// The file is removed when the JVM exits, so the partner and TPA data exist only for this
		// run.
		File data = File.createTempFile("tndata", ".properties");
		data.deleteOnExit();
		StringBuilder sb = new StringBuilder();
		// Each partner p gets the ZZ-qualified id "pID", which is the id x12 writes into the ISA.
		// For example, S1 gets S1ID.
		for (String p : new String[] {"S1", "S2", "S3", "S4", "S5", "S6", "S7", "R1", "R2", "R3"})
			sb.append("partner.").append(p).append(".id.ZZ=").append(p).append("ID\n");
		// E1 and E2 get qualifier-14 ids that match the UNB sender and recipient used in
		// edifactInterchanges.
		sb.append("partner.E1.id.14=5000000000001\npartner.E2.id.14=5000000000002\npartner." + NOBODY + ".name=Unknown\n");
		// Each row is sender, receiver and one TPA data entry written as path=value. S1 to R2
		// splits by group and S1 to R3 by interchange, which x12InterchangeBySplitOption checks
		// through child counts. S2 and S6 reject duplicates, and S3 and R1 reconcile FAs in both
		// directions.
		String[][] tpas = {{NOBODY, NOBODY, "processingMode=Interchange Defined"}, {"S1", "R2", "splitOption=Group"},
			{"S1", "R3", "splitOption=Interchange"}, {"S2", "R1", "ControlNumberManagement/duplicateControlNumberAction=Reject"},
			{"S6", "R1", "ControlNumberManagement/duplicateControlNumberAction=Reject"},
			{"S3", "R1", "FAReconciliation=true"}, {"R1", "S3", "FAReconciliation=true"}};
		// Row i becomes tpa.i.sender, tpa.i.receiver and tpa.i.data.<path>. For example, row 1
		// gives tpa.1.sender=S1, tpa.1.receiver=R2 and tpa.1.data.splitOption=Group.
		for (int i = 0; i < tpas.length; i++)
			sb.append("tpa.").append(i).append(".sender=").append(tpas[i][0]).append("\ntpa.").append(i).append(".receiver=")
				.append(tpas[i][1]).append("\ntpa.").append(i).append(".data.").append(tpas[i][2]).append('\n');
		Files.write(data.toPath(), sb.toString().getBytes("UTF-8"));
		// TN_DATA must be set before the reload and reset, or the stores would read the previous
		// data.
		System.setProperty("TN_DATA", data.getPath());
		TNData.reload();
		TPAStore.reset();
		// The server starts only after the stores are reloaded, so the services it runs see these
		// partners and TPAs.
		Server.start(new File("packages"));
		// No 810 type is registered, which undefinedTransactionTypeIsUnknown relies on.
		for (String[] t : new String[][] {{"X12", "4010", "850"}, {"X12", "4010", "997"}, {"UNEDIFACT", "96A", "ORDERS"}, {"EANCOM", "96A", "ORDERS"}})
		{
			EDITransactionDocType type = new EDITransactionDocType(t[0], t[1], t[2]);
			type.setName(t[0] + " " + t[1] + " " + t[2]);
			Util.updateBizDocId(type);
			Service.doInvoke("wm.tn.doctype", "add", IDataFactory.create(new Object[][] {{"type", type}}));
		}
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// The server is stopped first. Then the property is cleared and the stores are reloaded,
		// so later test classes don't see this data.
		Server.stop();
		System.clearProperty("TN_DATA");
		TNData.reload();
		TPAStore.reset();
	}

	/** an X12 interchange from sender s to receiver r (ISA ids "<s>ID"), with these segments between ISA and IEA */
	static String x12(String s, String r, String ctl, String body)
	{
		// Ids are padded to 15 characters and the control number to 9 digits, in both ISA13 and
		// IEA02. For example, ctl "11" gives 000000011, the envelope documentId asserted below.
		// ctl must parse as an int.
		return String.format("ISA*00*          *00*          *ZZ*%-15s*ZZ*%-15s*100101*1200*U*00401*%09d*0*P*>~", s + "ID", r + "ID",
			Integer.parseInt(ctl)) + body + "IEA*1*" + String.format("%09d", Integer.parseInt(ctl)) + "~";
	}

	/** a PO group (control number g) of n 850 transaction sets */
	static String po(String s, String r, int g, int n)
	{
		// GS ids are not padded. g goes into GS06 and GE02.
		StringBuilder sb = new StringBuilder("GS*PO*" + s + "ID*" + r + "ID*20100101*1200*" + g + "*X*004010~");
		// Each set is ST, BEG, SE, with SE01 fixed at 3.
		for (int i = 1; i <= n; i++)
			sb.append("ST*850*000").append(i).append("~BEG*00*SA*PO-").append(i).append("**20100101~SE*3*000").append(i).append('~');
		// GE01 is the set count n.
		return sb.append("GE*").append(n).append('*').append(g).append('~').toString();
	}

	/**
	 * edidata is either a String or an InputStream. The tests pass streams to reach the
	 * large-document and read-buffer paths.
	 */
	static IData receive(Object edidata) throws Exception
	{
		return Service.doInvoke("wm.tn", "receive", IDataFactory.create(new Object[][] {{"edidata", edidata}}));
	}

	static BizDocEnvelope bizdoc(IData pipe)
	{
		return (BizDocEnvelope)ValuesEmulator.get(pipe, "bizdoc");
	}

	static BizDocEnvelope stored(String id) throws Exception
	{
		return BizDocStore.getDocument(id, true);
	}

	/** the results (Values or Values[]) under key as an array */
	static IData[] results(IData data, String key)
	{
		Object o = ValuesEmulator.get(data, key);
		// Null gives an empty array and a single IData is wrapped, so callers can index and take
		// lengths in every case.
		return o == null ? new IData[0] : o instanceof IData[] ? (IData[])o : new IData[] {(IData)o};
	}

	public static List<String> errors(BizDocEnvelope doc)
	{
		List<String> l = new ArrayList<String>();
		// Each entry is formatted "type brief: full". The tests look for "0 " plus a message to
		// match errors of type 0.
		for (ActivityLogEntry e : doc.getErrorSet().getErrors())
			l.add(e.getType() + " " + e.getBriefMessage() + ": " + e.getFullMessage());
		return l;
	}

	/**
	 * Counts group documents, their transactions and the transactions directly under the envelope.
	 * One group of two sets gives 3, a Group split gives 1 and an Interchange split gives 0.
	 */
	static int children(IData envelope)
	{
		int n = 0;
		for (IData g : results(envelope, "groupDocuments"))
			n += 1 + results(g, "transactionDocuments").length;
		return n + results(envelope, "transactionDocuments").length;
	}

	@Test
	public void x12InterchangeBySplitOption() throws Exception
	{
		// S1 to R1 has no TPA row of its own, so the default TPA applies.
		IData pipe = receive(x12("S1", "R1", "11", po("S1", "R1", 1, 2)));
		IData env = results(pipe, "envelopeDocuments")[0];
		BizDocEnvelope doc = stored(ValuesEmulator.getString(env, "docID"));
		assertEquals("X12 Envelope", ValuesEmulator.getString(env, "docTypeName"));
		assertEquals("S1", doc.getSenderId());
		assertEquals("R1", doc.getReceiverId());
		// The documentId is the padded ISA13.
		assertEquals("000000011", doc.getDocumentId());
		assertEquals("Processed", doc.getStringValue("EDI Status"));
		IData group = results(env, "groupDocuments")[0];
		IData[] txns = results(group, "transactionDocuments");
		assertEquals(2, txns.length);
		assertEquals("X12 4010 850", ValuesEmulator.getString(txns[0], "docTypeName"));
		BizDocEnvelope txn = stored(ValuesEmulator.getString(txns[1], "docID"));
		// A transaction's documentId is its ST02.
		assertEquals("0002", txn.getDocumentId());
		assertEquals("S1", txn.getSenderId());
		// The envelope's first relationship points to the group document.
		BizDocRelationship[] rels = stored(doc.getInternalId()).getRelationships();
		assertEquals(ValuesEmulator.getString(group, "docID"), rels[0].getTo());
		// Group split: only the group becomes a child (count 1). Interchange split: no children at
		// all (count 0).
		assertEquals(1, children(results(receive(x12("S1", "R2", "12", po("S1", "R2", 1, 2))), "envelopeDocuments")[0]));
		assertEquals(0, children(results(receive(x12("S1", "R3", "13", po("S1", "R3", 1, 2))), "envelopeDocuments")[0]));
	}

	@Test
	public void undefinedTransactionTypeIsUnknown() throws Exception
	{
		// Replacing the trailer inserts an 810 set after the 850 and closes the group with GE*2*1.
		String group = po("S7", "R1", 1, 1).replace("GE*1*1~", "ST*810*0002~BIG*20100101*INV-1~SE*3*0002~GE*2*1~");
		IData env = results(receive(x12("S7", "R1", "111", group)), "envelopeDocuments")[0];
		IData grp = results(env, "groupDocuments")[0];
		String groupId = ValuesEmulator.getString(grp, "docID");
		// The relationships run envelope to group, then group to its sets in order: the 850 first,
		// then the 810.
		assertEquals(groupId, stored(ValuesEmulator.getString(env, "docID")).getRelationships()[0].getTo());
		BizDocRelationship[] rels = stored(groupId).getRelationships();
		assertEquals(ValuesEmulator.getString(results(grp, "transactionDocuments")[0], "docID"), rels[0].getTo());
		assertEquals("X12 4010 850", stored(rels[0].getTo()).getDocType().getName());
		BizDocEnvelope unknown = stored(rels[1].getTo());
		assertEquals("000000000000000000111111", unknown.getDocType().getId());
		// The unregistered set's raw segments are kept in the "bytes" content part.
		assertTrue(new String(unknown.getContentPart("bytes").getBytes(), "UTF-8").contains("ST*810*0002~BIG*20100101*INV-1~SE*3*0002~"));
	}

	@Test
	public void edifactInterchanges() throws Exception
	{
		// The UNA sets ':' as component separator, '+' as element separator, '.' as decimal mark,
		// '?' as release character and "'" as segment terminator.
		String unb = "UNA:+.? 'UNB+UNOA:2+5000000000001:14+5000000000002:14+100101:1200+21'";
		String msg = "UNH+1+ORDERS:D:96A:UN'BGM+220+PO1'UNT+3+1'";
		IData env = results(receive(unb + msg + "UNZ+1+21'"), "envelopeDocuments")[0];
		assertEquals("UNEDIFACT Envelope", ValuesEmulator.getString(env, "docTypeName"));
		// The qualifier-14 id resolves to partner E1.
		assertEquals("E1", stored(ValuesEmulator.getString(env, "docID")).getSenderId());
		assertEquals("UNEDIFACT 96A ORDERS", ValuesEmulator.getString(results(env, "transactionDocuments")[0], "docTypeName"));
		// This interchange has no UNA, so default separators apply, and its message sits in a UNG
		// group.
		env = results(receive("UNB+UNOA:2+5000000000001:14+5000000000002:14+100101:1200+22'UNG+ORDERS+5000000000001:14+5000000000002:14+100101:1200+7+UN+D:96A'"
			+ msg + "UNE+1+7'UNZ+1+22'"), "envelopeDocuments")[0];
		assertEquals(1, results(results(env, "groupDocuments")[0], "transactionDocuments").length);
		// The EAN008 association code in UNH turns the envelope type into EANCOM.
		env = results(receive(unb.replace("+21'", "+23'") + msg.replace(":UN'", ":UN:EAN008'") + "UNZ+1+23'"), "envelopeDocuments")[0];
		assertEquals("EANCOM Envelope", ValuesEmulator.getString(env, "docTypeName"));
		// a released separator in the last element of UNB: the control reference is IC+24
		env = results(receive(unb.replace("+21'", "+IC?+24'") + msg + "UNZ+1+IC?+24'"), "envelopeDocuments")[0];
		assertEquals("IC+24", stored(ValuesEmulator.getString(env, "docID")).getDocumentId());
	}

	@Test
	public void severalInterchangesInOneFile() throws Exception
	{
		// Two interchanges, 31 and 32, in one text.
		String two = x12("S4", "R1", "31", po("S4", "R1", 1, 1)) + x12("S4", "R1", "32", po("S4", "R1", 2, 1));
		IData pipe = receive(two);
		// With default settings, a container with the NOBODY sender is stored, related to both
		// interchanges.
		BizDocEnvelope container = stored(bizdoc(pipe).getInternalId());
		assertEquals(NOBODY, container.getSenderId());
		assertEquals(2, stored(container.getInternalId()).getRelationships().length);
		assertEquals(2, results(pipe, "envelopeDocuments").length);
		// The default TPA's data is changed in place, and the finally block removes the key so
		// later tests see it unchanged.
		IData tpa = TPAStore.current().getTPA(NOBODY, NOBODY, "EDITPA").getTPAData();
		ValuesEmulator.put(tpa, "persistMultipleDocEnvelope", "false");
		try {
			// The replace turns control numbers 31 and 32 into 41 and 42 in both ISA and IEA.
			// Without the container, bizdoc is interchange 42 from S4.
			pipe = receive(two.replace("00000003", "00000004"));
		} finally {
			ValuesEmulator.remove(tpa, "persistMultipleDocEnvelope");
		}
		assertEquals("000000042", bizdoc(pipe).getDocumentId());
		assertEquals("S4", bizdoc(pipe).getSenderId());
		assertEquals(2, results(pipe, "envelopeDocuments").length);
	}

	@Test
	public void controlNumbers() throws Exception
	{
		// S2 to R1 rejects duplicate control numbers.
		String ic = x12("S2", "R1", "51", po("S2", "R1", 1, 1));
		assertEquals("Processed", bizdoc(receive(ic)).getStringValue("EDI Status"));
		// Receiving control number 51 a second time is a duplicate.
		BizDocEnvelope dup = stored(bizdoc(receive(ic)).getInternalId());
		assertEquals("Duplicate Control Number", dup.getStringValue("EDI Status"));
		assertEquals("Duplicate", dup.getStringValue("Envelope CtrlNum Status"));
		// A rejected document has a row in the status table. lock returns the code it was rejected
		// with and must be released before it can be locked again.
		assertEquals(120, StatusDBops.getInstance().lock(dup.getInternalId()));
		StatusDBops.getInstance().unlock(dup.getInternalId());
		// 55 after 51 skips numbers, which marks it Out Of Sequence and logs message 246 as a
		// type-0 error.
		BizDocEnvelope oos = bizdoc(receive(x12("S2", "R1", "55", po("S2", "R1", 1, 1))));
		assertEquals("Out Of Sequence", oos.getStringValue("Envelope CtrlNum Status"));
		assertTrue(errors(oos).toString(), errors(oos).toString().contains("0 " + EDIDocTypeCommon.formatMessage("246")));
	}

	@Test
	public void unknownSenderAndInvalidData() throws Exception
	{
		// X9 isn't a partner, so the sender resolves to NOBODY with message 233.
		BizDocEnvelope doc = bizdoc(receive(x12("X9", "R1", "61", po("X9", "R1", 1, 1))));
		assertEquals(NOBODY, doc.getSenderId());
		assertTrue(errors(doc).toString(), errors(doc).toString().contains("0 " + EDIDocTypeCommon.formatMessage("233")));
		// Text that isn't EDI is still stored, typed as X12 Envelope, with an Invalid data error.
		doc = bizdoc(receive("this is not EDI"));
		assertEquals("X12 Envelope", doc.getDocType().getName());
		assertTrue(errors(doc).toString(), errors(doc).toString().contains("0 Invalid data: Invalid data - [Unknown Envelope]"));
	}

	@Test
	public void ta1Segment() throws Exception
	{
		// A TA1 placed directly in the interchange, without a group, becomes its own document
		// listed under ta1Documents.
		IData env = results(receive(x12("S1", "R1", "71", "TA1*000000070*100101*1200*A*000~")), "envelopeDocuments")[0];
		IData ta1 = results(env, "ta1Documents")[0];
		BizDocEnvelope doc = stored(ValuesEmulator.getString(ta1, "docID"));
		assertEquals("X12 TA1", doc.getDocType().getName());
		assertEquals("A", doc.getStringValue("TA1 Status"));
		// a date of five digits: a length error, not an aborted parse
		env = results(receive(x12("S1", "R1", "72", "TA1*000000070*10010*1200*A*000~")), "envelopeDocuments")[0];
		doc = stored(ValuesEmulator.getString(results(env, "ta1Documents")[0], "docID"));
		assertTrue(errors(doc).toString(), errors(doc).toString().contains("Length of the TA1 segment should be 31"));
		// large: the TA1 and the interchange each keep their own content
		String ic = x12("S1", "R1", "73", "TA1*000000070*100101*1200*A*000~");
		// A threshold of 100 bytes makes this stream a large document. The property is cleared in
		// finally so later receives use the default.
		System.setProperty("tn.BigDocThreshold", "100");
		try {
			env = results(receive(new ByteArrayInputStream(ic.getBytes("UTF-8"))), "envelopeDocuments")[0];
		} finally {
			System.clearProperty("tn.BigDocThreshold");
		}
		doc = stored(ValuesEmulator.getString(results(env, "ta1Documents")[0], "docID"));
		// The TA1 and the interchange both hold the whole interchange text.
		assertEquals(ic, new String(doc.getContentPart("EDIdata").getBytes(), "UTF-8"));
		doc = stored(ValuesEmulator.getString(env, "docID"));
		assertEquals(ic, new String(doc.getContentPart("EDIdata").getBytes(), "UTF-8"));
	}

	@Test
	public void faReconciliation() throws Exception
	{
		// S3 to R1 reconciles FAs, so group 8 is Not Acknowledged until a 997 arrives.
		IData env = results(receive(x12("S3", "R1", "81", po("S3", "R1", 8, 1))), "envelopeDocuments")[0];
		String groupId = ValuesEmulator.getString(results(env, "groupDocuments")[0], "docID");
		assertEquals("Not Acknowledged", stored(groupId).getStringValue("EDI FA Status"));
		// The 997 from R1 acknowledges group 8 (AK1*PO*8) as accepted (AK9*A).
		receive(x12("R1", "S3", "82", "GS*FA*R1ID*S3ID*20100101*1200*9*X*004010~ST*997*0001~AK1*PO*8~AK9*A*1*1*1~SE*4*0001~GE*1*9~"));
		assertEquals("Accepted", stored(groupId).getStringValue("EDI FA Status"));
		boolean fa = false;
		// The group must carry an FA relationship to the acknowledgment.
		for (BizDocRelationship r : stored(groupId).getRelationships())
			fa |= "FA".equals(r.getRelationship());
		assertTrue(fa);
		IData tpa = TPAStore.current().getTPA("S3", "R1", "EDITPA").getTPAData();
		// lateFATime is set in the live TPA, and the finally block removes the whole LateFA entry.
		EDIDocTypeCommon.setIDataValuebyPath(tpa, "LateFA/lateFATime", "60");
		try {
			assertEquals("60", EDIDocTypeCommon.getIDataValuebyPath(tpa, "LateFA/lateFATime"));
			env = results(receive(x12("S3", "R1", "83", po("S3", "R1", 10, 1))), "envelopeDocuments")[0];
			groupId = ValuesEmulator.getString(results(env, "groupDocuments")[0], "docID");
			// Group 10 is deleted before its 997 arrives, yet the 997 still ends up Processed.
			Service.doInvoke("wm.tn.doc", "deleteDocuments", IDataFactory.create(new Object[][] {{"docId", groupId}}));
			IData pipe = receive(x12("R1", "S3", "84", "GS*FA*R1ID*S3ID*20100101*1200*11*X*004010~ST*997*0001~AK1*PO*10~AK9*A*1*1*1~SE*4*0001~GE*1*11~"));
			assertEquals("Processed", stored(bizdoc(pipe).getInternalId()).getStringValue("EDI Status"));
		} finally {
			ValuesEmulator.remove(tpa, "LateFA");
		}
	}

	@Test
	public void reprocessRejected() throws Exception
	{
		// S6 rejects duplicates, so the second receive of 91 is rejected and gets no children.
		String ic = x12("S6", "R1", "91", po("S6", "R1", 1, 1));
		receive(ic);
		String id = bizdoc(receive(ic)).getInternalId();
		assertEquals(0, stored(id).getRelationships().length);
		// Reprocessing works on the same stored document, which becomes Processed with one child.
		IData pipe = EDIEnvelopeDocType.reprocessDocument(id, false, true);
		assertEquals(1, results(pipe, "envelopeDocuments").length);
		assertEquals("Processed", stored(id).getStringValue("EDI Status"));
		assertEquals(1, stored(id).getRelationships().length);
		// Control number 92 is accepted after the reprocess.
		assertEquals("Processed", bizdoc(receive(x12("S6", "R1", "92", po("S6", "R1", 1, 1)))).getStringValue("EDI Status"));
	}

	@Test
	public void streamLongerThanReadBuffer() throws Exception
	{
		// the first group ends before the IEA is read: its trailer takes the ISA13
		String ic = x12("S1", "R2", "121", po("S1", "R2", 1, 1) + po("S1", "R2", 2, 500));
		// The 500 sets of the second group make the text longer than one read.
		IData env = results(receive(new ByteArrayInputStream(ic.getBytes("UTF-8"))), "envelopeDocuments")[0];
		BizDocEnvelope group = stored(ValuesEmulator.getString(results(env, "groupDocuments")[0], "docID"));
		assertTrue(new String(group.getContentPart("EDIdata").getBytes(), "UTF-8").endsWith("GE*1*1~IEA*1*000000121~"));
		// a VDA transmission is read to its end
		StringBuilder vda = new StringBuilder(String.format("%-128s", "51101SENDER   RECEIVER      00001"));
		for (int i = 0; i < 200; i++)
			vda.append(String.format("%-128s", "51201" + i));
		vda.append(String.format("%-128s", "51901"));
		BizDocEnvelope doc = bizdoc(receive(new ByteArrayInputStream(vda.toString().getBytes("UTF-8"))));
		// The stored content must equal the whole transmission.
		assertEquals(vda.toString(), new String(doc.getContentPart("EDIdata").getBytes(), "UTF-8"));
	}

	@Test
	public void pipelineViewAndLargeDocument() throws Exception
	{
		String ic = x12("S5", "R1", "101", po("S5", "R1", 1, 2));
		BizDocEnvelope doc = stored(bizdoc(receive(ic)).getInternalId());
		// The pipeline rebuilt from the stored document gives back the original text as edidata.
		IData pipe = doc.getDocType().createPipeline(doc);
		assertEquals(ic, ValuesEmulator.getString(pipe, "edidata"));
		// The formatted content part is read through a Reader and must start with the ISA.
		Reader r = doc.getDocType().getFormattedContentPart(doc, "EDIdata");
		char[] buf = new char[200];
		assertTrue(new String(buf, 0, r.read(buf)).startsWith("ISA*00*"));
		String large = x12("S5", "R1", "102", po("S5", "R1", 1, 2));
		System.setProperty("tn.BigDocThreshold", "100");
		try {
			pipe = receive(new ByteArrayInputStream(large.getBytes("UTF-8")));
		} finally {
			System.clearProperty("tn.BigDocThreshold");
		}
		// The large document is still split into one group and two sets.
		assertEquals(3, children(results(pipe, "envelopeDocuments")[0]));
		doc = stored(bizdoc(pipe).getInternalId());
		assertTrue(doc.isLargeDocument());
		// A large document's content isn't offered formatted, and its pipeline edidata is an
		// InputStream holding the full text.
		assertFalse(doc.getDocType().isFormattedContentPart(doc, "EDIdata"));
		InputStream in = (InputStream)ValuesEmulator.get(doc.getDocType().createPipeline(doc), "edidata");
		assertEquals(large, new String(in.readAllBytes(), "UTF-8"));
		String part = x12("S5", "R1", "103", po("S5", "R1", 1, 2));
		// The stream yields the first half of the interchange and then throws on the next read.
		InputStream broken = new SequenceInputStream(new ByteArrayInputStream(part.substring(0, part.length() / 2).getBytes("UTF-8")),
			new InputStream() {
				public int read() throws IOException
				{
					throw new IOException("connection reset");
				}
			});
		try {
			receive(broken);
			fail("a stream that fails is processed as far as it was read");
		} catch (ServiceException e) {
			// receive must fail with the cause's message instead of storing a partial document.
			assertTrue(e.getMessage(), e.getMessage().contains("connection reset"));
		}
	}
}
