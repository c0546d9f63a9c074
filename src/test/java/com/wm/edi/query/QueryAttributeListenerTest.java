/*
 * Checks two parts of the query package. The first runs QueryAttributeListener.main with the
 * TRADACOMS version and config files set as system properties, captures standard output and looks
 * for each queried path with its value. The second checks that QueryTree can remove one query
 * without losing the others.
 */
package com.wm.edi.query;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** QueryAttributeListener.main: the queried values of its sample transmission are printed; the query tree. */
public class QueryAttributeListenerTest
{
	@Test
	public void mainPrintsQueriedValues() throws Exception
	{
		System.setProperty("com.wm.edi.tradacoms.versionfile", "packages/WmEDI/config/TradacomsVersions.cnf");
		System.setProperty("com.wm.edi.tradacoms.configfile", "packages/WmEDI/config/sample-properties.cnf");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// An autoflushing UTF-8 stream into a buffer, so everything main prints can be searched
		// afterwards.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			QueryAttributeListener.main(new String[0]);
		} finally {
			// Restored in finally, so a failing main neither leaves stdout captured nor leaves the
			// properties set for later tests.
			System.setOut(out);
			System.clearProperty("com.wm.edi.tradacoms.versionfile");
			System.clearProperty("com.wm.edi.tradacoms.configfile");
		}
		String printed = buf.toString("UTF-8");
		// Each expected line must be followed by a newline, so a longer path that only starts with
		// it cannot match; a path with no value prints null.
		for (String line : new String[] { "/STX/STX05[[4]]", "/STX/STX07[[ORDHDR]]", "/STX/STX03/UNTO01[[9876543210987]]",
				"/STX/MHD[1]/MHD01[[1]]", "/STX/MHD[ORDHDR]/MHD02/TYPE01[[ORDHDR]]", "/STX/MHD[1]/MHD02/TYPE02[[9]]",
				"/STX/XYZ/ABC/DEF[null]" })
			assertTrue(line + " in\n" + printed, printed.contains(line + "\n"));
	}

	/** removing a query leaves the others, those sharing its branch and those apart */
	@Test
	public void removeQueryFieldKeepsOtherQueries()
	{
		QueryTree tree = new QueryTree();
		tree.addQueryField("STX/STX05");
		tree.addQueryField("STX/STX07");
		tree.addQueryField("END/END01");
		tree.removeQueryField("STX/STX07");
		assertFalse(tree.isFieldInQuery("STX/STX07"));
		assertTrue(tree.isFieldInQuery("STX/STX05"));
		assertTrue(tree.isFieldInQuery("END/END01"));
		tree.removeQueryField("END/END01");
		// After END/END01 is removed, even its parent END is no longer reported as in the query,
		// while STX/STX05 stays.
		assertFalse(tree.isFieldInQuery("END"));
		assertTrue(tree.isFieldInQuery("STX/STX05"));
	}
}
