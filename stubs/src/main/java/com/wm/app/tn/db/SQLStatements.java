/* Small stand-in for the trading-networks API, written for this module: TN's named SQL statements. */
package com.wm.app.tn.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class SQLStatements
{
	private static final Map<String, String> SQL = new HashMap<String, String>();
	static {
		SQL.put("delivery.jobid.select.docid", "SELECT JobID FROM DeliveryJob WHERE DocID = ?");
	}

	public static PreparedStatement prepareStatement(Connection conn, String key) throws SQLException
	{
		String sql = SQL.get(key);
		if (sql == null)
			throw new SQLException("No SQL statement " + key);
		return conn.prepareStatement(sql);
	}

	public static void releaseStatement(PreparedStatement stmt)
	{
		SQLWrappers.close(stmt);
	}
}
