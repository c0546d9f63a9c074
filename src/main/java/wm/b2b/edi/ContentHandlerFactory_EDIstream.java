package wm.b2b.edi;

import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.ContentHandlerFactory;
import com.wm.app.b2b.server.InvokeState;
import com.wm.util.Values;

import java.io.InputStream;

/**
 * Content handler for posted EDI data (application/EDIstream): the body
 * is passed to the service unread, as the InputStream "edidata".
 */
public class ContentHandlerFactory_EDIstream extends ContentHandlerFactory {

public ContentHandler create() {
	return new ContentHandler() {
		public Values getInputValues(InputStream in, InvokeState state) {
			Values v = new Values();
			v.put("edidata", in);
			return v;
		}
	};
}
}
