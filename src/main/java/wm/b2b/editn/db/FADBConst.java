package wm.b2b.editn.db;

import wm.b2b.editn.EDIDocTypeCommon;

/**
 * The FA (functional acknowledgement) status codes of the tracking table that are not acknowledgment
 * statuses (those EDIDocTypeCommon.getFAAckStatusString names).
 */
public class FADBConst
{
	public static final int NONE = 100;
	public static final int DISABLED = 110;
	public static final int DUPLICATE = 120;
	public static final int UNMATCHED_FA = 130;
	public static final int DUP_FA = 140;

	public static String getStatusName(int faStatus)
	{
		switch (faStatus)
		{
			case NONE:					return EDIDocTypeCommon.FA_STATUS_NOTACKED;
			case DISABLED:				return EDIDocTypeCommon.FA_STATUS_DISABLED;
			case DUPLICATE:				return EDIDocTypeCommon.FA_STATUS_DUPLICATE;
			case UNMATCHED_FA:			return EDIDocTypeCommon.FA_STATUS_UNMATCHED;
			case DUP_FA:				return EDIDocTypeCommon.FA_STATUS_DUPFA;
			default:					return EDIDocTypeCommon.getFAAckStatusString(faStatus);
		}
	}
}
