/* Small stand-in for the trading-networks API, written for this module: delivery jobs (table DeliveryJob). */
package com.wm.app.tn.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.wm.app.tn.delivery.GuaranteedJob;

public class DeliveryStore
{
	/** the job, or null when there is none */
	public static GuaranteedJob getAnyJob(String jobId, boolean withTransport) throws SQLException
	{
		Connection conn = Datastore.getConnection();
		try (PreparedStatement st = conn.prepareStatement("SELECT TimeUpdated FROM DeliveryJob WHERE JobID = ?")) {
			st.setString(1, jobId);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? new GuaranteedJob(rs.getTimestamp(1).getTime()) : null;
			}
		} finally {
			Datastore.releaseConnection(conn);
		}
	}
}
