/*
 * Holds a sender id and a receiver id, each with its qualifier, set once by the constructor and
 * handed back unchanged by the getters; nothing here checks, trims or compares them.
 */
package wm.b2b.editn.db;

/**
 * A sender/receiver pair: ids and their qualifiers.
 */
public class IdPair
{
	String		_senderId;
	String		_senderQual;
	String		_receiverId;
	String		_receiverQual;

	public IdPair(String senderId, String senderQual, String receiverId, String receiverQual)
	{
		_senderId = senderId;
		_senderQual = senderQual;
		_receiverId = receiverId;
		_receiverQual = receiverQual;
	}

	public String getSenderId()
	{
		return _senderId;
	}

	public String getSenderQual()
	{
		return _senderQual;
	}

	public String getReceiverId()
	{
		return _receiverId;
	}

	public String getReceiverQual()
	{
		return _receiverQual;
	}
}
