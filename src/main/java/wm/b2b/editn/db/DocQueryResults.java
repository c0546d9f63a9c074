/*
 * Pairs a tracked document's id with its integer FA status code, both given to the constructor.
 */
package wm.b2b.editn.db;

/**
 * One tracked document found by FADBops.queryDocIds.
 */
public class DocQueryResults
{
	String		_docId;
	int			_faStatus;

	public DocQueryResults(String docId, int faStatus)
	{
		_docId = docId;
		_faStatus = faStatus;
	}

	public String getDocId()
	{
		return _docId;
	}

	public int getFaStatus()
	{
		return _faStatus;
	}
}
