package wm.b2b.edi;

import com.wm.app.b2b.server.ContentHandler;
import com.wm.app.b2b.server.ContentHandlerFactory;
import com.wm.app.b2b.server.InvokeState;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Content handler for posted EDI data (application/EDI, application/X12,
 * application/UNEDIFACT): the body is passed to the service as the String
 * "edidata", decoded with the EDI encoding. The response is the "edidata"
 * of the output (a String or an InputStream).
 */
public class ContentHandlerFactory_EDI extends ContentHandlerFactory {

public ContentHandler create() {
	return new Handler();
}

static class Handler implements ContentHandler {

	public String getContentType() {
		return "application/EDI";
	}

	public Values getInputValues(InputStream in, InvokeState state) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
			bo.write(buf, 0, n);
		Values v = new Values();
		v.put("edidata", new String(bo.toByteArray(), templateMgr.getEncoding()));
		return v;
	}

	public void putOutputValues(OutputStream out, Values values, InvokeState state) throws IOException {
		Object o = values.get("edidata");
		if (o instanceof String)
			out.write(((String)o).getBytes(templateMgr.getEncoding()));
		else if (o instanceof InputStream)
			((InputStream)o).transferTo(out);
	}
}
}
