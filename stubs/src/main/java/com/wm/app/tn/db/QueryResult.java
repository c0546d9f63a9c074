/* Small stand-in for the trading-networks API, written for this module: runs a query and gives its first
   page: {results: IData[] (one per row, the columns under colNames, as Strings), rowCount, pageSize}. */
package com.wm.app.tn.db;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

public class QueryResult
{
	public static IData RunQuery(String sql, String[] colNames, int rowsPerPage, int page, int start, int max, IData criteria,
		boolean count) throws SQLException, IOException, ServiceException
	{
		Connection conn = Datastore.getConnection();
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			return RunQuery(stmt, colNames, rowsPerPage, page, start, max, criteria, count);
		} finally {
			Datastore.releaseConnection(conn);
		}
	}

	public static IData RunQuery(PreparedStatement stmt, String[] colNames, int rowsPerPage, int page, int start, int max,
		IData criteria, boolean count) throws SQLException, IOException, ServiceException
	{
		List<IData> rows = new ArrayList<IData>();
		int n = 0;
		try (ResultSet rs = stmt.executeQuery()) {
			while (rs.next())
			{
				if (rowsPerPage <= 0 || n < rowsPerPage)
				{
					IData row = IDataFactory.create();
					for (int i = 0; i < colNames.length; i++)
						com.wm.data.ValuesEmulator.put(row, colNames[i], rs.getString(i + 1));
					rows.add(row);
				}
				n++;
			}
		}
		return IDataFactory.create(new Object[][] {{"results", rows.toArray(new IData[0])}, {"rowCount", String.valueOf(n)},
			{"pageSize", String.valueOf(rowsPerPage)}});
	}
}
