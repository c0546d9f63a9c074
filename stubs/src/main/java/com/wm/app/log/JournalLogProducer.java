/* Small stand-in for the host server's API, written for this module: makes journal log entries. The text
   is the resource bundle's message for the minor number with the parameters filled in ({0}, {1}, ...);
   when the bundle or the key is absent, the default text as given (the caller has filled it in), or else
   the bundle name and key followed by the parameters. */
package com.wm.app.log;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JournalLogProducer
{
	private final JournalLogHandler handler;

	public JournalLogProducer(JournalLogHandler handler)
	{
		this.handler = handler;
	}

	public void logEntry(String bundle, String product, int major, int minor, int severity, String text, Object[] params)
	{
		logEntry(bundle, product, major, minor, severity, text, params, false);
	}

	public void logEntry(String bundle, String product, int major, int minor, int severity, String text, Object[] params, boolean raw)
	{
		String key = String.valueOf(minor);
		String msg;
		try {
			msg = MessageFormat.format(ResourceBundle.getBundle(bundle).getString(key), params);
		} catch (MissingResourceException | NullPointerException e) {
			StringBuilder sb = new StringBuilder(bundle + " " + key);
			if (params != null)
				for (Object p : params)
					sb.append(' ').append(p);
			msg = text != null ? text : sb.toString();
		}
		handler.log(new JournalLogEntry(product, major, severity, msg));
	}
}
