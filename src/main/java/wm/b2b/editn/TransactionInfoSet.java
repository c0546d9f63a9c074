package wm.b2b.editn;

import com.wm.edi.base.standard.framework.util.LargeOutputStream;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;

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
	private LargeOutputStream _data = new LargeOutputStream();
	private List<TransactionInfo> _infos = new ArrayList<TransactionInfo>();
	private int _next;
	private InputStream _in;
	private long _inPos;

	public long getDataSize()
	{
		return _data.getBytesWritten();
	}

	public void appendData(byte[] data) throws IOException
	{
		_data.write(data);
	}

	public void appendInfo(TransactionInfo info)
	{
		_infos.add(info);
	}

	public void closeOutputStream()
	{
		try {
			_data.close();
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
		if (_data.getReservation() == null)
		{
			InputStream in = _data.getInputStream();
			in.skip(info.start);
			return in.readNBytes((int) info.length);
		}
		if (_in == null || _inPos > info.start)
		{
			closeInputStream();
			_in = _data.getInputStream();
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
