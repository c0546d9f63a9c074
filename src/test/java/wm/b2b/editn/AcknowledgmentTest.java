/*
 * Writes a TN data file of partners, with ZZ or 14 qualified ids, and of agreements for
 * sender/receiver pairs, each agreement choosing one acknowledgment setup. The server is then
 * started on the real packages directory. Each test sends an interchange with its own control
 * number through receive, which is statically imported from InterchangeTest along with x12,
 * results, stored, errors, bizdoc and NOBODY. It then follows a relationship of the stored group
 * or interchange document to the generated 997, CONTRL or TA1, and checks that document's fields
 * and its EDIdata content.
 */
package wm.b2b.editn;

import static org.junit.Assert.*;
import static wm.b2b.editn.InterchangeTest.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocRelationship;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.app.tn.util.TNData;
import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

/** generated acknowledgments (997, CONTRL, TA1) of interchanges received through wm.tn:receive */
public class AcknowledgmentTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// The file is deleted when the JVM exits.
		File data = File.createTempFile("tndata", ".properties");
		data.deleteOnExit();
		// Suffix added after "tpa.N" to turn on automatic FA generation for that agreement.
		String fa = ".data.FAGeneration/autoGenerateFA=On\n";
		// Agreements: A1 to B1 gives FAs at transaction-set level, E1 to E2 gives CONTRL, A2 to B1
		// processes only accepted groups, A3 to B1 only generates TA1, A4 to B1 uses GS&ISA
		// routing with G4 and H1 as group partners, and E3 to E2 uses random control numbers.
		Files.write(data.toPath(), ("partner.A1.id.ZZ=A1ID\npartner.A2.id.ZZ=A2ID\npartner.A3.id.ZZ=A3ID\npartner.B1.id.ZZ=B1ID\n"
			+ "partner.E1.id.14=5000000000001\npartner.E2.id.14=5000000000002\npartner." + NOBODY + ".name=Unknown\n"
			+ "tpa.0.sender=" + NOBODY + "\ntpa.0.receiver=" + NOBODY + "\ntpa.0.data.processingMode=Interchange Defined\n"
			+ "tpa.1.sender=A1\ntpa.1.receiver=B1\ntpa.1" + fa + "tpa.1.data.FAGeneration/FALevel=TransactionSet\n"
			+ "tpa.2.sender=E1\ntpa.2.receiver=E2\ntpa.2" + fa + "tpa.2.data.FAGeneration/FALevel=TransactionSet\n"
			+ "tpa.3.sender=A2\ntpa.3.receiver=B1\ntpa.3" + fa + "tpa.3.data.FAGeneration/processDocument=Only Accepted\n"
			+ "tpa.4.sender=A3\ntpa.4.receiver=B1\ntpa.4.data.X12TA1Generation/autoGenerateTA1=on\n"
			+ "partner.A4.id.ZZ=A4ID\npartner.G4.id.ZZ=ZZ:A4ID:A4ID\npartner.H1.id.ZZ=ZZ:B1ID:B1ID\n"
			+ "tpa.5.sender=A4\ntpa.5.receiver=B1\ntpa.5" + fa + "tpa.5.data.GSRouting/routingMode=GS&ISA\n"
			+ "tpa.6.sender=B1\ntpa.6.receiver=A4\ntpa.6.data.GSRouting/routingMode=GS&ISA\n"
			+ "partner.E3.id.14=5000000000003\ntpa.7.sender=E3\ntpa.7.receiver=E2\ntpa.7" + fa + "tpa.7.data.FAGeneration/generateControlNumber=Random\n"
			+ "tpa.8.sender=E2\ntpa.8.receiver=E3\ntpa.8.data.useReverseRoute=false\n"
			+ type("X12", "4010", "850") + type("UNEDIFACT", "96A", "ORDERS")).getBytes("UTF-8"));
		// Must be set before TNData.reload and TPAStore.reset so both read this file, and before
		// Server.start.
		System.setProperty("TN_DATA", data.getPath());
		TNData.reload();
		TPAStore.reset();
		Server.start(new File("packages"));
	}

	/** the TN data lines of a transaction document type */
	static String type(String standard, String version, String transaction)
	{
		// For example, type("X12", "4010", "850") gives doctype.X12850.class, .name "X12 4010
		// 850", and the data.standard, data.version and data.transaction lines.
		String t = "doctype." + standard + transaction;
		return t + ".class=wm.b2b.editn.EDITransactionDocType\n" + t + ".name=" + standard + " " + version + " " + transaction + "\n"
			+ t + ".data.standard=" + standard + "\n" + t + ".data.version=" + version + "\n" + t + ".data.transaction=" + transaction + "\n";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		InterchangeTest.stop();
	}

	/** the document related to doc by the relationship, with doc at the given end */
	static BizDocEnvelope related(BizDocEnvelope doc, String relationship) throws Exception
	{
		// Reloads doc to read its relationships and returns the document at the other end,
		// whichever side doc is on; the first relationship with a matching name wins, and null
		// means none matched.
		for (BizDocRelationship r : stored(doc.getInternalId()).getRelationships())
			if (relationship.equals(r.getRelationship()))
				return stored(r.getFrom().equals(doc.getInternalId()) ? r.getTo() : r.getFrom());
		return null;
	}

	static String content(BizDocEnvelope doc) throws Exception
	{
		return new String(doc.getContentPart("EDIdata").getBytes(), "UTF-8");
	}

	@Test
	public void x12InterchangeGets997() throws Exception
	{
		// Interchange 201 from A1 to B1; its one envelope and that envelope's first group are
		// used.
		IData env = results(receive(x12("A1", "B1", "201", po("A1", "B1", 5, 2))), "envelopeDocuments")[0];
		BizDocEnvelope group = stored(ValuesEmulator.getString(results(env, "groupDocuments")[0], "docID"));
		// The 997 is related to the group document.
		BizDocEnvelope fa = related(group, "FA");
		assertEquals("B1", fa.getSenderId());
		assertEquals("A1", fa.getReceiverId());
		assertEquals("True", fa.getStringValue("EDI Outbound FA"));
		// Sender and receiver are swapped (B1ID to A1ID). ISA13 and IEA02 repeat 000000201, and
		// .{20} skips the date, time, standards id and version. There is one AK2/AK5 pair per
		// transaction, because FALevel is TransactionSet. AK9*A*2*2*2 means 2 included, 2 received
		// and 2 accepted, and SE*8 counts ST through SE.
		assertTrue(content(fa), content(fa).matches("ISA\\*00\\*          \\*00\\*          \\*ZZ\\*B1ID {11}\\*ZZ\\*A1ID {11}\\*.{20}000000201\\*0\\*P\\*>~"
			+ "GS\\*FA\\*B1ID\\*A1ID\\*.{14}5\\*X\\*004010~ST\\*997\\*0001~AK1\\*PO\\*5~AK2\\*850\\*0001~AK5\\*A~AK2\\*850\\*0002~AK5\\*A~"
			+ "AK9\\*A\\*2\\*2\\*2~SE\\*8\\*0001~GE\\*1\\*5~IEA\\*1\\*000000201~"));
		// The group is reloaded to read the FA status recorded after generation.
		assertEquals("Accepted", stored(group.getInternalId()).getStringValue("EDI FA Status"));
	}

	@Test
	public void gsAndIsaRoutingTracksTheGroupPartners() throws Exception
	{
		IData env = results(receive(x12("A4", "B1", "211", po("A4", "B1", 12, 1))), "envelopeDocuments")[0];
		BizDocEnvelope group = stored(ValuesEmulator.getString(results(env, "groupDocuments")[0], "docID"));
		// G4 and H1 are the partners whose ZZ ids are "ZZ:A4ID:A4ID" and "ZZ:B1ID:B1ID" in the
		// data.
		assertEquals("G4", group.getSenderId());
		assertEquals("H1", group.getReceiverId());
		assertEquals("Accepted", stored(group.getInternalId()).getStringValue("EDI FA Status"));
	}

	@Test
	public void edifactInterchangeGetsContrl() throws Exception
	{
		// The second copy turns "+1" into "+2", which changes both the UNH and the UNT reference,
		// so the interchange holds messages 1 and 2.
		String msg = "UNH+1+ORDERS:D:96A:UN'BGM+220+PO1'UNT+3+1'";
		IData env = results(receive("UNA:+.? 'UNB+UNOA:2+5000000000001:14+5000000000002:14+100101:1200+301'" + msg
			+ msg.replace("+1", "+2") + "UNZ+2+301'"), "envelopeDocuments")[0];
		assertEquals(2, results(env, "transactionDocuments").length);
		BizDocEnvelope contrl = related(stored(ValuesEmulator.getString(env, "docID")), "FA");
		assertEquals("E2", contrl.getSenderId());
		assertEquals("E1", contrl.getReceiverId());
		// Parties are swapped, and reference 301 appears in UNB, UNH and UCI. .{11} skips the
		// YYMMDD:HHMM date and time. UCI and each UCM carry action code 7, with one UCM for each
		// message.
		assertTrue(content(contrl), content(contrl).matches("UNA:\\+\\.\\? 'UNB\\+UNOA:2\\+5000000000002:14\\+5000000000001:14\\+.{11}\\+301"
			+ "\\+\\+CONTRL'UNH\\+301\\+CONTRL:D:3:UN'UCI\\+301\\+5000000000001:14\\+5000000000002:14\\+7'"
			+ "UCM\\+1\\+ORDERS:D:96A:UN\\+7'UCM\\+2\\+ORDERS:D:96A:UN\\+7'UNT\\+5\\+301'UNZ\\+1\\+301'"));
	}

	@Test
	public void contrlOfAGroupKeepsTheInternalIdentification() throws Exception
	{
		String msg = "UNH+1+ORDERS:D:96A:UN'BGM+220+PO1'UNT+3+1'";
		// The sender id carries the extra parts INT and SUB, and one UNG group with reference 8
		// wraps the message.
		IData env = results(receive("UNA:+.? 'UNB+UNOA:4+5000000000003:14:INT:SUB+5000000000002:14+20100101:1200+311'"
			+ "UNG+ORDERS+5000000000003:14+5000000000002:14+100101:1200+8+UN+D:96A'" + msg + "UNE+1+8'UNZ+1+311'"), "envelopeDocuments")[0];
		BizDocEnvelope contrl = related(stored(ValuesEmulator.getString(env, "docID")), "FA");
		// In the CONTRL the recipient keeps the INT and SUB parts.
		assertTrue(content(contrl), content(contrl).contains("'UNB+UNOA:4+5000000000002:14+5000000000003:14:INT:SUB+"));
	}

	@Test
	public void onlyAcceptedRejectsAGroupWithABadSegmentCount() throws Exception
	{
		// SE*3 becomes SE*4, so the trailer's segment count is wrong; A2's agreement processes
		// only accepted groups.
		IData env = results(receive(x12("A2", "B1", "401", po("A2", "B1", 6, 1).replace("SE*3", "SE*4"))), "envelopeDocuments")[0];
		IData groupResult = results(env, "groupDocuments")[0];
		// The rejected group keeps none of its transaction documents.
		assertEquals(0, results(groupResult, "transactionDocuments").length);
		BizDocEnvelope group = stored(ValuesEmulator.getString(groupResult, "docID"));
		assertEquals("Generate FA - Rejected", group.getStringValue("EDI Status"));
		// AK9*R*1*1*0 means 1 included, 1 received and 0 accepted.
		assertTrue(content(related(group, "FA")).contains("~AK1*PO*6~AK9*R*1*1*0~"));
		String warnings = errors(stored(ValuesEmulator.getString(env, "docID"))).toString();
		assertTrue(warnings, warnings.contains("1 Error in Envelope: ") && warnings.contains("Document segment count error"));
	}

	@Test
	public void ta1IsGeneratedAndRelated() throws Exception
	{
		// A3 to B1 generates only a TA1, which is related to the interchange document.
		BizDocEnvelope doc = stored(bizdoc(receive(x12("A3", "B1", "501", po("A3", "B1", 7, 1)))).getInternalId());
		BizDocEnvelope ta1 = related(doc, "TA1");
		assertEquals("B1", ta1.getSenderId());
		assertEquals("A3", ta1.getReceiverId());
		// TA105 000 and TA104 A, with the received control number, date and time echoed in TA101
		// to TA103. (\d{9}) captures the TA1's own ISA13 and \1 requires IEA02 to match it. IEA*0
		// because a TA1 has no groups.
		assertTrue(content(ta1), content(ta1).matches("ISA.{28}\\*ZZ\\*B1ID {11}\\*ZZ\\*A3ID {11}\\*.{20}(\\d{9})\\*0\\*P\\*>~"
			+ "TA1\\*000000501\\*100101\\*1200\\*A\\*000~IEA\\*0\\*\\1~"));
	}
}
