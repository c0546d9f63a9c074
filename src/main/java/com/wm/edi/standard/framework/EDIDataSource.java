/*
 * Wraps EDI input (a byte array, string, input stream or reservation) in a backing store that can
 * hand out fresh readers, then reads characters from one while counting a character position and
 * honouring an optional end limit. getEDIDataSource picks the store by the input's type, buffering
 * a stream in memory until the large-document threshold is exceeded and then moving it into a
 * reservation. getSubDataSource(long, long) opens a new reader on the same store, skips to a start
 * position and stops at an end position, so a document slice is read without disturbing the
 * parent. getSubData copies such a slice, with optional prepended and appended text, into an
 * encoded output stream.
 */
package com.wm.edi.standard.framework;

import com.wm.edi.TNUtils;
import com.wm.edi.base.EDILog;
import com.wm.edi.base.Resources;
import com.wm.edi.base.standard.framework.util.LargeOutputStream;
import com.wm.ff.parse.io.FFDataSource;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

public class EDIDataSource
    extends FFDataSource
{

/**
 * The skip runs after super so it goes through the overridden skip and counts toward
 * currentPosition; an end below zero means read() has no limit.
 */
public EDIDataSource(Reader reader, long start, long end, BackingStore store)
    throws IOException
{
    super(reader);
    this._thisReader=reader;
    skip(start);
    _limit=end;
    _store=store;
}

private EDIDataSource(Reader reader, BackingStore store) throws IOException
{
    this(reader, 0, -1, store);
}

protected BackingStore _store;
protected Reader _thisReader;
protected long _limit;
protected String _encoding;

public EDIDataSource(BackingStore store)
    throws IOException
{
    // Every source built this way gets its own reader, positioned at the first character of the
    // stored data.
    this(store.getNewReader(), store);
}

public Object getDataSource() throws IOException
{
    return _store.getBackingObject();
}

public String getEncoding()
{
	return _store.getEncoding();
}

/**
 * Byte arrays and strings are wrapped directly, a reservation is used as is, and a stream is read
 * fully before the source is built.
 */
public static EDIDataSource getEDIDataSource(Object o, String encoding)
    throws IOException, ReservationException
{
    BackingStore store = null;

    if(o instanceof byte[])
    {
        byte[] bytes=(byte[])o;
        store = new ByteBackingStore(bytes, encoding);
    }
    else if(o instanceof java.lang.String)
    {
        store = new StringBackingStore((String)o, encoding);
        store.getNewReader();
    }
    else if(o instanceof InputStream)
    {
    	InputStream in = (InputStream)o;
    	long threshold = com.wm.edi.TNUtils.getLargeDocThreshold();
    	long written=0;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        int read=0;
        Reservation res=null;
    	for (read = in.read(buf); read >=0; read = in.read(buf))
    	{
    		bout.write(buf,0,read);	
    		written += read;
    		// A threshold of zero or less keeps everything in memory. With a threshold of 5000 and
    		// 2048-byte reads, written reaches 6144 after the third read, so those 6144 bytes and
    		// the rest of the stream go into a reservation.
    		if(threshold > 0 && written > threshold)
    		{
    			res = writeToReservation(bout.toByteArray(),in);
    			read=-1;
    		}
    	}
    	if(res == null)
    		store = new ByteBackingStore(bout.toByteArray(), encoding);
    	else 
    		store = new ReservationBackingStore(res, encoding);
    }
    else if(o instanceof Reservation)
    {
        store = new ReservationBackingStore((Reservation)o, encoding);
    }
    return new EDIDataSource(store);

}

/**
 * The reservation starts at the size of the buffered bytes and grows by each later read; the
 * passed array is reused as the read buffer. With 6144 buffered bytes and a next read of 3000, the
 * size goes from 6144 to 9144. Copying stops at the first read returning zero or less.
 */
private static Reservation writeToReservation(byte[] buf, InputStream in) 
	throws ReservationException, IOException
{
	Reservation retval=null;
	ReservationAgent agent=ReservationAgent.current();
	retval=agent.createReservation(buf.length);
	int read = 0;
	OutputStream out = retval.getOutputStream();
	out.write(buf);
	while((read = in.read(buf)) > 0)
	{
		agent.resizeReservation(retval,retval.getReservationSize()+read);
		out.write(buf,0,read);
	}
	out.close();
	return retval;
}


/**
 * Reads up to count characters from the current position into memory, advancing this source by
 * that many. The child has no limit, and its position is set to where the read began, so its
 * positions match this source's.
 */
public FFDataSource getSubDataSource(int count) throws IOException
{
    long pos = this.currentPosition;
    char[] chars = new char[count];
    int read = this.read(chars);
    // At end of input the child is built over an empty array.
    if (read < 0) read = 0;
    CharArrayReader reader = new CharArrayReader(chars, 0, read);
    PushbackReader push = new PushbackReader(reader);
    EDIDataSource retval = new EDIDataSource(push, _store);
    retval.currentPosition = pos;
    return retval;
}

public FFDataSource getFFDataSource(InputStream in)
		throws UnsupportedEncodingException 
{
	return null;
}

public byte[] getBytes()
{
	return null;
}

/**
 * Each new reader wraps the same array in a new stream; with no encoding, or one that is not
 * supported (which is logged), the platform default charset decodes it.
 */
public static class ByteBackingStore implements BackingStore
{
    protected byte[] _backingBytes;
    protected String _encoding;

    public ByteBackingStore(byte[] bytes, String encoding)
    {
        _backingBytes = bytes;
        _encoding = encoding;
    }

    public java.io.Reader getNewReader()
        throws IOException
    {
        ByteArrayInputStream stream = new ByteArrayInputStream(_backingBytes);
        Reader r=null;
        try
        {
        	if(_encoding != null)
        		r= new InputStreamReader(stream, _encoding);
        	else 
        		r = new InputStreamReader(stream);
        }
        catch(UnsupportedEncodingException e)
        {
        	EDILog.log(Resources.UNSUPPORTED_ENCODING,5,_encoding);
        	r = new InputStreamReader(stream);
        }
        r = new BufferedReader(r);
        return r;
    }

    public Object getBackingObject()
        throws IOException
    {
        return _backingBytes;
    }

	@Override
	public String getEncoding() 
	{
		return _encoding;
	}
}

/**
 * The string is already characters, so the encoding is only reported and never used for decoding.
 */
public static class StringBackingStore implements BackingStore
{
    String _string;
    String _encoding;

    public StringBackingStore(String theString, String encoding)
    {
        _string = theString;
        _encoding = encoding;
    }

    public java.io.Reader getNewReader()
        throws IOException
    {
        return new StringReader(_string);
    }

    public Object getBackingObject()
        throws IOException
    {
        return _string;
    }

	@Override
	public String getEncoding() 
	{
		return _encoding;
	}
}

/**
 * Readers open the reservation's file location; without an encoding FileReader uses the platform
 * default, and an unsupported encoding is logged and falls back to the reservation's own input
 * stream.
 */
public static class ReservationBackingStore implements BackingStore 
{
	Reservation _reservation;
	String _encoding;
	
	public ReservationBackingStore(Reservation res, String encoding)
	{
		_reservation = res;
		_encoding = encoding;
	}

	@Override
	public Reader getNewReader() throws IOException 
	{
		File f =new File(_reservation.getLocation().getFile());
		Reader r = null;
		try
		{
			if(_encoding != null)
				r= new InputStreamReader(new FileInputStream(f), _encoding);
            else 
                r = new FileReader(f);
		}
		catch(UnsupportedEncodingException e)
		{
        	EDILog.log(Resources.UNSUPPORTED_ENCODING,5,_encoding);
        	r = new InputStreamReader(_reservation.getInputStream());
		}
		return new BufferedReader(r);
	}

	@Override
	public Object getBackingObject() throws IOException 
	{
		return _reservation;
	}

	@Override
	public String getEncoding() 
	{
		return _encoding;
	}
	
}

/**
 * Characters consumed from the underlying reader, including skipped ones, counted from its start
 * and compared against _limit.
 */
private long currentPosition;


public EDIDataSource getSubDataSource(long startPosition, long endPosition)
    throws IOException
{
    return new EDIDataSource(_store.getNewReader(), startPosition, endPosition, _store);
}

/**
 * Leading whitespace is trimmed only from the first chunk read; if the first 2048 characters are
 * all whitespace, whitespace in the next chunk is kept. A slice starting "\n\nISA" is written from
 * the I.
 */
public LargeOutputStream getSubData(DocumentInfo info, String encoding)
    throws IOException
{
    LargeOutputStream out = new LargeOutputStream();
    OutputStreamWriter writer = new OutputStreamWriter(out,encoding);
    if(info.getPrependContents() != null)
        writer.write(info.getPrependContents());
    char[] buf = new char[2048];
    int read=0;
//  advance past any whitespace that still may have remained due to last doc's offset
    EDIDataSource subsrc = getSubDataSource(info.getStartPosition(),info.getEndPosition());
    boolean firstRead=true;
    while((read = subsrc.read(buf)) > 0)
    {
        int offset=0;
        if(firstRead)
        {
            for(offset=0; offset < read && Character.isWhitespace(buf[offset]); offset++)
            {}
        }
        writer.write(buf,offset,read-offset);
        firstRead=false;
    }
    subsrc.close();
    if(info.getAppendContents() != null)
        writer.write(info.getAppendContents());
    // Closing the writer flushes its buffered encoded bytes into out before out is returned.
    writer.close();
    return out;
}

@Override
public void mark(int readAheadLimit)
    throws IOException
{
    // Storing the position here lets reset restore the counter together with the underlying
    // reader.
    markPosition = currentPosition;
    super.mark(readAheadLimit);
}

@Override
public int read()
    throws IOException
{
    int retval = -1;
    // At the limit the underlying reader is not touched and -1 is returned.
    if (_limit < 0 || this.currentPosition < _limit)
    {
        retval = super.read();
        if (retval >= 0)
        {
            currentPosition++;
        }
    }
    return retval;
}

@Override
public int read(char[] cbuf, int off, int len)
    throws IOException
{
    int read = -1;
    // The length is clipped to the characters left before the limit: limit 100, position 95, len
    // 2048 gives len 5. At the limit len becomes 0 and -1 is returned; a limit of 0 or less
    // disables clipping.
    long readTo = len + currentPosition;
    if (_limit > 0 && readTo > _limit) len = (int) (_limit - currentPosition);
    if (len != 0)
    {
        read = super.read(cbuf, off, len);
        if (read > 0)
            currentPosition += read;
    }     
    return read;
}

@Override
public void reset()
    throws IOException
{
    super.reset();
    this.currentPosition = markPosition;
}

private long markPosition;

@Override
public long skip(long n)
    throws IOException
{
    long skip = super.skip(n);
    // Adds the count actually skipped, which can be less than n near the end of input.
    currentPosition += skip;
    return skip;
}

public long getCurrentPosition()
{
    return currentPosition;
}

/**
 * Holds one piece of data and gives out new readers over it, each starting at its first character,
 * plus the raw object and the encoding it was created with.
 */
public interface BackingStore 
{

	public Reader getNewReader() throws IOException;
	
	public Object getBackingObject() throws IOException;

	public String getEncoding();
	
}

}
