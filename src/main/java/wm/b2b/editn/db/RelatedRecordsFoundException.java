package wm.b2b.editn.db;

import com.wm.data.IData;

/**
 * A delete refused because rows of other tables depend on the item.
 */
public class RelatedRecordsFoundException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RelatedRecordsFoundException(IData[] envInfo, IData[] gsPairs, IData[] cntrlNums)
	{
		super("Related records found");
	}
}
