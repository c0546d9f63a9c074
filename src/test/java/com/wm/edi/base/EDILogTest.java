package com.wm.edi.base;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class EDILogTest
{
	/** after init, entries go to the server log under their facility; a missing bundle gives key and parameters */
	@Test
	public void logsToServerLog() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true, "UTF-8"));
		try {
			EDILog.init();
			EDILog.logError(EDILog.FAC_EDITN, 9, "x12");
			EDILog.logWarning(EDILog.FAC_Migration, 77, "a", "b");
		} finally {
			System.setErr(err);
		}
		String log = out.toString("UTF-8");
		assertTrue(log, log.matches("(?s).*\\[EDITN:1\\] [^\n]*x12.*"));
		assertTrue(log, log.contains("[Migration:2] wm.b2b.edi.parse.migration.resources.Resources 77 a b"));
	}
}
