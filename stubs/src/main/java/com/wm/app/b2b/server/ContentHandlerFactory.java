/* Small stand-in for the host server's API, written for this module: makes the content handler
   registered for a content type. */
package com.wm.app.b2b.server;

public abstract class ContentHandlerFactory
{
	public abstract ContentHandler create();
}
