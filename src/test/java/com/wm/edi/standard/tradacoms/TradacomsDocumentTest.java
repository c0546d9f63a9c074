/*
 * Parses TRADACOMS data without a running server and checks the tree of document infos this
 * produces: transmission, then files and the reconciliation message, then messages, with batches
 * adding a level. It also checks the structural errors raised for wrong counts, out-of-order
 * references and reconciliation. The constants build one valid transmission, and tests corrupt it
 * by string replacement. parse registers a factory, builds the document and flattens each info-set
 * level into a list; errors and text read from that result. Class setup points the TN data at a
 * processing rule that validates, and teardown clears it again.
 */
package com.wm.edi.standard.tradacoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.wm.app.tn.tpa.TPAStore;
import com.wm.app.tn.util.TNData;
import com.wm.edi.base.standard.tradacoms.Resources;
import com.wm.edi.batch.tradacoms.BatchTradacomsFactory;
import com.wm.edi.standard.framework.DocumentInfo;
import com.wm.edi.standard.framework.DocumentInfoSet;
import com.wm.edi.standard.framework.EDIDataSource;
import com.wm.edi.standard.framework.EDIDocument;
import com.wm.edi.standard.framework.Factory;
import com.wm.edi.standard.framework.Manager;

/** Parsing TRADACOMS transmissions and batches (server-less, the TN stand-in's processing rule validates). */
public class TradacomsDocumentTest
{
	/**
	 * Header with sender code and name, receiver code and name, date and time, control reference 7
	 * and application reference ORDHDR.
	 */
	static final String STX = "STX=ANAA:1+5000000000001:Sender Ltd+5000000000002:Receiver Ltd+000528:154952+7++ORDHDR'";
	/**
	 * One file of four messages: an ORDHDR header with FIL=12, two ORDERS details and an ORDTLR
	 * trailer. Each message is closed by an MTR with its segment count; for example, MTR=4 counts
	 * MHD, TYP, FIL and MTR.
	 */
	static final String FILE = "MHD=1+ORDHDR:9'TYP=0430'FIL=12+1+000528'MTR=4'MHD=2+ORDERS:9'ORD=1'MTR=3'"
			+ "MHD=3+ORDERS:9'ORD=2'MTR=3'MHD=4+ORDTLR:9'OFT=2'MTR=3'";
	/**
	 * The reconciliation message is the fifth message of the transmission, so END=5' counts FILE's
	 * four messages plus this one; RSG=7 repeats the transmission's control reference and carries
	 * the receiver code.
	 */
	static final String RSG = "MHD=5+RSGRSG:2'RSG=7+5000000000002'MTR=3'";

	@BeforeClass
	public static void setUp() throws Exception
	{
		Properties p = new Properties();
		p.setProperty("rule.1.validate", "yes");
		useTNData(p);
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		useTNData(null);
		// parse registers every factory it is given, including the batch one, so the TRADACOMS
		// factory is registered again once the class is done.
		Manager.getManager().registerStandard(TradacomsFactory.getTradacomsFactory());
	}

	/** the TN stand-in's data from now on (a temporary TN data file), none when null */
	static void useTNData(Properties p) throws Exception
	{
		// Cleared first so that a null argument leaves no data file in use; the reload and reset
		// afterwards make TN data and the TPA store pick up the new setting.
		System.clearProperty("TN_DATA");
		if (p != null)
		{
			File f = File.createTempFile("tndata", ".properties");
			f.deleteOnExit();
			try (OutputStream out = new FileOutputStream(f)) {
				p.store(out, null);
			}
			System.setProperty("TN_DATA", f.getPath());
		}
		TNData.reload();
		TPAStore.reset();
	}

	/** the document infos of each level, from the root down */
	static List<List<DocumentInfo>> parse(Factory factory, String data) throws Exception
	{
		Manager.getManager().registerStandard(factory);
		EDIDataSource src = EDIDataSource.getEDIDataSource(data.getBytes("UTF-8"), "UTF-8");
		EDIDocument doc = new EDIDocument(factory, src);
		doc.buildDocument(true);
		// Index 0 is the root set, 1 the transmissions, 2 the files and the reconciliation
		// message, and 3 the messages; a batch inside a transmission adds one more level.
		List<List<DocumentInfo>> levels = new ArrayList<List<DocumentInfo>>();
		for (DocumentInfoSet set = doc.getInfoSet(); set != null; set = set.getChildInfoSet())
		{
			List<DocumentInfo> level = new ArrayList<DocumentInfo>();
			for (Iterator it = set.getIterator(); it.hasNext();)
				level.add((DocumentInfo) it.next());
			levels.add(level);
		}
		return levels;
	}

	static List errors(String data) throws Exception
	{
		// Structural errors of the first transmission, which is the first entry of level 1.
		return parse(TradacomsFactory.getTradacomsFactory(), data).get(1).get(0).getStructuralErrors();
	}

	/** the text of a document (with what its parents add around it) */
	static String text(String data, DocumentInfo info) throws Exception
	{
		EDIDataSource src = EDIDataSource.getEDIDataSource(data.getBytes("UTF-8"), "UTF-8");
		// getSubData returns the info's span plus what its parents add around it; for example, a
		// file's text is STX + FILE + END=4'.
		return new String(src.getSubData(info, "UTF-8").getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void parsesTransmissionIntoFilesAndMessages() throws Exception
	{
		String data = STX + FILE + RSG + "END=5'";
		List<List<DocumentInfo>> l = parse(TradacomsFactory.getTradacomsFactory(), data);
		DocumentInfo stx = l.get(1).get(0);
		assertEquals(Arrays.asList("5000000000001", "Sender Ltd", "5000000000002", "Receiver Ltd", "7", "000528", "ORDHDR", "true"),
				Arrays.asList(stx.getSenderQualifier(), stx.getSenderID(), stx.getReceiverQualifier(), stx.getReceiverID(),
						stx.getControlNumber(), stx.getDocDate(), stx.getAttribute("ApplicationReference"), stx.getAttribute("Has RSGRSG")));
		assertEquals("[]", stx.getStructuralErrors().toString());

		DocumentInfo file = l.get(2).get(0);
		assertEquals(Arrays.asList("ORDHDR", "9", "12", "2", "no"), Arrays.asList(file.getDocType(), file.getVersion(),
				file.getControlNumber(), file.getAttribute("Detail Message Count"), file.getAttribute("Has VAT Message")));
		// The file's text gets the transmission header and an END trailer that counts only its own
		// four messages.
		assertEquals(STX + FILE + "END=4'", text(data, file));
		assertEquals("RSGRSG", l.get(2).get(1).getDocType());

		List<String> parts = new ArrayList<String>();
		for (DocumentInfo message : l.get(3))
			parts.add(message.getDocType() + ":" + message.getContentPartName());
		// Messages are named by their part within the file: header, numbered details and trailer.
		assertEquals("[ORDHDR:Message Header, ORDERS:Detail 1, ORDERS:Detail 2, ORDTLR:Message Trailer]", parts.toString());
		assertEquals("MHD=2+ORDERS:9'ORD=1'MTR=3'", text(data, l.get(3).get(1)));
	}

	@Test
	public void reportsMessageAndSegmentCounts() throws Exception
	{
		// MTR=5 on the four-segment header message gives a segment count error (5 against 4).
		// END=6 over five messages gives a message count error (6 against 5).
		assertEquals(Arrays.asList(Resources.getMessage(Resources.INVALID_SEGMENT_COUNT_LONG, "5", "4"),
				Resources.getMessage(Resources.INVALID_MESSAGE_COUNT_LONG, "6", "5")),
				errors(STX + FILE.replace("MTR=4", "MTR=5") + RSG + "END=6'"));
	}

	@Test
	public void reportsMessageReferenceOutOfSequence() throws Exception
	{
		// Replacing the second MHD with 3 makes the references run 1, 3, 3, 4, 5, so one error
		// reports 2 against 3.
		assertEquals(Arrays.asList(Resources.getMessage(Resources.INVALID_MESSAGE_REFERENCE_LONG, "2", "3")),
				errors(STX + FILE.replace("MHD=2", "MHD=3") + RSG + "END=5'"));
	}

	@Test
	public void checksReconciliationMessage() throws Exception
	{
		// Without RSG the transmission has no reconciliation message; END=4' keeps the message
		// count right, so only that error shows.
		assertEquals(Arrays.asList(Resources.getMessage(Resources.NO_RSGRSG_LONG)), errors(STX + FILE + "END=4'"));
		// RSG=8 no longer matches control reference 7 in STX.
		assertEquals(Arrays.asList(Resources.getMessage(Resources.INVALID_RSG_1_LONG, "7", "8")),
				errors(STX + FILE + RSG.replace("RSG=7", "RSG=8") + "END=5'"));
		// With ANAB instead of ANAA, two RSG_3 errors are reported: one for RSGA with 7 and one
		// for RSGB with the receiver code.
		assertEquals(Arrays.asList(Resources.getMessage(Resources.INVALID_RSG_3_LONG, "RSGA", "7"),
				Resources.getMessage(Resources.INVALID_RSG_3_LONG, "RSGB", "5000000000002")),
				errors(STX.replace("ANAA", "ANAB") + FILE + RSG + "END=5'"));
	}

	/** a version file line may leave the optional VAT and SEF names empty */
	@Test
	public void readsFileStructuresWithoutVAT() throws Exception
	{
		File f = File.createTempFile("versions", ".cnf");
		f.deleteOnExit();
		// The fields after the key are header, detail, an empty VAT name, trailer and an empty SEF
		// name.
		Files.write(f.toPath(), "versions=1\nORDHDR=ORDHDR,ORDERS,,ORDTLR,\n".getBytes("ISO-8859-1"));
		// setProperty returns the earlier value, so finally can restore it or clear the property.
		String versionFile = System.setProperty(TradacomsConfig.VERSION_FILE_PROPERTY, f.getPath());
		try {
			// Looked up by the detail message name, the structure gives the header and trailer
			// names and reports no VAT.
			FileMessageStructure s = new TradacomsConfig().reverseLookup("ORDERS");
			assertEquals(Arrays.asList("ORDHDR", "ORDTLR", "false"), Arrays.asList(s.getHeaderName(), s.getTrailerName(), String.valueOf(s.hasVAT())));
		} finally {
			if (versionFile == null)
				System.clearProperty(TradacomsConfig.VERSION_FILE_PROPERTY);
			else
				System.setProperty(TradacomsConfig.VERSION_FILE_PROPERTY, versionFile);
		}
	}

	@Test
	public void parsesBatches() throws Exception
	{
		// Inside the transmission, EOB=4' matches the file's four messages. END=2' matches the two
		// entries at level 2, the batch and RSGRSG, since no errors are reported.
		List<List<DocumentInfo>> l = parse(TradacomsFactory.getTradacomsFactory(), STX + "BAT=3'" + FILE + "EOB=4'" + RSG + "END=2'");
		assertEquals("[]", l.get(1).get(0).getStructuralErrors().toString());
		assertEquals(Arrays.asList("BATCH", "3", "ORDHDR", "RSGRSG"), Arrays.asList(l.get(2).get(0).getDocType(),
				l.get(2).get(0).getControlNumber(), l.get(3).get(0).getDocType(), l.get(2).get(1).getDocType()));
		// The batch adds a level, so the four messages sit at level 4.
		assertEquals(4, l.get(4).size());

		// The batch factory also accepts a bare batch: BATCH is at level 1, its file at level 2
		// and the four messages at level 3.
		l = parse(BatchTradacomsFactory.getTradacomsFactory(), "BAT=3'" + FILE + "EOB=4'");
		assertEquals(Arrays.asList("BATCH", "ORDHDR", "ORDTLR"), Arrays.asList(l.get(1).get(0).getDocType(),
				l.get(2).get(0).getDocType(), l.get(3).get(3).getDocType()));

		// A file with no envelope still parses; its four messages sit at level 1, and a message's
		// text is only its own segments.
		l = parse(BatchTradacomsFactory.getTradacomsFactory(), FILE);
		assertEquals(4, l.get(1).size());
		assertEquals("MHD=2+ORDERS:9'ORD=1'MTR=3'", text(FILE, l.get(1).get(1)));
	}

	/** a transmission after a batch is parsed as a transmission: under TRADACOMS's process control, so validated */
	@Test
	public void readsEachDocumentByItsStandard() throws Exception
	{
		Manager.getManager().registerStandard(TradacomsFactory.getTradacomsFactory());
		// END=6' over five messages is deliberately wrong, so the resulting error shows the
		// transmission was validated.
		String data = "BAT=3'" + FILE + "EOB=4'" + STX + FILE + RSG + "END=6'";
		EDIDocument doc = new EDIDocument(BatchTradacomsFactory.getTradacomsFactory(), EDIDataSource.getEDIDataSource(data.getBytes("UTF-8"), "UTF-8"));
		doc.buildDocument(true);
		List<DocumentInfo> level = new ArrayList<DocumentInfo>();
		for (Iterator it = doc.getInfoSet().getChildInfoSet().getIterator(); it.hasNext();)
			level.add((DocumentInfo) it.next());
		// Level 1 holds the batch at index 0 and the transmission at index 1.
		assertEquals("STX", level.get(1).getKey());
		assertEquals(Arrays.asList(Resources.getMessage(Resources.INVALID_MESSAGE_COUNT_LONG, "6", "5")), level.get(1).getStructuralErrors());
	}

	/** a set past its threshold moves to tspace and still reads back every entry; an entry with errors under a
	    parent set without a working entry is kept */
	@Test
	public void infoSetKeepsItsEntries() throws Exception
	{
		// The anonymous subclass turns large document handling on, so the set takes its tspace
		// path.
		DocumentInfoSet set = new DocumentInfoSet("STX") {
			protected boolean largeDocHandlingEnabled()
			{
				return true;
			}
		};
		DocumentInfoSet child = new DocumentInfoSet(set, "MHD");
		for (int i = 0; i < 10; i++)
		{
			DocumentInfo info = new DocumentInfo();
			info.setKey("STX" + i);
			info.setClosed();
			set.writeDocumentInfo(info);
		}
		DocumentInfo errored = new DocumentInfo();
		errored.addStructuralError("wrong count");
		errored.setClosed();
		child.writeDocumentInfo(errored);
		// closeAll closes the set and its child before reading; the keys must come back in write
		// order.
		set.closeAll();
		List<String> keys = new ArrayList<String>();
		for (Iterator it = set.getIterator(); it.hasNext();)
			keys.add(((DocumentInfo) it.next()).getKey());
		assertEquals("[STX0, STX1, STX2, STX3, STX4, STX5, STX6, STX7, STX8, STX9]", keys.toString());
		assertEquals("wrong count", ((DocumentInfo) child.getIterator().next()).getStructuralErrors().get(0));
	}

	@Test
	public void dataWithoutRecordsGivesNoDocuments() throws Exception
	{
		// Empty data still yields the root level, which has no entries.
		assertEquals("[[]]", parse(TradacomsFactory.getTradacomsFactory(), "").toString());
	}
}
