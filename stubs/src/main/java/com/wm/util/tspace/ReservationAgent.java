/* Small stand-in for the host server's API, written for this module: hands out tspace reservations
   as temporary files. */
package com.wm.util.tspace;

import java.io.File;
import java.io.IOException;

public class ReservationAgent
{
	private static final ReservationAgent agent = new ReservationAgent();

	public static ReservationAgent current()
	{
		return agent;
	}

	public Reservation createReservation(long size) throws ReservationException
	{
		try {
			File f = File.createTempFile("tspace", ".dat");
			f.deleteOnExit();
			return new Reservation(f, size);
		} catch (IOException e) {
			throw new ReservationException(e.toString());
		}
	}

	public void resizeReservation(Reservation r, long size)
	{
		r.setReservationSize(size);
	}
}
