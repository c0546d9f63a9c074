package wm.b2b.editn.db;

/**
 * The FA (functional acknowledgement) status codes of the tracking table.
 */
public class FADBConst
{
	public static final int NONE = 100;
	public static final int DISABLED = 110;
	public static final int DUPLICATE = 120;
	public static final int UNMATCHED_FA = 130;
	public static final int DUP_FA = 140;
	public static final int ACCEPTED = 150;
	public static final int ACCEPTED_WITH_ERRORS = 160;
	public static final int PARTIALLY_ACCEPTED = 170;
	public static final int REJECTED = 180;
	public static final int FA_ERROR = 190;
	public static final int INTERCHANGE_RECEIVED = 200;

	public static String getStatusName(int faStatus)
	{
		switch (faStatus)
		{
			case NONE:					return "Not Acknowledged";
			case DISABLED:				return "Disabled";
			case DUPLICATE:				return "Duplicate";
			case UNMATCHED_FA:			return "Unmatched";
			case DUP_FA:				return "DUP_FA";
			case ACCEPTED:				return "Accepted";
			case ACCEPTED_WITH_ERRORS:	return "Accepted w/Errors";
			case PARTIALLY_ACCEPTED:	return "Accepted - Partial";
			case REJECTED:				return "Rejected";
			case FA_ERROR:				return "FA Error";
			case INTERCHANGE_RECEIVED:	return "Interchange Received";
			default:					return String.valueOf(faStatus);
		}
	}
}
