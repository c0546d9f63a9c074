/* Small stand-in for the host server's API, written for this module: turns a posted body into the
   input values of a service and its output values into the response. */
package com.wm.app.b2b.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.wm.util.Values;

public interface ContentHandler
{
	String getContentType();

	Values getInputValues(InputStream in, InvokeState state) throws IOException;

	void putOutputValues(OutputStream out, Values values, InvokeState state) throws IOException;
}
