/* Small stand-in for the trading-networks API, written for this module: one named content part of a
   document, kept in memory ("database" storage) or in a tspace reservation. */
package com.wm.app.tn.doc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import com.wm.util.tspace.Reservation;

public class BizDocContentPart implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final String name, mimeType, storageType;
	private byte[] bytes;
	private final Reservation ref;

	public BizDocContentPart(String name, String mimeType, byte[] bytes, String storageType, Reservation ref)
	{
		this.name = name;
		this.mimeType = mimeType;
		this.bytes = bytes;
		this.storageType = storageType;
		this.ref = ref;
	}

	public String getPartName() { return name; }
	public String getMimeType() { return mimeType; }
	public String getStorageType() { return storageType; }
	public Object getStorageRef() { return ref; }

	public void setBytes(byte[] bytes)
	{
		this.bytes = bytes;
	}

	/** the part's bytes; a tspace part is read from its reservation */
	public byte[] getBytes()
	{
		if (ref == null)
			return bytes;
		try (InputStream in = ref.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the content as a stream */
	public Object getContent() throws IOException
	{
		return ref != null ? ref.getInputStream() : new ByteArrayInputStream(bytes == null ? new byte[0] : bytes);
	}

	public int getLength()
	{
		return ref != null ? (int)ref.getLength() : bytes == null ? 0 : bytes.length;
	}

	/** a parameter of a mime type ("type/sub; name=value"); "encoding" names the charset */
	public static String getFromMimeType(String mime, String param)
	{
		if (mime == null)
			return null;
		String key = "encoding".equalsIgnoreCase(param) ? "charset" : param;
		for (String p : mime.split(";"))
		{
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key))
				return p.substring(eq + 1).trim().replace("\"", "");
		}
		return null;
	}
}
