/*
 * EDILog sends EDI log messages to the server's journal logging. init registers the "EDI" product
 * and its facilities with the journal handler and then creates the producer. Until that succeeds,
 * _logger stays null and every log method here returns without logging. Each overload ends in one
 * of two calls. One passes a resource bundle name chosen by the caller. The other looks the bundle
 * name up from the facility number in BUNDLE_TBL.
 */
package com.wm.edi.base;

import com.wm.app.b2b.server.JournalLog;
import com.wm.app.log.JournalLogEntry;
import com.wm.app.log.JournalLogHandler;
import com.wm.app.log.JournalLogProducer;
import com.wm.util.JournalLogger;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EDILog {


	
    /**
     * Set only on the last line of init; a null value turns every log call into a no-op.
     */
    protected static JournalLogProducer _logger = null;
    protected static JournalLogEntry log = null;
    /**
     * Keys are four-digit, zero-padded facility codes mapped to descriptions; the table is built
     * in init only after a journal handler is found.
     */
    private static Map<String,String> FACILITYCODE_TBL=null;
    //*************************************************************
    // Severities used in logging
    public static final int CRITICAL  = 0;
    public static final int ERROR     = 1;
    public static final int WARNING     = 2;
    public static final int INFO     = 3;
    public static final int DEBUG     = 4;
    public static final int TRACE     = 8;
    
 // ---> resource bundle names by facility code
    private static Hashtable<String,String> BUNDLE_TBL = new Hashtable<String,String>(30);
		
	
	private static final String prod = "EDI";	// EDI Product
	  
	//********************************************************
		// 4 digit identifier for EDI facilities
		public static final int FAC_Tradacoms = 0;   
		public static final int FAC_Client = 1; 
		public static final int FAC_EDITN_DB = 2; 
		public static final int FAC_EDITN = 3; 
		public static final int FAC_EDIBase = 4; 
		public static final int FAC_EDIBase_Tradacoms = 5; 

		public static final int FAC_Migration = 6;
		public static final int FAC_EDI = 7;


		/**
		* Call before the other methods in this class.  
		*/
		public static void init() {
			         
			JournalLogHandler handler = null;
			int facilities[] = null;
			
			BUNDLE_TBL.put("0","com.wm.edi.standard.tradacoms.Resources");
			BUNDLE_TBL.put("2","wm.b2b.editn.db.resources.Resources");
			BUNDLE_TBL.put("3","wm.b2b.editn.Resources");
			BUNDLE_TBL.put("4","com.wm.edi.base.Resources");
			BUNDLE_TBL.put("5","com.wm.edi.base.standard.tradacoms.Resources");
			BUNDLE_TBL.put("6","wm.b2b.edi.parse.migration.resources.Resources");
			BUNDLE_TBL.put("7","wm.b2b.edi.Resources");
					 
			handler=JournalLog.getHandler();
			// Without a journal handler init stops here, so no facilities are registered and
			// _logger stays null.
			if (handler==null){       
			   return;
			}else{
			   Hashtable<String, int[]> prods = handler.getFilterProductIds();
			   // facilities stays null when the handler has no filter ids or none for "EDI"; only
			   // then is the component registered.
			   if (prods!=null) facilities=prods.get(prod);
			   
			   if (facilities==null) {  
				  JournalLogger.registerComponent(prod,"EDI Module");
			   }
			}

			FACILITYCODE_TBL=new Hashtable<String,String>(10);
			FACILITYCODE_TBL.put("0000", "Tradacoms");
			FACILITYCODE_TBL.put("0001", "Client");
			FACILITYCODE_TBL.put("0002", "EDITN_DB");
			FACILITYCODE_TBL.put("0003", "EDITN");
			FACILITYCODE_TBL.put("0004", "EDIBase");
			FACILITYCODE_TBL.put("0005", "EDIBase_Tradacoms");
			FACILITYCODE_TBL.put("0006", "Migration");
			FACILITYCODE_TBL.put("0007", "EDI");


			// Int  array to hold the key values
			// required to make it adaptible for using facility codes dynamically from FACILITYCODE_TBL   
			int ediFacilityCodes[] = new int[FACILITYCODE_TBL.size()];
			String facilityCode = null;
			String facilityDesc = null;

			Set<String> facilityCodeSet = FACILITYCODE_TBL.keySet();
			Iterator<String> facilityCodeSetIterator = facilityCodeSet.iterator();
			int i = 0;

				while(facilityCodeSetIterator.hasNext()){
					facilityCode =facilityCodeSetIterator.next();
					ediFacilityCodes[i] = Integer.parseInt(facilityCode);
					facilityDesc = FACILITYCODE_TBL.get(facilityCode);

					// Turns the parsed int back into the padded form, for example "0005" becomes 5
					// and then "0005" again.
					JournalLogger.registerFacility(prod,new DecimalFormat("0000").format(ediFacilityCodes[i]),facilityDesc);
					i++;
				}
				// we want to register the facilities we support
				handler.addFilterProductId(prod, ediFacilityCodes);
				_logger=JournalLog.newProducer();
		}
	
  
	public static void log(
		String resourceBundle,
		String prodID,
		int maj,
		int min,
		int level,
		String txt,
		Object[] parms) {
			
		if (_logger != null) {
					_logger.logEntry(resourceBundle, prodID, maj, min, level, txt, parms);
				}
	}

	public static void testLog() {
		log("com.wm.edi.Resources", prod, FAC_Client, 1, 1, null, null);
	}
	/**
	 * The short overloads always use the fixed bundle "com.wm.edi.Resources", the FAC_Client major
	 * code and no default text.
	 */
	public static void log(int min, int level) {
		log(min, level, null);
	}
	public static void log(int min, int level, Object[] params) {
		logImpl("com.wm.edi.Resources", FAC_Client, min, level, params);
	}
	
	/**
	 * A lone Object is wrapped in a one-element array; an argument whose static type is Object[]
	 * selects the array overload instead.
	 */
	public static void log(int min, int level, Object params) {
		log(min, level, new Object[] { params } );
	}
	
	public static void log(int min, int level, Object param1, Object param2) {
		log(min, level, new Object[] { param1, param2 } );
	}
	public static void logImpl(String resourceBundle, int maj, int min, int level) {
		log(resourceBundle, prod, maj, min, level, null, null);
	}
	
	public static void logImpl(String resourceBundle, int maj, int min, int level, Object[] params) {
		log(resourceBundle, prod, maj, min, level, null, params);
	}
	
	public static void logImpl(String resourceBundle, int maj, int min, int level, Object params) {
		log(resourceBundle, prod, maj, min, level, null, new Object[] { params } );
	}
	
	public static void logImpl(String resourceBundle, int maj, int min, int level, Object param1, Object param2) {
		log(resourceBundle, prod, maj, min, level, null, new Object[] { param1, param2 } );
	}

	
	// methods that resolve the resource bundle from the facility code
	public static void log(int severity, int facilityCode, int minor, String[] args, String defaultText){

	// For example, facilityCode 4 gives key "4", which maps to "com.wm.edi.base.Resources"; a
	// facility with no entry, such as 1, gives null.
	String bundleName = BUNDLE_TBL.get(String.valueOf(facilityCode));		
	if (_logger != null) {
		_logger.logEntry(bundleName,prod,facilityCode,minor,severity,defaultText,args,false);
	}
	}


	public static void log(int severity, int facilityCode, int minor, String arg){
	// The single argument becomes a one-element array, and the default text is null.
	log(severity,facilityCode,minor,new String[]{arg},null);

	}

	/**
	 * Because the arguments are varargs, a call with none, such as logCritical(4, 12), passes an
	 * empty String array.
	 */
	public static void logCritical(int facilityCode, int minor, String... arg){
		log(CRITICAL,facilityCode,minor,arg,null);
	}
	
	public static void logError(int facilityCode, int minor, String... arg){
		log(ERROR,facilityCode,minor,arg,null);
	}
	
	public static void logWarning(int facilityCode, int minor, String... arg){
		log(WARNING,facilityCode,minor,arg,null);
	}
	
	public static void logInfo(int facilityCode, int minor, String... arg){
		log(INFO,facilityCode,minor,arg,null);
	}

	public static void logDebug(int facilityCode, int minor, String... arg){
		log(DEBUG,facilityCode,minor,arg,null);
	}

}
