/*
 * Passes writes to the wrapped stream and keeps a running byte total in _bytesWritten, which
 * subclasses read.
 */
package com.wm.edi.base.standard.framework.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that counts the bytes written through it.
 */
public class CountingOutputStream extends FilterOutputStream
{
    protected long _bytesWritten;

    public CountingOutputStream(OutputStream out)
    {
        super(out);
    }

    public void write(int b) throws IOException
    {
        out.write(b);
        _bytesWritten++;
    }

    /**
     * The count is raised only after the wrapped write returns, so a write that throws is not
     * counted.
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        out.write(b, off, len);
        _bytesWritten += len;
    }

    public long getBytesWritten()
    {
        return _bytesWritten;
    }
}
