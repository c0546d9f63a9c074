package wm.b2b.editn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;

/**
 * A reader over EDI bytes that shows one segment per line: the segment terminator (from the ISA or
 * UNA header, else the apostrophe) is followed by a line break, and line breaks already there after
 * a terminator are dropped.
 */
public class EDIDocReader extends Reader
{
	private InputStream _in;
	private String _encoding;
	private Reader _formatted;

	public EDIDocReader(InputStream in, String javaEncoding)
	{
		_in = in;
		_encoding = javaEncoding;
	}

	public int read(char[] cbuf, int off, int len) throws IOException
	{
		if (_formatted == null)
			_formatted = new StringReader(format(decode()));
		return _formatted.read(cbuf, off, len);
	}

	public void close() throws IOException
	{
		_in.close();
	}

	private String decode() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int read; (read = _in.read(buf)) > 0; )
			bytes.write(buf, 0, read);
		Charset cs = Charset.defaultCharset();
		if (_encoding != null && Charset.isSupported(_encoding))
			cs = Charset.forName(_encoding);
		return new String(bytes.toByteArray(), cs);
	}

	static String format(String edi)
	{
		String s = edi.trim();
		char term = '\'';
		int release = '?';
		if (s.startsWith("ISA") && s.length() > 105)
		{
			term = s.charAt(105);
			release = -1;
		}
		else if (s.startsWith("UNA") && s.length() > 8)
		{
			term = s.charAt(8);
			release = s.charAt(6);
		}
		StringBuilder out = new StringBuilder(s.length() + s.length() / 20);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			out.append(c);
			if (c == release && i + 1 < s.length())
				out.append(s.charAt(++i));
			else if (c == term)
			{
				while (i + 1 < s.length() && (s.charAt(i + 1) == '\r' || s.charAt(i + 1) == '\n'))
					i++;
				if (c != '\n')
					out.append('\n');
			}
		}
		return out.toString();
	}
}
