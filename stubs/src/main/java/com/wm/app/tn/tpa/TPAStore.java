/* Small stand-in for the trading-networks API, written for this module: the TPAs of the TN data file,
   kept in memory (data updates stay for the run); a TPA's data is updated only under its lock. */
package com.wm.app.tn.tpa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.wm.app.tn.util.TNData;
import com.wm.data.IData;

public class TPAStore
{
	private static TPAStore current;
	private final List<TPA> tpas = new ArrayList<TPA>();
	private final List<TPA> locked = new ArrayList<TPA>();

	public static synchronized TPAStore current()
	{
		if (current == null)
		{
			current = new TPAStore();
			for (Map.Entry<String, Map<String, String>> e : TNData.get("tpa").entrySet())
			{
				Map<String, String> m = e.getValue();
				TPA t = new TPA();
				t.setTPAID(e.getKey());
				t.setSenderID(m.get("sender"));
				t.setReceiverID(m.get("receiver"));
				t.setAgreementID(m.getOrDefault("agreement", "EDITPA"));
				t.setStatus(m.getOrDefault("status", "agreed"));
				t.setTPAData(TNData.toIData(m, "data."));
				current.tpas.add(t);
			}
		}
		return current;
	}

	/** forgets the TPAs: the next current() reads the TN data file again */
	public static synchronized void reset()
	{
		current = null;
	}

	/** the TPA of the sender, receiver and agreement, or null */
	public synchronized TPA getTPA(String senderId, String receiverId, String agreementId) throws TPAStoreException
	{
		for (TPA t : tpas)
			if (t.getSenderID().equals(senderId) && t.getReceiverID().equals(receiverId) && t.getAgreementID().equals(agreementId))
				return t;
		return null;
	}

	public synchronized TPALock getTPALock(String senderId, String receiverId, String agreementId) throws TPAStoreException, TPAException
	{
		TPA t = getTPA(senderId, receiverId, agreementId);
		if (t == null)
			return null;
		if (locked.contains(t))
			throw new TPAException("TPA " + t.getTPAID() + " is locked", null);
		locked.add(t);
		return new TPALock(t);
	}

	public TPA getTPA(TPALock lock) throws TPAStoreException
	{
		return lock.tpa;
	}

	public synchronized void updateTPAData(TPALock lock, IData data) throws TPAStoreException, TPAException
	{
		if (!locked.contains(lock.tpa))
			throw new TPAException("TPA " + lock.tpa.getTPAID() + " is not locked", null);
		lock.tpa.setTPAData(data);
	}

	public synchronized void releaseTPALock(TPALock lock) throws TPAStoreException
	{
		locked.remove(lock.tpa);
	}
}
