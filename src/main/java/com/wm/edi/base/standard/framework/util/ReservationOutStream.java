/*
 * Writes into a tspace reservation's output stream and, after each write, enlarges the reservation
 * to the total written once that total has passed its size.
 */
package com.wm.edi.base.standard.framework.util;

import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;

import java.io.IOException;

/**
 * A counting output stream into a tspace reservation; the reservation grows with what is written.
 */
public class ReservationOutStream extends CountingOutputStream
{
    protected Reservation _reservation;

    public ReservationOutStream(Reservation reservation) throws IOException
    {
        super(reservation.getOutputStream());
        _reservation = reservation;
    }

    public void write(int b) throws IOException
    {
        super.write(b);
        grow();
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        super.write(b, off, len);
        grow();
    }

    private void grow()
    {
        // Example: a reservation of 100 bytes already holding 90 gets a 30-byte write; 120 > 100,
        // so it is resized to exactly 120.
        if (_bytesWritten > _reservation.getReservationSize())
            ReservationAgent.current().resizeReservation(_reservation, _bytesWritten);
    }
}
