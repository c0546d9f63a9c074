/*
 * Runs the EDI database operation singletons against the H2 tables: envelope pairs and their
 * per-mode info, group-to-envelope cross references, control numbers, rejected-document locks and
 * FA tracking. Ids come from uniq, so rows left by other tests in the same JVM don't collide. The
 * delete checks show how the tables depend on each other: info rows, group cross references and
 * control numbers each block a plain delete, and passing true removes them too.
 */
package wm.b2b.editn.db;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import org.junit.Test;

import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.TestDocType;
import com.wm.app.tn.util.IDMaker;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

/** The EDI tables in the TN database (in-memory H2, made from packages/WmEDIforTN/config/edi-tables.sql). */
public class EDIDatabaseTest
{
	private static String uniq()
	{
		// The first 12 characters of a new IDMaker id. The S, R, G or H prefix added by callers
		// separates the roles.
		return IDMaker.get().substring(0, 12);
	}

	@Test
	public void envelopeManagement() throws Exception
	{
		EnvDBOps env = EnvDBOps.getInstance();
		XRefDBOps xref = XRefDBOps.getInstance();
		String s = "S" + uniq();
		IdPair pair = new IdPair(s, "01", "R" + uniq(), "ZZ");
		// The returned id is the one getEnvelopeId finds later.
		String id = env.addNewEnvelopePair(pair);
		assertEquals(id, env.getEnvelopeId(pair));
		try {
			// Adding the same pair again violates the primary key.
			env.addNewEnvelopePair(pair);
			fail("duplicate envelope pair");
		} catch (PrimaryKeyViolationException e) {
			assertTrue(e.getMessage().startsWith("Could not add envelope."));
		}

		IData in = IDataFactory.create(new Object[][] {{"verifyCtrl", "yes"}, {"GSSenderQual", "12"}});
		// Info is kept per pair and production mode, here 1003 and 1004. The inbound data comes
		// back under the INBOUND key.
		env.setEnvelopeInfo(pair, 1003, in, IDataFactory.create(), true, false);
		env.setEnvelopeInfo(pair, 1004, IDataFactory.create(), null, true, false);
		assertEquals("yes", ValuesEmulator.getString((IData)ValuesEmulator.get(env.getEnvelopeInfo(pair, 1003), "INBOUND"), "verifyCtrl"));
		try {
			// With the last flag true, an existing row is an error instead of being overwritten.
			env.setEnvelopeInfo(pair, 1003, in, null, true, true);
			fail("info exists");
		} catch (ItemExistsException e) {
		}
		// Both modes come back, with 1004 first.
		IData[] rows = (IData[])ValuesEmulator.get(env.queryEnvelopeInfoProtected(s, "01", null, null, new int[] {1003, 1004},
			new int[] {-5}, true, false, 0), "results");
		assertEquals(2, rows.length);
		assertEquals("1004", ValuesEmulator.getString(rows[0], "productionMode"));
		// With the other int filter, the unprotected query returns only one row.
		rows = (IData[])ValuesEmulator.get(env.queryEnvelopeInfo(s, "01", null, null, new int[] {1003}, new int[] {1}, true, false, 0), "results");
		assertEquals(1, rows.length);

		// A group pair has a null receiver qualifier.
		IdPair gs = new IdPair("G" + uniq(), "ZZ", "H" + uniq(), null);
		xref.addGSPair(pair, gs);
		// findParent maps the group pair back to its envelope pair.
		IdPair parent = xref.findParent(gs);
		assertEquals(s, parent.getSenderId());
		assertEquals(1, xref.getGSPairs(pair).length);
		try {
			xref.addGSPair(pair, gs);
			fail("duplicate group pair");
		} catch (PrimaryKeyViolationException e) {
		}
		try {
			// A pair with a null qualifier is refused as an envelope pair.
			env.addNewEnvelopePair(gs);
			fail("a group pair can't be an envelope pair");
		} catch (SQLException e) {
		}

		try {
			// The plain delete is refused while info rows and the group pair remain. Once the 1004
			// info is gone, the delete with true removes the rest, and the lookup then fails.
			env.deleteEnvelope(pair, false);
			fail("related rows");
		} catch (RelatedRecordsFoundException e) {
		}
		env.deleteEnvelopeInfo(pair, 1004);
		env.deleteEnvelope(pair, true);
		try {
			env.getEnvelopeId(pair);
			fail("deleted");
		} catch (ItemNotFoundException e) {
		}
	}

	@Test
	public void deleteChecksControlNumbers() throws Exception
	{
		EnvDBOps env = EnvDBOps.getInstance();
		XRefDBOps xref = XRefDBOps.getInstance();
		CntrlNumDBOps c = CntrlNumDBOps.getInstance();
		IdPair pair = new IdPair("S" + uniq(), "01", "R" + uniq(), "ZZ");
		env.addNewEnvelopePair(pair);
		// An envelope control number row alone blocks the plain delete.
		c.setControlNumber(pair.getSenderId(), "01", pair.getReceiverId(), "ZZ", "X12", 1003, "4010", "ENVELOPE", BigDecimal.ONE, true);
		try {
			env.deleteEnvelope(pair, false);
			fail("control number rows");
		} catch (RelatedRecordsFoundException e) {
		}
		IdPair gs = new IdPair("G" + uniq(), "ZZ", "H" + uniq(), null);
		xref.addGSPair(pair, gs);
		// A GS control number blocks deleteGSPair in the same way.
		c.setControlNumber(gs.getSenderId(), "ZZ", gs.getReceiverId(), null, "X12", 1003, "4010", "GS", BigDecimal.ONE, true);
		try {
			xref.deleteGSPair(gs, false);
			fail("control number rows");
		} catch (RelatedRecordsFoundException e) {
		}
		xref.deleteGSPair(gs, true);
		env.deleteEnvelope(pair, true);
	}

	@Test
	public void whereClauses() throws Exception
	{
		EnvDBOps env = EnvDBOps.getInstance();
		String s = "S" + uniq();
		// Both senders match LIKE 's%', and the "_" in s_1 would also act as a LIKE wildcard.
		for (String sender : new String[] {s + "_1", s + "X2"})
			env.setEnvelopeInfo(new IdPair(sender, "01", "R", "ZZ"), 1003, IDataFactory.create(), null, true, false);
		StringBuilder sql = new StringBuilder(EnvDBOps.DYNAMIC_QUERY_BASE);
		// Adds a mode clause with two placeholders, bound below from index 1 in array order.
		DBUtil.addIntWhereClauseProtected(sql, 1, true, "ProductionMode", new int[] {1003, 1004});
		// The <> comparison is literal, so only sX2 is left.
		sql.append(" AND SenderID LIKE '" + s + "%' AND " + DBUtil.generateStringComp("SenderID", s + "_1", "<>"));
		Connection conn = Datastore.getConnection();
		try (PreparedStatement stmt = conn.prepareStatement(sql.toString())) {
			stmt.setInt(1, 1003);
			stmt.setInt(2, 1004);
			IData[] rows = DBUtil.getIDataFromResultSet(stmt.executeQuery(), EnvDBOps.EXTERNAL_COL_NAMES);
			assertEquals(1, rows.length);
			assertEquals(s + "X2", ValuesEmulator.getString(rows[0], "senderID"));
		} finally {
			// The connection is released in finally even when the query fails.
			Datastore.releaseConnection(conn);
		}
	}

	@Test
	public void controlNumbers() throws Exception
	{
		CntrlNumDBOps c = CntrlNumDBOps.getInstance();
		String s = "S" + uniq(), r = "R" + uniq();
		try {
			// Validating 1000000000 must throw.
			c.validateControlNumber(s, null, r, null, "X12", 1003, "4010", "ENVELOPE", true, false, false, new BigDecimal("1000000000"));
			fail("past the cap");
		} catch (InvalidControlNumberException e) {
		}

		// wrap past the cap to the minimum; the last numbers before the wrap are duplicates
		c.setControlNumber(s, null, r, null, "X12", 1003, "4010", "GS", new BigDecimal("999999999"), CntrlNumDBOps.getCap("X12"),
			DBConst.DEFAULT_CONTROL_NUMBER_MIN, 1, 100, true);
		// 999999999 passes, then 1 passes by wrapping to the minimum.
		c.validateControlNumber(s, null, r, null, "X12", 1003, "4010", "GS", false, false, false, new BigDecimal("999999999"));
		c.validateControlNumber(s, null, r, null, "X12", 1003, "4010", "GS", false, false, false, BigDecimal.ONE);
		try {
			c.validateControlNumber(s, null, r, null, "X12", 1003, "4010", "GS", false, false, false, new BigDecimal("999999998"));
			fail("duplicate across the wrap");
		} catch (DuplicateControlNumberException e) {
		}
		// reset after reprocessing: the number after the document's is expected
		c.setControlNumber(s, null, r, null, "X12", 1003, "4010", "GS", BigDecimal.valueOf(40), true);
		// After setting 40, validating 41 passes.
		c.validateControlNumber(s, null, r, null, "X12", 1003, "4010", "GS", false, false, false, BigDecimal.valueOf(41));
	}

	@Test
	public void rejectedDocumentsAndFATracking() throws Exception
	{
		StatusDBops st = StatusDBops.getInstance();
		BizDocEnvelope doc = new TestDocType().newEnvelope();
		// The document is rejected with code 210, which lock then returns.
		st.rejectDoc(doc, 210);
		assertEquals(210, st.lock(doc.getInternalId()));
		try {
			// A second lock without an unlock fails as already locked.
			st.lock(doc.getInternalId());
			fail("locked");
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("already locked"));
		}
		st.unlock(doc.getInternalId());
		assertEquals(210, st.lock(doc.getInternalId()));
		// After the row is removed, lock fails because no row exists.
		st.removeRejectedDoc(doc.getInternalId());
		try {
			st.lock(doc.getInternalId());
			fail("removed");
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("no row exists"));
		}

		FADBops fa = FADBops.getInstance();
		String s = "S" + uniq(), r = "R" + uniq(), group = IDMaker.get(), trans = IDMaker.get();
		// The group row has a null set control number, and the transaction row has "0001".
		fa.insertDoc(group, "T", s, r, "17", "5", null, "PO", "004010", 100, new Date());
		fa.insertDoc(trans, "T", s, r, "17", "5", "0001", "PO", "004010", 100, new Date());
		assertTrue(fa.docIDexists(group));
		// a null id matches a missing one, or (FA matching) any
		DocQueryResults[] m = fa.queryDocIds(s, r, "17", "5", null, "PO", "004010", false);
		assertEquals(1, m.length);
		assertEquals(group, m[0].getDocId());
		// With FA matching, a null group control number matches both rows.
		assertEquals(2, fa.queryDocIds(s, r, null, "5", null, "PO", "004010", true).length);
		// reconcile stores status 150, which the query then returns.
		fa.reconcile(group, new Date(), 150, trans);
		assertEquals(150, fa.queryDocIds(s, r, "17", "5", null, "PO", "004010", false)[0].getFaStatus());
	}
}
