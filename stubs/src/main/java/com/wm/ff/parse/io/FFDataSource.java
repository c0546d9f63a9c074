/* Small stand-in for the host's flat-file parser API, written for this module: the character source
   a parse reads. Every read, skip, mark and reset goes straight to the wrapped reader (never through
   another overridable method), so a subclass that counts positions in its overrides counts each
   character once. */
package com.wm.ff.parse.io;

import java.io.IOException;
import java.io.Reader;

public class FFDataSource extends Reader
{
	private final Reader _in;

	public FFDataSource(Reader in)
	{
		_in = in;
	}

	public int read() throws IOException
	{
		return _in.read();
	}

	public int read(char[] cbuf, int off, int len) throws IOException
	{
		return _in.read(cbuf, off, len);
	}

	public long skip(long n) throws IOException
	{
		return _in.skip(n);
	}

	public void mark(int readAheadLimit) throws IOException
	{
		_in.mark(readAheadLimit);
	}

	public void reset() throws IOException
	{
		_in.reset();
	}

	public void close() throws IOException
	{
		_in.close();
	}
}
