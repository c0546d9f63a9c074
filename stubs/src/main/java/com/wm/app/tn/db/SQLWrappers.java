/* Small stand-in for the trading-networks API, written for this module: JDBC helpers (null-safe closes;
   IData parameters stored as IDataBinCoder bytes). */
package com.wm.app.tn.db;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import com.wm.data.IData;
import com.wm.util.coder.IDataBinCoder;

public class SQLWrappers
{
	public static void setBytes(PreparedStatement stmt, int index, IData data) throws SQLException, IOException
	{
		if (data == null)
		{
			stmt.setNull(index, Types.BLOB);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new IDataBinCoder().encode(out, data);
		stmt.setBytes(index, out.toByteArray());
	}

	public static void setString(PreparedStatement stmt, int index, String s) throws SQLException
	{
		if (s == null)
			stmt.setNull(index, Types.VARCHAR);
		else
			stmt.setString(index, s);
	}

	public static void close(ResultSet rs)
	{
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException e) {
			// nothing left to release
		}
	}

	public static void close(Statement stmt)
	{
		try {
			if (stmt != null)
				stmt.close();
		} catch (SQLException e) {
			// nothing left to release
		}
	}
}
