package wm.b2b.editn.db;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.QueryResult;
import com.wm.app.tn.db.SQLWrappers;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import wm.b2b.editn.EDIDocTypeCommon;

/**
 * The inbound control-number sequences (table EDIControlNumber). Per sender, receiver, standard,
 * production mode, version and document type ("ENVELOPE" or the group type) it keeps the next expected
 * control number with its cap, minimum, increment and window. A number received within the window
 * below the expected one is a duplicate; any other unexpected number is out of sequence.
 */
public class CntrlNumDBOps
{
	static CntrlNumDBOps	_instance;

	protected static final String KEY_WHERE =
			"WHERE SenderID = ? AND SenderQual = ? AND ReceiverID = ? AND ReceiverQual = ? AND Standard = ? AND\n" +
			"  ProductionMode = ? AND Version = ? AND DocType = ?";

	protected static final String GET_SQL =
			"SELECT ControlNumber, Cap, MinNumber, IncrementBy, WindowSize FROM EDIControlNumber\n" + KEY_WHERE;

	protected static final String UPDATE_SQL =
			"UPDATE EDIControlNumber SET ControlNumber = ?\n" + KEY_WHERE;

	protected static final String INSERT_SQL =
			"INSERT INTO EDIControlNumber (SenderID, SenderQual, ReceiverID, ReceiverQual, Standard, ProductionMode,\n" +
			"  Version, DocType, ControlNumber, Cap, MinNumber, IncrementBy, WindowSize) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

	protected static final String QUERY_BASE =
			"SELECT SenderID, SenderQual, ReceiverID, ReceiverQual, Standard, ProductionMode, Version, DocType,\n" +
			"  ControlNumber, Cap, MinNumber, IncrementBy, WindowSize FROM EDIControlNumber\n";

	public static final String[] QUERY_NAMES = {"senderID", "senderQual", "receiverID", "receiverQual", "standard",
			"productionMode", "version", "type", "controlNumber", "cap", "minimum", "increment", "window"};

	protected CntrlNumDBOps()
	{
	}

	public synchronized static CntrlNumDBOps getInstance()
	{
		if (_instance == null)
			_instance = new CntrlNumDBOps();
		return _instance;
	}

	/**
	 * The highest control number of a standard: 9 digits for X12, 5 for VDA, else 14.
	 */
	public static BigDecimal getCap(String standard)
	{
		if ("X12".equals(standard) || "UCS".equals(standard) || "VICS".equals(standard))
			return new BigDecimal("999999999");
		if ("VDA".equals(standard))
			return new BigDecimal("99999");
		return DBConst.DEFAULT_CONTROL_NUMBER_CAP;
	}

	public void validateControlNumber(String sid, String sq, String rid, String rq, String standard, int prodMode,
		String version, String type, boolean createIfNotFound, boolean updateOnDuplicate, boolean updateOnOutOfSequence,
		BigDecimal cnum) throws SQLException, ItemNotFoundException
	{
		validateControlNumber(sid, sq, rid, rq, standard, prodMode, version, type, createIfNotFound, updateOnDuplicate,
			updateOnOutOfSequence, cnum, getCap(standard), "VDA".equals(standard) ? DBConst.BIG_DECIMAL_ZERO :
			DBConst.DEFAULT_CONTROL_NUMBER_MIN, DBConst.DEFAULT_CONTROL_NUMBER_INCREMENT, DBConst.DEFAULT_CONTROL_NUMBER_WINDOW);
	}

	/**
	 * Checks cnum against the next expected number and stores the number that follows it. A missing
	 * sequence is created with these cap, minimum, increment and window when asked, else it is
	 * ItemNotFound. A duplicate changes nothing; an out-of-sequence number is taken when asked to.
	 */
	public void validateControlNumber(String sid, String sq, String rid, String rq, String standard, int prodMode,
		String version, String type, boolean createIfNotFound, boolean updateOnDuplicate, boolean updateOnOutOfSequence,
		BigDecimal cnum, BigDecimal cap, BigDecimal min, int increment, int window) throws SQLException, ItemNotFoundException
	{
		String[] key = key(sid, sq, rid, rq, standard, version, type);
		Connection conn = Datastore.getConnection();
		try
		{
			Sequence s = getOrInsert(conn, key, prodMode, createIfNotFound, new Sequence(cnum, cap, min, increment, window), cnum, true);
			if (s == null)
				return;
			if (cnum.compareTo(s._expected) == 0)
			{
				update(conn, key, prodMode, s.next(cnum));
				return;
			}
			if (s.isDuplicate(cnum, s._expected))
				throw new DuplicateControlNumberException(cnum, s._expected);
			if (!updateOnOutOfSequence)
				throw new OutOfSequenceControlNumberException(cnum, s._expected);
			update(conn, key, prodMode, s.next(cnum));
			throw new OutOfSequenceControlNumberException(cnum, s._expected, s.next(cnum));
		}
		finally
		{
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * VDA: a transmission carries the previous transmission's number (oldCN) and its own (cnum). The
	 * stored number must be oldCN; it becomes cnum.
	 */
	public void validateControlNumber(String sid, String sq, String rid, String rq, String standard, int prodMode,
		String version, String type, boolean createIfNotFound, boolean updateOnDuplicate, boolean updateOnOutOfSequence,
		BigDecimal oldCN, BigDecimal cnum) throws SQLException, ItemNotFoundException
	{
		String[] key = key(sid, sq, rid, rq, standard, version, type);
		Connection conn = Datastore.getConnection();
		try
		{
			Sequence s = getOrInsert(conn, key, prodMode, createIfNotFound, new Sequence(cnum, getCap(standard),
				DBConst.BIG_DECIMAL_ZERO, DBConst.DEFAULT_CONTROL_NUMBER_INCREMENT, DBConst.DEFAULT_CONTROL_NUMBER_WINDOW), cnum, false);
			if (s == null)
				return;
			if (oldCN.compareTo(s._expected) == 0)
			{
				update(conn, key, prodMode, cnum);
				return;
			}
			if (cnum.compareTo(s._expected) == 0 || s.isDuplicate(cnum, s._expected))
				throw new DuplicateControlNumberException(oldCN, s._expected);
			if (!updateOnOutOfSequence)
				throw new OutOfSequenceControlNumberException(oldCN, s._expected);
			update(conn, key, prodMode, cnum);
			throw new OutOfSequenceControlNumberException(oldCN, s._expected, cnum);
		}
		finally
		{
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Resets a sequence after the document with number cnum was processed: the number after it is
	 * expected next.
	 */
	public void setControlNumber(String sid, String sq, String rid, String rq, String standard, int prodMode,
		String version, String type, BigDecimal cnum, boolean createIfNotFound) throws SQLException, ItemNotFoundException
	{
		String[] key = key(sid, sq, rid, rq, standard, version, type);
		Connection conn = Datastore.getConnection();
		try
		{
			Sequence s = getOrInsert(conn, key, prodMode, createIfNotFound, new Sequence(cnum, getCap(standard), "VDA".equals(standard) ?
				DBConst.BIG_DECIMAL_ZERO : DBConst.DEFAULT_CONTROL_NUMBER_MIN, DBConst.DEFAULT_CONTROL_NUMBER_INCREMENT,
				DBConst.DEFAULT_CONTROL_NUMBER_WINDOW), cnum, true);
			if (s != null)
				update(conn, key, prodMode, s.next(cnum));
		}
		finally
		{
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * Sets the next expected number (and, for a new sequence, its cap, minimum, increment and window).
	 */
	public void setControlNumber(String sid, String sq, String rid, String rq, String standard, int prodMode,
		String version, String type, BigDecimal next, BigDecimal cap, BigDecimal min, int increment, int window,
		boolean createIfNotFound) throws SQLException, ItemNotFoundException
	{
		String[] key = key(sid, sq, rid, rq, standard, version, type);
		Connection conn = Datastore.getConnection();
		try
		{
			if (getOrInsert(conn, key, prodMode, createIfNotFound, new Sequence(next, cap, min, increment, window), next, false) != null)
				update(conn, key, prodMode, next);
		}
		finally
		{
			Datastore.releaseConnection(conn);
		}
	}

	/**
	 * The sequences of a sender/receiver pair (null values: any), the envelope ones and/or the group
	 * ones, for the given production modes: {results: IData[]} (keys QUERY_NAMES) or, paged, the page.
	 */
	public IData queryControlNumberInfo(String sid, String sq, String rid, String rq, String standard, String version,
		String type, boolean includeGroups, boolean includeEnvelopes, int[] prodModes, int[] sortOrder, boolean ascending,
		boolean page, int pageSize) throws SQLException, IOException, ServiceException
	{
		StringBuilder sql = new StringBuilder(QUERY_BASE);
		String[] cols = {"SenderID", "SenderQual", "ReceiverID", "ReceiverQual", "Standard", "Version", "DocType"};
		String[] vals = {sid, sq, rid, rq, standard, version, type};
		boolean started = false;
		java.util.List<Object> params = new java.util.ArrayList<Object>();
		for (int i = 0; i < cols.length; i++)
			if (vals[i] != null)
			{
				started = DBUtil.addStringWhereClauseProtected(sql, started, cols[i]);
				params.add(vals[i]);
			}
		if (!includeGroups || !includeEnvelopes)
		{
			started = DBUtil.addWhereAndProtected(sql, started);
			sql.append(includeGroups ? "DocType <> 'ENVELOPE'" : includeEnvelopes ? "DocType = 'ENVELOPE'" : "1 = 0");
		}
		for (int i = 0; prodModes != null && i < prodModes.length; i++)
		{
			if (i == 0)
				started = DBUtil.addWhereAndProtected(sql, started);
			sql.append(i > 0 ? " OR " : "(").append("ProductionMode = ?");
			params.add(Integer.valueOf(prodModes[i]));
			if (i == prodModes.length - 1)
				sql.append(")");
		}
		sql.append("\n");
		DBUtil.addOrderByProtected(sql, DBConst.LOOKUP_ORDER_BY, sortOrder);
		Connection conn = Datastore.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = conn.prepareStatement(sql.toString());
			for (int i = 0; i < params.size(); i++)
				stmt.setObject(i + 1, params.get(i));
			if (page)
				return QueryResult.RunQuery(stmt, QUERY_NAMES, pageSize, 0, 0, -1, null, false);
			rs = stmt.executeQuery();
			return IDataFactory.create(new Object[][] {{"results", DBUtil.getIDataFromResultSet(rs, QUERY_NAMES)}});
		}
		finally
		{
			SQLWrappers.close(rs);
			SQLWrappers.close(stmt);
			Datastore.releaseConnection(conn);
		}
	}

	static String[] key(String sid, String sq, String rid, String rq, String standard, String version, String type)
	{
		return new String[] {DBUtil.makeNotNull(DBUtil.cleanID(sid)), DBUtil.makeNotNull(DBUtil.cleanID(sq)),
			DBUtil.makeNotNull(DBUtil.cleanID(rid)), DBUtil.makeNotNull(DBUtil.cleanID(rq)), DBUtil.makeNotNull(standard),
			DBUtil.makeNotNull(version), DBUtil.makeNotNull(type)};
	}

	static int setKey(PreparedStatement stmt, int start, String[] key, int prodMode) throws SQLException
	{
		for (int i = 0; i < 5; i++)
			stmt.setString(start + i, key[i]);
		stmt.setInt(start + 5, prodMode);
		stmt.setString(start + 6, key[5]);
		stmt.setString(start + 7, key[6]);
		return start + 8;
	}

	/**
	 * The stored sequence, cnum checked against it; or, when there is none and createIfNotFound, null
	 * once cnum is checked against the new sequence and it is stored expecting cnum (or the number
	 * after it when afterCnum).
	 */
	private Sequence getOrInsert(Connection conn, String[] key, int prodMode, boolean createIfNotFound, Sequence created,
		BigDecimal cnum, boolean afterCnum) throws SQLException, ItemNotFoundException
	{
		Sequence s = get(conn, key, prodMode);
		if (s == null && !createIfNotFound)
			throw new ItemNotFoundException();
		(s == null ? created : s).check(cnum);
		if (s == null)
			insert(conn, key, prodMode, afterCnum ? created.next(cnum) : cnum, created);
		return s;
	}

	Sequence get(Connection conn, String[] key, int prodMode) throws SQLException
	{
		PreparedStatement stmt = conn.prepareStatement(GET_SQL);
		ResultSet rs = null;
		try
		{
			setKey(stmt, 1, key, prodMode);
			rs = stmt.executeQuery();
			return rs.next() ? new Sequence(rs.getBigDecimal(1), rs.getBigDecimal(2), rs.getBigDecimal(3), rs.getInt(4),
				rs.getInt(5)) : null;
		}
		finally
		{
			SQLWrappers.close(rs);
			SQLWrappers.close(stmt);
		}
	}

	void update(Connection conn, String[] key, int prodMode, BigDecimal next) throws SQLException
	{
		PreparedStatement stmt = conn.prepareStatement(UPDATE_SQL);
		try
		{
			stmt.setBigDecimal(1, next);
			setKey(stmt, 2, key, prodMode);
			stmt.executeUpdate();
		}
		finally
		{
			SQLWrappers.close(stmt);
		}
	}

	void insert(Connection conn, String[] key, int prodMode, BigDecimal next, Sequence s) throws SQLException
	{
		PreparedStatement stmt = conn.prepareStatement(INSERT_SQL);
		try
		{
			int i = setKey(stmt, 1, key, prodMode);
			stmt.setBigDecimal(i, next);
			stmt.setBigDecimal(i + 1, s._cap);
			stmt.setBigDecimal(i + 2, s._min);
			stmt.setInt(i + 3, s._increment);
			stmt.setInt(i + 4, s._window);
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			if (e.getMessage() != null && e.getMessage().toUpperCase().indexOf("PK_EDICONTROLNUMBER") >= 0)
				throw new PrimaryKeyViolationException(EDIDocTypeCommon.formatMessage("4001"));
			throw e;
		}
		finally
		{
			SQLWrappers.close(stmt);
		}
	}

	/**
	 * One sequence's settings and its next expected number.
	 */
	static class Sequence
	{
		BigDecimal	_expected;
		BigDecimal	_cap;
		BigDecimal	_min;
		int			_increment;
		int			_window;

		Sequence(BigDecimal expected, BigDecimal cap, BigDecimal min, int increment, int window)
		{
			_expected = expected;
			_cap = cap;
			_min = min;
			_increment = increment;
			_window = window;
		}

		void check(BigDecimal cnum) throws InvalidControlNumberException
		{
			if (cnum.signum() < 0)
				throw new InvalidControlNumberException(EDIDocTypeCommon.formatMessage("251"), cnum);
			if (cnum.compareTo(_cap) > 0)
				throw new InvalidControlNumberException(EDIDocTypeCommon.formatMessage("249", cnum.toString(), _cap.toString()), cnum);
			if (cnum.compareTo(_min) < 0)
				throw new InvalidControlNumberException(EDIDocTypeCommon.formatMessage("250", cnum.toString(), _min.toString()), cnum);
		}

		/** the number after cnum: past the cap it wraps to the minimum */
		BigDecimal next(BigDecimal cnum)
		{
			BigDecimal n = cnum.add(BigDecimal.valueOf(_increment));
			return n.compareTo(_cap) > 0 ? _min : n;
		}

		/** whether cnum is one of the window numbers received before the expected one (across a wrap) */
		boolean isDuplicate(BigDecimal cnum, BigDecimal expected)
		{
			BigDecimal distance = expected.subtract(cnum);
			if (distance.signum() <= 0)
				distance = distance.add(_cap.subtract(_min).add(BigDecimal.ONE));
			return distance.signum() > 0 && distance.compareTo(BigDecimal.valueOf((long)_window * _increment)) <= 0;
		}
	}
}
