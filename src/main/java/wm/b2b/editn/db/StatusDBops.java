/*
 * Keeps one row per rejected document in EDIRejectedDoc, keyed by the document's internal id, with
 * the status it was rejected with and a Y/N lock flag. rejectDoc writes the row unlocked. lock
 * reads the status and then flips the flag from N to Y, and fails if the row is missing or already
 * locked. unlock flips the flag back, and removeRejectedDoc deletes the row. Each public method
 * takes its own connection from Datastore and releases it in finally, while setLock runs on the
 * connection it is given.
 */
package wm.b2b.editn.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.app.tn.doc.BizDocEnvelope;

import wm.b2b.editn.EDIDocTypeCommon;

/**
 * The EDI status entries of rejected documents kept for reprocessing (table EDIRejectedDoc): the
 * status they were rejected with (120 duplicate, 210 out of sequence, 180 FA rejected) and a lock held
 * while one is reprocessed.
 */
public class StatusDBops
{
	/**
	 * Created lazily by getInstance, which is synchronized so that concurrent first calls share
	 * one instance.
	 */
	static StatusDBops	_instance;

	/**
	 * Keyed on DocID, so rejecting the same document again overwrites its status instead of
	 * failing, and sets Locked back to 'N' each time.
	 */
	protected static final String INSERT_SQL =
			"MERGE INTO EDIRejectedDoc (DocID, Status, Locked) KEY (DocID) VALUES (?, ?, 'N')";

	protected static final String GET_SQL = "SELECT Status, Locked FROM EDIRejectedDoc WHERE DocID = ?";

	/**
	 * Compare-and-set: the row changes only while Locked still holds the expected value, so the
	 * returned count is 0 when the row is absent or already in the target state.
	 */
	protected static final String LOCK_SQL = "UPDATE EDIRejectedDoc SET Locked = ? WHERE DocID = ? AND Locked = ?";

	protected static final String DELETE_SQL = "DELETE FROM EDIRejectedDoc WHERE DocID = ?";

	protected StatusDBops()
	{
	}

	public synchronized static StatusDBops getInstance()
	{
		if (_instance == null)
			_instance = new StatusDBops();
		return _instance;
	}

	public void rejectDoc(BizDocEnvelope env, int status) throws SQLException
	{
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		try
		{
			stmt = conn.prepareStatement(INSERT_SQL);
			stmt.setString(1, env.getInternalId());
			stmt.setInt(2, status);
			stmt.executeUpdate();
		}
		finally
		{
			SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Locks the entry of a document for reprocessing and gives the status it was rejected with.
	 */
	public int lock(String docId) throws SQLException
	{
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = conn.prepareStatement(GET_SQL);
			stmt.setString(1, docId);
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException(EDIDocTypeCommon.formatMessage("4020", docId));
			int status = rs.getInt(1);
			// A second lock of an entry that is already locked changes 0 rows and throws message
			// 4022 instead of returning the status.
			if (setLock(conn, docId, "N", "Y") == 0)
				throw new SQLException(EDIDocTypeCommon.formatMessage("4022", docId));
			return status;
		}
		finally
		{
			SQLWrappers.close(rs);
			SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	public void unlock(String docId) throws SQLException
	{
		Connection conn = Datastore.getConnection();
		try
		{
			// The row count is ignored here, so unlocking an entry that is absent or not locked
			// does nothing and throws nothing.
			setLock(conn, docId, "Y", "N");
		}
		finally
		{
			Datastore.releaseConnection(conn);
		}
	}

	public void removeRejectedDoc(String docId) throws SQLException
	{
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		try
		{
			stmt = conn.prepareStatement(DELETE_SQL);
			stmt.setString(1, docId);
			stmt.executeUpdate();
		}
		finally
		{
			SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Leaves the connection open for its caller; returns the number of rows changed, 0 or 1 for
	 * one DocID.
	 */
	int setLock(Connection conn, String docId, String from, String to) throws SQLException
	{
		PreparedStatement stmt = conn.prepareStatement(LOCK_SQL);
		try
		{
			stmt.setString(1, to);
			stmt.setString(2, docId);
			stmt.setString(3, from);
			return stmt.executeUpdate();
		}
		finally
		{
			SQLWrappers.close(stmt);
		}
	}
}
