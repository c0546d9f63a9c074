package com.wm.edi.base.standard.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class LargeOutputStreamTest
{
	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0; )
			out.write(b);
		in.close();
		return out.toByteArray();
	}

	@Test
	public void keepsDataInMemoryUpToTheThresholdThenMovesItToTspace() throws IOException
	{
		LargeOutputStream small = new LargeOutputStream(10);
		small.write("0123456789".getBytes());
		small.close();
		assertNull(small.getReservation());
		assertArrayEquals("0123456789".getBytes(), readAll(small.getInputStream()));

		LargeOutputStream large = new LargeOutputStream(10);
		large.write("01234".getBytes());
		large.write('5');
		large.write("6789AB".getBytes());
		large.close();
		assertNotNull(large.getReservation());
		assertEquals(12, large.getBytesWritten());
		assertArrayEquals("0123456789AB".getBytes(), readAll(large.getInputStream()));
	}
}
