/* Small stand-in for the trading-networks API, written for this module: connections to the TN database,
   the in-memory H2 database of the pool alias "TN". On first use it creates TN's own delivery-job table
   and runs the schema files of each directory under packages/ (packages/<Pkg>/config/*.sql, in name order). */
package com.wm.app.tn.db;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.Server;

public class Datastore
{
	private static boolean created;

	public static synchronized Connection getConnection() throws SQLException
	{
		Connection conn = JDBCConnectionManager.getConnection("TN");
		if (!created)
		{
			try (Statement st = conn.createStatement()) {
				st.execute("CREATE TABLE IF NOT EXISTS DeliveryJob (JobID CHAR(24) NOT NULL PRIMARY KEY, DocID CHAR(24) NOT NULL, "
					+ "TimeUpdated TIMESTAMP NOT NULL)");
				File[] pkgs = Server.getResources().getPackagesDir().listFiles();
				if (pkgs != null)
				{
					Arrays.sort(pkgs);
					for (File pkg : pkgs)
					{
						File[] sql = new File(pkg, "config").listFiles((d, n) -> n.endsWith(".sql"));
						if (sql == null)
							continue;
						Arrays.sort(sql);
						for (File f : sql)
							st.execute("RUNSCRIPT FROM '" + f.getAbsolutePath().replace("'", "''") + "'");
					}
				}
			} catch (SQLException e) {
				conn.close();
				throw e;
			}
			created = true;
		}
		return conn;
	}

	public static void releaseConnection(Connection conn)
	{
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			// already gone
		}
	}
}
