package com.wm.edi.base.standard.framework.util;

import com.wm.app.tn.util.Config;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An output stream that keeps its data in memory until it passes the large document threshold,
 * then moves it to a tspace reservation. Read it back with getInputStream() after close().
 */
public class LargeOutputStream extends CountingOutputStream
{
    protected long _threshold;
    protected ByteArrayOutputStream _memory;
    protected Reservation _reservation;

    /** the threshold is TN's large document threshold, -1 for no limit */
    public LargeOutputStream()
    {
        super(new ByteArrayOutputStream());
        _memory = (ByteArrayOutputStream) out;
        _threshold = Config.getLargeDocThreshold();
    }

    public void write(int b) throws IOException
    {
        spill(1);
        super.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        spill(len);
        super.write(b, off, len);
    }

    private void spill(int len) throws IOException
    {
        if (_reservation == null && _threshold >= 0 && _bytesWritten + len > _threshold)
        {
            try {
                _reservation = ReservationAgent.current().createReservation(_bytesWritten + len);
            } catch (ReservationException e) {
                throw new IOException(e.getMessage());
            }
            out = new ReservationOutStream(_reservation);
            _memory.writeTo(out);
            _memory = null;
        }
    }

    /** the reservation holding the data, null while it is in memory */
    public Reservation getReservation()
    {
        return _reservation;
    }

    public InputStream getInputStream() throws IOException
    {
        if (_reservation != null)
            return _reservation.getInputStream();
        return new ByteArrayInputStream(_memory.toByteArray());
    }
}
