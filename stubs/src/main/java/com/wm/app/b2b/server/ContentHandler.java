/* Small stand-in for the host server's API, written for this module: turns a posted body into the
   input values of a service. */
package com.wm.app.b2b.server;

import java.io.IOException;
import java.io.InputStream;

import com.wm.util.Values;

public interface ContentHandler
{
	Values getInputValues(InputStream in, InvokeState state) throws IOException;
}
