package wm.b2b.editn;

import java.io.Serializable;

/**
 * The data of one transaction (ST/UNH) of a TransactionInfoSet: its ids from the envelope and group,
 * and the place of its bytes in the set's data (start, length).
 */
public class TransactionInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String SenderID;
	public String ReceiverID;
	public String EnvelopeID;
	public String GroupID;
	public String date;
	public String time;
	public String type;
	public String version;
	public String DocumentID;
	public String standard;
	public String ReverseRouteSID;
	public String ReverseRouteRID;
	public String SenderInternalIdentification;
	public String SenderInternalSubIdentification;
	public String ReceiverInternalIdentification;
	public String ReceiverInternalSubIdentification;
	public String FGControlNumber;
	public String FGAckStatus;
	public String FGGroupType;
	public long start;
	public long length;
}
