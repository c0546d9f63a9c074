/* Small stand-in for the host server's API, written for this module: JDBC connections by pool alias, each
   alias an in-memory H2 database of that name that lives as long as the JVM. */
package com.wm.app.b2b.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class JDBCConnectionManager
{
	public static Connection getConnection(String alias) throws SQLException
	{
		return DriverManager.getConnection("jdbc:h2:mem:" + alias + ";DB_CLOSE_DELAY=-1", "sa", "");
	}

	public static void releaseConnection(String alias, Connection conn) throws SQLException
	{
		if (conn != null)
			conn.close();
	}

	/** checks that the pool's database can be reached */
	public static void reinitPool(String alias) throws SQLException
	{
		getConnection(alias).close();
	}
}
