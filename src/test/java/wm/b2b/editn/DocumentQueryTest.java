/*
 * Writes TN data with partners S9, R9 and V9, an agreement between the Unknown partners that
 * splits by transaction, and a processing rule that validates V9's documents, and points NS_ROOT
 * at examples/ns. It copies packages into a temporary directory, adds an empty WmPRT package,
 * creates the WMPROCESS table, starts the server there, registers three string attributes and adds
 * an X12 4010 850 type. Each test first resets the shared type's queries with queries, then
 * receive builds an interchange with the next control number, submits it through wm.tn:receive and
 * loads the stored transaction documents, whose values, conversation ids and errors are checked.
 */
package wm.b2b.editn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.app.tn.util.TNData;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.edi.Util;

/** Document queries of a transaction type (X12 4010 850, its schema in examples/ns), through wm.tn:receive */
public class DocumentQueryTest
{
	/**
	 * One argument fills both ISA13 (%09d) and GS06 (%1$d); for example, 3 gives 000000003 and 3.
	 */
	static final String ISA = "ISA*00*          *00*          *ZZ*S9ID           *ZZ*R9ID           *100101*1200*U*00401*%09d*0*P*>~"
		+ "GS*PO*S9ID*R9ID*20100101*1200*%1$d*X*004010~";
	/**
	 * One argument n gives ST02 and SE02 000n, BEG03 PO-n, BEG05 2010010n and item Wn. SE*4 counts
	 * the four segments from ST to SE. For example, 2 gives ST*850*0002 and BEG05 20100102.
	 */
	static final String PO = "ST*850*000%d~BEG*00*SA*PO-%1$d**2010010%1$d~PO1*1*2*EA*9.5**VP*W%1$d~SE*4*000%1$d~";
	/**
	 * Set up once in start; each test replaces its queries.
	 */
	static EDITransactionDocType type;
	static Path pkgs;
	/**
	 * Incremented before use, so the first interchange gets 1; it is never reset, so every
	 * interchange in the run gets a new number.
	 */
	static int ctl;

	@BeforeClass
	public static void start() throws Exception
	{
		File data = File.createTempFile("tndata", ".properties");
		data.deleteOnExit();
		// tpa.1's splitOption is Transaction, and rule.1 validates documents whose sender is V9.
		Files.write(data.toPath(), ("partner.S9.id.ZZ=S9ID\npartner.R9.id.ZZ=R9ID\npartner.000000000000000000000000.name=Unknown\n"
			+ "tpa.1.sender=000000000000000000000000\ntpa.1.receiver=000000000000000000000000\ntpa.1.data.splitOption=Transaction\n"
			+ "partner.V9.id.ZZ=V9ID\nrule.1.sender=V9\nrule.1.validate=yes\n")
			.getBytes("UTF-8"));
		System.setProperty("TN_DATA", data.getPath());
		System.setProperty("NS_ROOT", "examples/ns");
		TNData.reload();
		TPAStore.reset();
		// the packages with the process-audit package (WmPRT) and its database, which conversation ids need
		pkgs = Files.createTempDirectory("packages");
		try (Stream<Path> s = Files.walk(new File("packages").toPath())) {
			// skip(1) leaves out the packages directory itself, because pkgs already exists and
			// Files.copy would fail on it.
			for (Path p : (Iterable<Path>)s.skip(1)::iterator)
				Files.copy(p, pkgs.resolve(new File("packages").toPath().relativize(p).toString()));
		}
		Files.createDirectories(pkgs.resolve("WmPRT"));
		Files.write(pkgs.resolve("WmPRT/package.cnf"), new byte[0]);
		// The table is created before Server.start; IF NOT EXISTS lets this run when the table is
		// already there.
		try (Connection c = JDBCConnectionManager.getConnection("ProcessAudit")) {
			c.createStatement().execute("CREATE TABLE IF NOT EXISTS WMPROCESS (INSTANCEID VARCHAR(64))");
		}
		Server.start(pkgs.toFile());
		// Each attribute is inserted only when the store lacks it, so it is never added twice.
		for (String[] a : new String[][] {{"Q1", "PO Number"}, {"Q2", "PO Date"}, {"Q3", "Buyer"}})
			if (BizDocAttributeStore.get(a[0]) == null)
				BizDocAttributeStore.insert(new BizDocAttribute(a[0], a[1], null, "STRING", true));
		type = new EDITransactionDocType("X12", "4010", "850");
		type.setName("X12 4010 850");
		// The id is updated before wm.tn.doctype:add receives the named type.
		Util.updateBizDocId(type);
		Service.doInvoke("wm.tn.doctype", "add", IDataFactory.create(new Object[][] {{"type", type}}));
	}

	@AfterClass
	public static void stop() throws Exception
	{
		Server.stop();
		try (Stream<Path> s = Files.walk(pkgs)) {
			s.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		System.clearProperty("TN_DATA");
		System.clearProperty("NS_ROOT");
		TNData.reload();
		TPAStore.reset();
	}

	/** the custom transform (function 99) of "PO Date": the date with the transaction set's control number from the parsed document */
	public static void orderDate(IData pipe)
	{
		// values[0] is the queried BEG05; ST02 from the parsed document is appended after a space,
		// so "20100102" and "0002" give "20100102 0002".
		String[] values = (String[])ValuesEmulator.get(pipe, "values");
		IData st = (IData)ValuesEmulator.get((IData)ValuesEmulator.get(pipe, "SourceDoc"), "ST");
		ValuesEmulator.put(pipe, "newValue", values[0] + " " + ValuesEmulator.getString(st, "ST02"));
	}

	/** the type's queries: its instance-id query, then attribute id, query, function, required ... */
	static void queries(String iid, Object... attrs)
	{
		// Sets the instance-id query and clears the attribute queries, so no query set by an
		// earlier test carries over.
		type.setInstanceIdQuery(iid, null, null);
		type.clearAttributeQueries();
		// Each attribute takes four entries: id, query, function and required flag; a count that
		// is not a multiple of four throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < attrs.length; i += 4)
		{
			BizDocAttribute a = BizDocAttributeStore.get((String)attrs[i]);
			type.setAttributeQuery(a, (String)attrs[i + 1], null, null);
			int fn = (Integer)attrs[i + 2];
			// Only function 99 is given the custom service; for -1 the argument is null.
			type.setAttributeTransform(a, (Boolean)attrs[i + 3], fn, fn == 99 ? new String[] {"wm.b2b.editn.DocumentQueryTest:orderDate"} : null);
		}
	}

	/** an interchange from sender (S9ID; V9ID, whose documents the processing rule validates) of the transaction sets */
	static String interchange(String sender, String... sets)
	{
		// The single argument fills both placeholders, and replace puts the sender into ISA06 and
		// GS02.
		StringBuilder sb = new StringBuilder(String.format(ISA, ++ctl).replace("S9ID", sender));
		for (String set : sets)
			sb.append(set);
		// GE01 is the number of sets, GE02 and IEA02 reuse ctl, and IEA01 is one group.
		return sb.append("GE*" + sets.length + "*" + ctl + "~IEA*1*" + String.format("%09d", ctl) + "~").toString();
	}

	/** the stored transaction documents of an interchange of the transaction sets */
	static BizDocEnvelope[] receive(String sender, String... sets) throws Exception
	{
		IData pipe = Service.doInvoke("wm.tn", "receive", IDataFactory.create(new Object[][] {{"edidata", interchange(sender, sets)}}));
		// Takes the first envelope's first group, which holds every transaction set built here.
		IData[] txns = InterchangeTest.results(InterchangeTest.results(InterchangeTest.results(pipe, "envelopeDocuments")[0],
			"groupDocuments")[0], "transactionDocuments");
		BizDocEnvelope[] docs = new BizDocEnvelope[txns.length];
		for (int i = 0; i < txns.length; i++)
			docs[i] = BizDocStore.getDocument(ValuesEmulator.getString(txns[i], "docID"), true);
		return docs;
	}

	@Test
	public void attributeQueryOnEach850() throws Exception
	{
		// Q1 uses a relative path and Q2 an absolute one with transform 99; neither is required.
		queries(null, "Q1", "BEG/BEG03", -1, false, "Q2", "/BEG/BEG05", 99, false);
		BizDocEnvelope[] t = receive("S9ID", String.format(PO, 1), String.format(PO, 2));
		assertEquals("PO-1", t[0].getStringValue("PO Number"));
		assertEquals("PO-2", t[1].getStringValue("PO Number"));
		assertEquals("20100102 0002", t[1].getStringValue("PO Date"));
		assertEquals("[]", InterchangeTest.errors(t[1]).toString());
	}

	@Test
	public void instanceIdQuerySetsConversationId() throws Exception
	{
		// With ST02 0001 the conversation id is the sender and receiver partners joined to it:
		// S9-R9-0001.
		queries("/ST/ST02");
		assertEquals("S9-R9-0001", receive("S9ID", String.format(PO, 1))[0].getConversationId());
	}

	@Test
	public void missingFieldAndRequiredAttribute() throws Exception
	{
		// PO has no N1 segment, so both the instance-id query and the required Buyer query find
		// nothing.
		queries("/N1/N102", "Q1", "BEG/BEG03", -1, true, "Q3", "N1/N102", -1, true);
		BizDocEnvelope t = receive("S9ID", String.format(PO, 1))[0];
		assertEquals("PO-1", t.getStringValue("PO Number"));
		assertNull(t.getStringValue("Buyer"));
		assertNull(t.getConversationId());
		String errors = InterchangeTest.errors(t).toString();
		assertTrue(errors, errors.contains("Missing Required Attribute: Buyer"));
		assertTrue(errors, errors.contains("Query [/N1/N102] produced no BizDoc Instance Id"));
	}

	@Test
	public void validateStepOfTheProcessingRule() throws Exception
	{
		queries(null);
		// Empties BEG03: BEG*00*SA**20100102.
		String noBeg03 = String.format(PO, 2).replace("PO-2", "");
		BizDocEnvelope[] t = receive("V9ID", String.format(PO, 1), noBeg03);
		assertEquals("[]", InterchangeTest.errors(t[0]).toString());
		assertEquals("[0 Validation error: Missing mandatory element: BEG/BEG03]", InterchangeTest.errors(t[1]).toString());
		// The same set from S9ID is not covered by the rule, so it gets no validation errors.
		assertEquals("[]", InterchangeTest.errors(receive("S9ID", noBeg03)[0]).toString());
		// wm.b2b.editn:validateEnvelope: the SE01 count error, besides the envelope flow's "Envelope Validation Error"
		IData pipe = Service.doInvoke("wm.tn", "receive", IDataFactory.create(new Object[][] {
			{"edidata", interchange("V9ID", String.format(PO, 1).replace("SE*4", "SE*9"))}}));
		// bizdoc is the interchange document, which holds the envelope errors, since SE*9
		// miscounts its one set.
		String id = ((BizDocEnvelope)ValuesEmulator.get(pipe, "bizdoc")).getInternalId();
		String errors = InterchangeTest.errors(BizDocStore.getDocument(id, true)).toString();
		assertTrue(errors, errors.contains("Envelope Validation Error") && errors.contains("0 Validation error: Document segment count error"));
	}
}
