/*
 * Reads and writes the EDITracking table, where each row is a document with its sender, receiver,
 * envelope, group and transaction ids and an integer FA status. Every public method takes its own
 * Datastore connection, runs one prepared statement and, in finally, closes the result set and
 * statement and releases the connection. Callers reach the methods through the shared instance
 * from getInstance.
 */
package wm.b2b.editn.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLWrappers;

/**
 * The FA reconciliation tracking table (EDITracking): one row per document awaiting (or given) a
 * functional acknowledgement, with its envelope, group and transaction ids and its FA status.
 */
public class FADBops
{
	static FADBops	_instance;

	/**
	 * The order must match the id arguments of queryDocIds, which pairs each value with the column
	 * at the same position.
	 */
	protected static final String[] KEY_COLS = {"SenderID", "ReceiverID", "EnvelopeID", "GroupID", "TransSetID",
			"GroupType", "GroupVersion"};

	protected static final String INSERT_SQL =
			"INSERT INTO EDITracking (DocID, SenderID, ReceiverID, EnvelopeID, GroupID, TransSetID, GroupType,\n" +
			"  GroupVersion, FAStatus, DocTimestamp) VALUES (?,?,?,?,?,?,?,?,?,?)";

	protected static final String EXISTS_SQL = "SELECT 1 FROM EDITracking WHERE DocID = ?";

	protected static final String RECONCILE_SQL = "UPDATE EDITracking SET FAStatus = ? WHERE DocID = ?";

	protected FADBops()
	{
	}

	/**
	 * The instance is created on first use. The method is synchronized so that concurrent first
	 * calls all get the same object.
	 */
	public synchronized static FADBops getInstance()
	{
		if (_instance == null)
			_instance = new FADBops();
		return _instance;
	}

	/**
	 * The tracked documents with these ids, oldest first. A null id matches any value when
	 * nullMatchesAny is set, else only a missing one.
	 */
	public DocQueryResults[] queryDocIds(String senderId, String receiverId, String envelopeId, String groupId,
		String transSetId, String groupType, String groupVersion, boolean nullMatchesAny) throws SQLException
	{
		String[] vals = {senderId, receiverId, envelopeId, groupId, transSetId, groupType, groupVersion};
		// With "1 = 1" in place, every condition can begin with " AND ", so the first one needs no
		// special case.
		StringBuilder sql = new StringBuilder("SELECT DocID, FAStatus FROM EDITracking WHERE 1 = 1");
		// Example: with senderId "S1" and every other id null, nullMatchesAny false gives
		// "SenderID = ?" plus six "IS NULL" conditions, while true gives only "SenderID = ?".
		for (int i = 0; i < vals.length; i++)
			if (vals[i] != null)
				sql.append(" AND ").append(KEY_COLS[i]).append(" = ?");
			else if (!nullMatchesAny)
				sql.append(" AND ").append(KEY_COLS[i]).append(" IS NULL");
		sql.append(" ORDER BY DocTimestamp");
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = conn.prepareStatement(sql.toString());
			// Values are bound in the order their conditions were appended, and null ids are
			// skipped because IS NULL conditions take no parameter.
			int n = 1;
			for (String v : vals)
				if (v != null)
					stmt.setString(n++, v);
			rs = stmt.executeQuery();
			List<DocQueryResults> list = new ArrayList<DocQueryResults>();
			while (rs.next())
				list.add(new DocQueryResults(rs.getString(1), rs.getInt(2)));
			// When no row matches, the result is an empty array rather than null.
			return list.toArray(new DocQueryResults[0]);
		}
		finally
		{
			SQLWrappers.close(rs);
			SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	public boolean docIDexists(String docId) throws SQLException
	{
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = conn.prepareStatement(EXISTS_SQL);
			stmt.setString(1, docId);
			rs = stmt.executeQuery();
			return rs.next();
		}
		finally
		{
			SQLWrappers.close(rs);
			SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	public void insertDoc(String docId, String docTypeId, String senderId, String receiverId, String envelopeId,
		String groupId, String transSetId, String groupType, String groupVersion, int faStatus, Date timestamp)
		throws SQLException
	{
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		try
		{
			stmt = conn.prepareStatement(INSERT_SQL);
			// The positions match the first eight columns of INSERT_SQL. FAStatus and DocTimestamp
			// fill positions 9 and 10.
			String[] vals = {docId, senderId, receiverId, envelopeId, groupId, transSetId, groupType, groupVersion};
			for (int i = 0; i < vals.length; i++)
				SQLWrappers.setString(stmt, i + 1, vals[i]);
			stmt.setInt(9, faStatus);
			stmt.setTimestamp(10, new Timestamp(timestamp.getTime()));
			stmt.executeUpdate();
		}
		finally
		{
			SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Sets a tracked document's FA status.
	 */
	public void reconcile(String docId, Date faTime, int faStatus, String faDocId) throws SQLException
	{
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		try
		{
			// Every row with this DocID is updated. An unknown DocID updates no rows and raises no
			// error.
			stmt = conn.prepareStatement(RECONCILE_SQL);
			stmt.setInt(1, faStatus);
			stmt.setString(2, docId);
			stmt.executeUpdate();
		}
		finally
		{
			SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
		}
	}
}
