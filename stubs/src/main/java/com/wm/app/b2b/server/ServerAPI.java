/* Small stand-in for the host server's API, written for this module: content handlers by content
   type, the enabled packages and the error log. */
package com.wm.app.b2b.server;

import java.util.HashMap;
import java.util.Map;

public class ServerAPI
{
	private static final Map<String, ContentHandlerFactory> handlers = new HashMap<String, ContentHandlerFactory>();

	public static void registerContentHandler(String contentType, ContentHandlerFactory factory)
	{
		handlers.put(contentType, factory);
	}

	/** the factory registered for a content type, or null */
	public static ContentHandlerFactory getContentHandler(String contentType)
	{
		return handlers.get(contentType);
	}

	public static String[] getEnabledPackages()
	{
		return Server.getPackages();
	}

	public static void logError(Throwable t)
	{
		System.err.println("[error] " + t);
	}
}
