/*
 * Reports whether the WmPRT package is loaded and its ProcessAudit JDBC pool answers a probe
 * query, and maps conversation IDs to process instance IDs. isDBConfigured asks packageInfo for
 * WmPRT first, and only then takes a ProcessAudit connection and hands it to
 * checkProcessAuditDBStatus, which runs the probe and releases that connection. getInstanceId
 * invokes pub.prt.tn:getPIDforCID.
 */
package wm.b2b.editn;

import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.edi.base.EDILog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PRTBridge {
	/**
	 * Probe query; its rows are never read, only whether it runs without an SQLException.
	 */
	private static final String CHECK_PROCESS_AUDIT_DB = "select INSTANCEID FROM WMPROCESS where INSTANCEID='1'";


	public static boolean isDBConfigured(){
		boolean status = false;
		
		// Without the package the database is never touched and the result stays false.
		if (isPrtAvailable()){
			EDILog.logDebug(EDILog.FAC_EDITN, 107);
			Connection conn = null;
			try {
				conn = JDBCConnectionManager.getConnection("ProcessAudit");
				// Ownership of the connection passes to checkProcessAuditDBStatus, which releases
				// it; a null connection leaves status false.
				if (conn!=null)status = checkProcessAuditDBStatus(conn);
			}
			catch (SQLException e) {
				EDILog.logWarning(EDILog.FAC_EDITN, 1, e.getMessage());
			}
		}
		return status;
	}
	
	//check to see if PRT package is loaded 	
	private static boolean isPrtAvailable (){
		IData pipe = IDataFactory.create (new Object[][] {{"package", "WmPRT"}});

		try {
			pipe = Service.doInvoke("wm.server.packages", "packageInfo", pipe);
			// A code of -3 yields false and any other code counts as available; an exception is
			// logged and also yields false.
			if (ValuesEmulator.getString(pipe, "code").equals("-3")) 
				return false;
		}
		catch (Exception ue) {
			EDILog.logWarning(EDILog.FAC_EDITN, 1, ue.getMessage(),
				                "wm.b2b.editn.PRTBridge.isPrtAvailable()");
			return false;
		}
			
		return true;
	}
	
	//test the process audit database to see if it is setup
	private static boolean checkProcessAuditDBStatus(Connection conn) {
		PreparedStatement stmt = null;
		ResultSet set = null;
		boolean status = false;
		try {
			
			stmt = conn.prepareStatement (CHECK_PROCESS_AUDIT_DB);
			stmt.setMaxRows (1);
			set = stmt.executeQuery();
			status = true;
		}
		catch(SQLException obj) {
			try{
		    // On a failed query the ProcessAudit pool is reinitialized before false is returned.
		    JDBCConnectionManager.reinitPool("ProcessAudit");
			}
			catch (SQLException e){
				EDILog.logWarning(EDILog.FAC_EDITN, 1, e.getMessage(), "wm.b2b.editn.PRTBridge.checkProcessAuditDBStatus(Connection)");
			}
			status = false;
		}
		finally {
			try {
			if (set != null){
				set.close();
			}
			if (stmt != null){
				stmt.close();
			}
			}
			catch (SQLException e){
				EDILog.logWarning(EDILog.FAC_EDITN, 1, e.getMessage(), "wm.b2b.editn.PRTBridge.checkProcessAuditDBStatus(Connection)");
			}
			try {
		    // The connection goes back to the pool in every outcome, so callers must not release
		    // it again.
		    if (conn != null){
		      JDBCConnectionManager.releaseConnection("ProcessAudit", conn);
		    }
			}
			catch (SQLException e){
				EDILog.logWarning(EDILog.FAC_EDITN, 1, e.getMessage(), "wm.b2b.editn.PRTBridge.checkProcessAuditDBStatus(Connection)");
			}
		}
	
		EDILog.logDebug(EDILog.FAC_EDITN, 109, String.valueOf(status));
		
		return status;
	}
	
	public static String getInstanceId(String id){
	  IData output;
		IData pipe = IDataFactory.create(new Object [][] {{"ConversationID", id}});
		  try{
		    // Any invocation failure yields null; otherwise the ProcessInstanceID value from the
		    // output, which may itself be null.
		    output = Service.doInvoke("pub.prt.tn", "getPIDforCID", pipe);
		  }
			 catch (Exception ue) {
		       return null;
			  }	
	  return ValuesEmulator.getString(output, "ProcessInstanceID");
	}
}
