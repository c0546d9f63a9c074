package wm.b2b.edi;

import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.ContentHandlerFactory;
import com.wm.app.b2b.server.InvokeState;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;

/**
 * Content handler for posted EDI data (application/EDI, application/X12,
 * application/UNEDIFACT): the body is passed to the service as the String
 * "edidata", decoded with the EDI encoding.
 */
public class ContentHandlerFactory_EDI extends ContentHandlerFactory {

public ContentHandler create() {
	return new Handler();
}

static class Handler implements ContentHandler {

	public Values getInputValues(InputStream in, InvokeState state) throws IOException {
		Values v = new Values();
		v.put("edidata", new String(in.readAllBytes(), templateMgr.getEncoding()));
		return v;
	}
}
}
