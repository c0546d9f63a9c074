/*
 * Integration tests for TRADACOMS handling. They start one server for the whole class with a
 * temporary TN data file, made from the example properties plus extra partners, agreements and a
 * rule. Each test feeds the two-file example transmission, or a variant of it made by string
 * replacement, through wm.tn receive. It then checks the stored bizdocs, which it reaches through
 * the receive, related and content helpers. The server and its database persist across tests, so
 * the tests share stored control numbers and document types.
 */
package com.wm.edi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.db.BizDocAttributeStore;
import com.wm.app.tn.db.BizDocStore;
import com.wm.app.tn.db.BizDocTypeStore;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocRelationship;
import com.wm.app.tn.err.ActivityLogEntry;
import com.wm.app.tn.tpa.TPAStore;
import com.wm.app.tn.util.TNData;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.edi.standard.tradacoms.DocTypeDefTool;

import wm.b2b.editn.EDIEnvelopeDocType;
import wm.b2b.editn.InterchangeTest;

/** TRADACOMS transmissions through wm.tn:receive and the EDIBizDocEnvelope type, one test per job */
public class TradacomsTNTest
{
	/**
	 * The example file as UTF-8 text, read once. Tests build their variants by replacing literal
	 * substrings, so those substrings must stay in the example file.
	 */
	static String sample;

	/** the example's TN data; SUPPLIER to RETAILER without control-number checks, to RETAILER2 with them (Reject), to
	    RETAILER3 split per batch, to RETAILER4 files stored as one message, to RETAILER5 under a validating rule */
	@BeforeClass
	public static void start() throws Exception
	{
		sample = new String(Files.readAllBytes(Paths.get("examples/tradacoms-2files.edi")), "UTF-8");
		// The temporary TN data file is deleted when the JVM exits.
		File data = File.createTempFile("tn-data", ".properties");
		data.deleteOnExit();
		// Written as ISO-8859-1, the encoding of properties files. The Java "\\ " becomes "\ " in
		// the file, which escapes the space inside the key "Tradacoms Code". Agreement 1 turns
		// control-number checks off; agreements 2 to 5 set up RETAILER2 to RETAILER5.
		Files.write(data.toPath(), (new String(Files.readAllBytes(Paths.get("examples/tradacoms-tn.properties")), "ISO-8859-1")
			+ "tpa.1.data.TRADACOMS/ControlNumberManagement/validateInboundTransmissionControlNumbers=false\n"
			+ "partner.RETAILER2.id.Tradacoms\\ Code=5000000000003\npartner.RETAILER2.id.Tradacoms\\ Name=RETAILER2\n"
			+ "tpa.2.sender=SUPPLIER\ntpa.2.receiver=RETAILER2\ntpa.2.data.TRADACOMS/splitOption=File\n"
			+ "tpa.2.data.TRADACOMS/ControlNumberManagement/validateInboundTransmissionControlNumbers=true\n"
			+ "tpa.2.data.TRADACOMS/ControlNumberManagement/duplicateControlNumberAction=Reject\n"
			+ "partner.RETAILER3.id.Tradacoms\\ Code=5000000000004\ntpa.3.sender=SUPPLIER\ntpa.3.receiver=RETAILER3\n"
			+ "tpa.3.data.TRADACOMS/splitOption=Batch\n" + "partner.RETAILER4.id.Tradacoms\\ Code=5000000000005\ntpa.4.sender=SUPPLIER\n"
			+ "tpa.4.receiver=RETAILER4\ntpa.4.data.TRADACOMS/splitOption=File\ntpa.4.data.TRADACOMS/storageOption=One Message\n"
			+ "partner.RETAILER5.id.Tradacoms\\ Code=5000000000006\ntpa.5.sender=SUPPLIER\ntpa.5.receiver=RETAILER5\n"
			+ "tpa.5.data.TRADACOMS/splitOption=File\nrule.1.receiver=RETAILER5\nrule.1.validate=yes\n").getBytes("ISO-8859-1"));
		// TNData and TPAStore are rebuilt from the new file before Server.start, so the server
		// sees the added partners and agreements.
		System.setProperty("TN_DATA", data.getPath());
		TNData.reload();
		TPAStore.reset();
		Server.start(new File("packages"));
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// Undoes start: the server stops and the stores are reloaded without TN_DATA, so later
		// test classes do not get this data.
		Server.stop();
		System.clearProperty("TN_DATA");
		TNData.reload();
		TPAStore.reset();
	}

	static BizDocEnvelope receive(String edidata) throws Exception
	{
		// Passes the data as a String under edidata; receive puts the stored document back in the
		// same pipeline under bizdoc.
		IData pipe = IDataFactory.create(new Object[][] {{"edidata", edidata}});
		Service.doInvoke("wm.tn", "receive", pipe);
		return (BizDocEnvelope)ValuesEmulator.get(pipe, "bizdoc");
	}

	/** the stored documents the document relates to */
	static List<BizDocEnvelope> related(BizDocEnvelope doc)
	{
		List<BizDocEnvelope> docs = new ArrayList<BizDocEnvelope>();
		// Only relationships that start at this document count, so the result is its children (the
		// split files or batches), not its parents.
		for (BizDocRelationship r : doc.getRelationships())
			if (r.getFrom().equals(doc.getInternalId()))
				docs.add(BizDocStore.getDocument(r.getTo(), true));
		return docs;
	}

	/** the document's content as the TRADACOMS types read it back: all its parts in order */
	static String content(BizDocEnvelope doc) throws Exception
	{
		// Even file and batch documents are read back through the Transmission type;
		// getAllContents joins all content parts in order.
		EDIBizDocEnvelope type = (EDIBizDocEnvelope)BizDocTypeStore.getByName("TRADACOMS Transmission", false, false);
		return new String(type.getAllContents(doc).readAllBytes(), "UTF-8");
	}

	@Test
	public void transmissionSplitIntoItsFiles() throws Exception
	{
		BizDocEnvelope stx = receive(sample);
		assertEquals("TRADACOMS Transmission", stx.getDocType().getName());
		assertEquals("SUPPLIER", stx.getSenderId());
		assertEquals("RETAILER", stx.getReceiverId());
		assertEquals("ORDHDR", stx.getStringValue("ApplicationReference"));
		assertEquals(sample.trim(), content(stx).trim());
		List<BizDocEnvelope> files = related(stx);
		assertEquals(2, files.size());
		// The STX segment runs up to the first apostrophe, and each split file must start with it.
		// The files' first MHD numbers are i*3+1, that is 1 and 4. Their END counts are 3 and 4,
		// and only the second file has a VAT message.
		String stxSegment = sample.substring(0, sample.indexOf('\'') + 1);
		String[][] expected = {{"END=3'", "no"}, {"END=4'", "yes"}};
		for (int i = 0; i < 2; i++)
		{
			BizDocEnvelope file = files.get(i);
			assertTrue(file.isPersisted());
			assertEquals("RETAILER", file.getReceiverId());
			assertTrue(content(file).startsWith(stxSegment + "MHD=" + (i * 3 + 1) + "+"));
			assertTrue(content(file).endsWith("'" + expected[i][0]));
			assertEquals("1", file.getStringValue("Detail Message Count"));
			assertEquals(expected[i][1], file.getStringValue("Has VAT Message"));
			// RETAILER's agreement turns validation off, so the envelope status stays Not
			// Validated.
			assertEquals("Not Validated", file.getStringValue("Envelope CtrlNum Status"));
		}
	}

	/** a message past the large-document threshold (written in 8K chunks, the first kept in memory) goes to tspace whole */
	@Test
	public void largeFileKeptInTspace() throws Exception
	{
		// The ILD segment is 32 characters, so 300 copies give 9600 characters. That is above the
		// 9000-byte threshold set just below.
		String lines = "ILD=1+1+5012345678900+++12+1000'".repeat(300);
		System.setProperty("tn.BigDocThreshold", "9000");
		List<BizDocEnvelope> files;
		try {
			files = related(receive(sample.replace("ILD=1+1+5012345678900+++12+1000'", lines)));
		} finally {
			// Cleared in finally so a failure here cannot leave the low threshold in place for
			// later tests.
			System.clearProperty("tn.BigDocThreshold");
		}
		// files.get(1) is the second file, which holds the enlarged ILD run in its Detail 1 part.
		assertEquals("tspace", files.get(1).getContentPart("Detail 1").getStorageType());
		assertTrue(content(files.get(1)).contains("'IRF=INV2001+100528'" + lines + "STL="));
		assertTrue(content(files.get(1)).endsWith("'END=4'"));
	}

	/** a file is stored as its messages between the transmission's header and trailer ("N Messages"), or as one part */
	@Test
	public void fileStoredAsContentParts() throws Exception
	{
		BizDocEnvelope stx = receive(sample);
		// The transmission itself keeps one part; only the split file is stored in named parts.
		assertEquals(1, stx.getContentParts().length);
		BizDocContentPart[] parts = related(stx).get(1).getContentParts();
		String[] names = {"Header", "Message Header", "Detail 1", "VAT", "Message Trailer", "Trailer"};
		// Part i, for i from 1 to 4, runs from marks[i-1] up to marks[i]. For example, Message
		// Header spans from "MHD=4+" to just before "\nMHD=5+". Header is the STX segment and
		// Trailer is END=4'.
		String[] marks = {"MHD=4+", "\nMHD=5+", "\nMHD=6+", "\nMHD=7+", "\nEND="};
		assertEquals(names.length, parts.length);
		for (int i = 0; i < names.length; i++)
		{
			String expected = i == 0 ? sample.substring(0, sample.indexOf('\'') + 1) : i == 5 ? "END=4'"
				: sample.substring(sample.indexOf(marks[i - 1]), sample.indexOf(marks[i]));
			assertEquals(names[i], parts[i].getPartName());
			assertEquals(expected, new String(parts[i].getBytes(), "UTF-8"));
		}
		// Receiver code 5000000000005 routes to RETAILER4, whose agreement stores a file as One
		// Message. Its content must equal the multi-part content with the same replacement
		// applied.
		String data = sample.replace("5000000000002:RETAILER PLC", "5000000000005:");
		BizDocEnvelope one = related(receive(data)).get(1);
		assertEquals(1, one.getContentParts().length);
		assertEquals(content(related(stx).get(1)).replace("5000000000002:RETAILER PLC", "5000000000005:"), content(one));
	}

	@Test
	public void batchSplitAtTheBatchLevel() throws Exception
	{
		// RETAILER3 splits per batch. BAT and EOB wrap the first file's messages, and the END
		// count is changed to match.
		String data = sample.replace("5000000000002:RETAILER PLC", "5000000000004:").replace("MHD=1+", "BAT=77'MHD=1+")
			.replace("MTR=3'\nMHD=4", "MTR=3'EOB=3'\nMHD=4").replace("END=7'", "END=5'");
		List<BizDocEnvelope> docs = related(receive(data));
		assertEquals(2, docs.size());
		assertEquals("TRADACOMS Batch", docs.get(0).getDocType().getName());
		// The batch document ends with its BAT, the messages, its EOB, and its own END=1' trailer.
		assertTrue(content(docs.get(0)).endsWith("'BAT=77'" + data.substring(data.indexOf("MHD=1+"), data.indexOf("EOB=3'")) + "EOB=3'END=1'"));
		// A batch is not split further, so it has no children of its own.
		assertEquals(0, related(docs.get(0)).size());
		assertEquals("yes", docs.get(1).getStringValue("Has VAT Message"));
	}

	@Test
	public void onlyTheTransmissionTypeRecognizesRawData() throws Exception
	{
		// The raw bytes are passed as an InputStream. The Batch type accepts them as its kind
		// (isType), but only the Transmission type recognizes them; X12 ISA data is rejected by
		// isType.
		IData pipe = IDataFactory.create(new Object[][] {{"edidata", new java.io.ByteArrayInputStream(sample.getBytes("UTF-8"))}});
		EDIBizDocEnvelope batch = (EDIBizDocEnvelope)BizDocTypeStore.getByName("TRADACOMS Batch", false, false);
		assertTrue(batch.isType(pipe));
		assertFalse(batch.recognize(pipe));
		assertTrue(((EDIBizDocEnvelope)BizDocTypeStore.getByName("TRADACOMS Transmission", false, false)).recognize(pipe));
		assertFalse(batch.isType(IDataFactory.create(new Object[][] {{"edidata", "ISA*00*          *00*"}})));
	}

	@Test
	public void duplicateTransmissionRejected() throws Exception
	{
		// RETAILER2's agreement checks control numbers with action Reject. The second receipt of
		// identical data is a duplicate, so it is not split and gets a type-0 error entry.
		String data = sample.replace("5000000000002:RETAILER PLC", "5000000000003:RETAILER2");
		receive(data);
		BizDocEnvelope dup = receive(data);
		assertEquals("RETAILER2", dup.getReceiverId());
		assertEquals("Duplicate", dup.getStringValue("Envelope CtrlNum Status"));
		assertEquals("Duplicate Control Number", dup.getStringValue("EDI Status"));
		assertEquals(0, dup.getRelationships().length);
		boolean logged = false;
		for (ActivityLogEntry e : dup.getErrorSet().getErrors())
			logged |= e.getType() == 0 && e.getBriefMessage().startsWith("Received a document with a duplicate control number");
		assertTrue(logged);
	}

	@Test
	public void fileDocTypeDefined() throws Exception
	{
		// The returned id must equal EDIConfig's internal id for TRADACOMS, 9 and INVFIL. The Has
		// VAT Message attribute is looked up by its name padded to 24 characters.
		String id = DocTypeDefTool.addTradacomsFileDocTypeDef("9", "INVFIL");
		assertEquals(EDIConfig.getInternalId("TRADACOMS", "9", "INVFIL"), id);
		assertNotNull(BizDocAttributeStore.get(EDIConfig.padToLen("Has VAT Message", 24), true));
		List<BizDocEnvelope> files = related(receive(sample));
		assertEquals("TRADACOMS 9 INVFIL", files.get(1).getDocType().getName());
		assertEquals(id, files.get(1).getDocType().getId());
	}

	/** under a validating processing rule a transmission is validated while parsed: its files (INVFIL's type names
	    validateEnvelope) get no errors, and a wrong END count is reported once */
	@Test
	public void validatedWhileParsedUnderTheRule() throws Exception
	{
		DocTypeDefTool.addTradacomsFileDocTypeDef("9", "INVFIL");
		// Receiver code 5000000000006 routes to RETAILER5, whose processing rule validates the
		// transmission while it is parsed.
		String data = sample.replace("5000000000002:RETAILER PLC", "5000000000006:");
		BizDocEnvelope stx = receive(data);
		List<BizDocEnvelope> docs = related(stx);
		assertEquals("TRADACOMS 9 INVFIL", docs.get(1).getDocType().getName());
		docs.add(stx);
		for (BizDocEnvelope doc : docs)
			assertEquals("[]", errors(doc).toString());
		// END=8' claims eight messages where the data has seven, giving exactly one structural
		// error on the transmission.
		assertEquals("[0 Structural validation error: Document reported containing 8 messages, actually recived 7 message]",
			errors(receive(data.replace("END=7'", "END=8'"))).toString());
	}

	/** the document's error entries (type 0) */
	static List<String> errors(BizDocEnvelope doc)
	{
		List<String> errors = InterchangeTest.errors(doc);
		// Keeps only entries of type 0; InterchangeTest.errors formats each entry as its type, a
		// space, and the message.
		errors.removeIf(e -> !e.startsWith("0 "));
		return errors;
	}

	/** the pipeline of a document received in another encoding gives its data and that encoding */
	@Test
	public void pipelineInTheDocumentsEncoding() throws Exception
	{
		// The pound sign is outside ASCII, so the text only round-trips if the pipeline reports
		// ISO-8859-1, which is passed in with the bytes.
		String data = sample.replace("NEW-ORDERS", "NEW-ORDERS \u00a3");
		IData pipe = IDataFactory.create(new Object[][] {{"edidata", data.getBytes("ISO-8859-1")}, {EDIBizDocEnvelope.ENCODING_KEY, "ISO-8859-1"}});
		Service.doInvoke("wm.tn", "receive", pipe);
		BizDocEnvelope stx = (BizDocEnvelope)ValuesEmulator.get(pipe, "bizdoc");
		IData content = stx.getDocType().createPipeline(stx);
		String encoding = ValuesEmulator.getString(content, EDIBizDocEnvelope.ENCODING_KEY);
		// The pipeline returns the data as a stream plus the encoding; decoding the stream with
		// that encoding must give the original text back.
		assertEquals(data.trim(), new String(((InputStream)ValuesEmulator.get(content, "edidata")).readAllBytes(), encoding).trim());
	}

	@Test
	public void rejectedTransmissionReprocessed() throws Exception
	{
		// Uses +1002+ where the duplicate test uses +1001+, so this test's data differs from the
		// transmission that test sends to RETAILER2. Its second receipt is still rejected as a
		// duplicate.
		String data = sample.replace("5000000000002:RETAILER PLC", "5000000000003:RETAILER2").replace("+1001+", "+1002+");
		receive(data);
		BizDocEnvelope dup = receive(data);
		assertEquals(0, dup.getRelationships().length);
		// Reprocessing the rejected document splits it into its two files after all.
		EDIEnvelopeDocType.reprocessDocument(dup.getInternalId(), false, false);
		List<BizDocEnvelope> files = related(dup);
		assertEquals(2, files.size());
		assertTrue(content(files.get(0)).endsWith("'END=3'"));
	}

	@Test
	public void envelopeTypeStoredAndRestored() throws Exception
	{
		EDIBizDocEnvelope type = (EDIBizDocEnvelope)BizDocTypeStore.getByName("TRADACOMS Transmission", false, false);
		IData stored = type.getIData();
		// TypeID is removed from the stored form, so the restored copy starts without an id until
		// Util.updateBizDocId assigns one.
		ValuesEmulator.remove(stored, "TypeID");
		EDIBizDocEnvelope copy = (EDIBizDocEnvelope)EDIBizDocEnvelope.create();
		copy.setIData(stored);
		assertTrue(copy.recognize(IDataFactory.create(new Object[][] {{"edidata", sample}})));
		Util.updateBizDocId(copy);
		assertEquals(type.getId(), copy.getId());
		// A copy restored from the stored form must also build a pipeline whose edidata stream
		// gives back the received text.
		InputStream in = (InputStream)ValuesEmulator.get(copy.createPipeline(receive(sample)), "edidata");
		assertEquals(sample.trim(), new String(in.readAllBytes(), "UTF-8").trim());
	}
}
