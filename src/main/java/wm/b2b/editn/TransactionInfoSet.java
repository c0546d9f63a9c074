package wm.b2b.editn;

import com.wm.app.tn.util.Config;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The transactions of one group or interchange: their bytes, appended one after the other, and a
 * TransactionInfo for each telling where its bytes are. The bytes stay in memory until they pass the
 * large document threshold, then move to a tspace reservation; a transaction's data is read back as
 * a byte[] or, for a large set, as a reservation of its own.
 */
public class TransactionInfoSet
{
	private long _threshold = Config.getLargeDocThreshold();
	private ByteArrayOutputStream _memory = new ByteArrayOutputStream();
	private Reservation _reservation;
	private OutputStream _out;
	private long _size;
	private List<TransactionInfo> _infos = new ArrayList<TransactionInfo>();
	private int _next;
	private InputStream _in;
	private long _inPos;

	public long getDataSize()
	{
		return _size;
	}

	public void appendData(byte[] data) throws IOException, ReservationException
	{
		if (_reservation == null && _threshold >= 0 && _size + data.length > _threshold)
		{
			ReservationAgent agent = ReservationAgent.current();
			_reservation = agent.createReservation(_size + data.length);
			_out = _reservation.getOutputStream();
			_memory.writeTo(_out);
			_memory = null;
		}
		if (_reservation != null)
		{
			_out.write(data);
			if (_size + data.length > _reservation.getReservationSize())
				ReservationAgent.current().resizeReservation(_reservation, _size + data.length);
		}
		else
			_memory.write(data);
		_size += data.length;
	}

	public void appendInfo(TransactionInfo info)
	{
		_infos.add(info);
	}

	public void closeOutputStream()
	{
		try {
			if (_out != null)
				_out.close();
		} catch (IOException e) {
			// nothing more is written
		}
	}

	public int getInfoSize()
	{
		return _infos.size();
	}

	public void restartNextTransactionInfo()
	{
		_next = 0;
	}

	public TransactionInfo getNextTransactionInfo()
	{
		return _infos.get(_next++);
	}

	/** the transaction's bytes: a byte[], or a Reservation when the set is in tspace */
	public Object getNextTransactionData(TransactionInfo info) throws IOException, ReservationException
	{
		if (_reservation == null)
		{
			byte[] data = new byte[(int) info.length];
			System.arraycopy(_memory.toByteArray(), (int) info.start, data, 0, data.length);
			return data;
		}
		if (_in == null || _inPos > info.start)
		{
			closeInputStream();
			_in = _reservation.getInputStream();
			_inPos = 0;
		}
		while (_inPos < info.start)
			_inPos += _in.skip(info.start - _inPos);
		ReservationAgent agent = ReservationAgent.current();
		Reservation retval = agent.createReservation(info.length);
		OutputStream out = retval.getOutputStream();
		byte[] buf = new byte[4096];
		for (long left = info.length; left > 0; )
		{
			int read = _in.read(buf, 0, (int) Math.min(buf.length, left));
			if (read < 0)
				throw new IOException("Transaction data ends early");
			out.write(buf, 0, read);
			left -= read;
			_inPos += read;
		}
		out.close();
		return retval;
	}

	public void closeInputStream()
	{
		try {
			if (_in != null)
				_in.close();
		} catch (IOException e) {
			// nothing more is read
		}
		_in = null;
	}
}
