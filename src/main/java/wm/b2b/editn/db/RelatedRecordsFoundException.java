package wm.b2b.editn.db;

import com.wm.data.IData;

/**
 * A delete refused because rows of other tables depend on the item.
 */
public class RelatedRecordsFoundException extends Exception
{
	private static final long serialVersionUID = 1L;

	IData[]		_envInfo;
	IData[]		_gsPairs;
	IData[]		_cntrlNums;

	public RelatedRecordsFoundException(IData[] envInfo, IData[] gsPairs, IData[] cntrlNums)
	{
		super("Related records found");
		_envInfo = envInfo;
		_gsPairs = gsPairs;
		_cntrlNums = cntrlNums;
	}

	public IData[] getEnvelopeInfo()
	{
		return _envInfo;
	}

	public IData[] getGSPairs()
	{
		return _gsPairs;
	}

	public IData[] getControlNumbers()
	{
		return _cntrlNums;
	}
}
