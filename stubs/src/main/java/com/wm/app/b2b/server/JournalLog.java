/* Small stand-in for the host server's API, written for this module: the server's journal log,
   one handler for the server and a producer for each module that writes to it. */
package com.wm.app.b2b.server;

import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogProducer;

public class JournalLog
{
	private static final JournalLogHandler handler = new JournalLogHandler();

	public static JournalLogHandler getHandler()
	{
		return handler;
	}

	public static JournalLogProducer newProducer()
	{
		return new JournalLogProducer(handler);
	}
}
