/* Small stand-in for the host server's API, written for this module: a block of the server's
   temporary space (tspace), kept in a temporary file. */
package com.wm.util.tspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class Reservation implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final File file;
	private long size;

	Reservation(File file, long size)
	{
		this.file = file;
		this.size = size;
	}

	/** writes the reservation's content from its start */
	public OutputStream getOutputStream() throws IOException
	{
		return new FileOutputStream(file);
	}

	public InputStream getInputStream() throws IOException
	{
		return new FileInputStream(file);
	}

	public URL getLocation()
	{
		try {
			return file.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getReservationSize()
	{
		return size;
	}

	void setReservationSize(long size)
	{
		this.size = size;
	}

	/** the number of bytes written so far */
	public long getLength()
	{
		return file.length();
	}
}
