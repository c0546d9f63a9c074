/* Small stand-in for the trading-networks API, written for this module: the activity log (written to the
   server log) and the console's field names by message number. */
package com.wm.app.tn.err;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.wm.util.Debug;

public class SystemLog2
{
	private static final Map<Integer, String> TEXTS = new HashMap<Integer, String>();
	static {
		String[] t = {"7024", "Name", "7025", "Description", "7026", "Deleted", "7027", "Hidden", "7029", "Validation Service",
			"7032", "Verify", "7033", "Validate", "7034", "Persist", "7035", "Unique", "7036", "Persist Option",
			"7037", "Duplicate Check Service", "7038", "Attributes", "7040", "Attribute Transforms",
			"7041", "Required Attributes", "7048", "Routable", "7050", "Instance ID Query", "7051", "ID",
			"7052", "Last Modified", "7053", "Pre-Routing", "7055", "Standard", "7056", "Version", "7057", "Transaction",
			"7058", "End of Document Type"};
		for (int i = 0; i < t.length; i += 2)
			TEXTS.put(Integer.valueOf(t[i]), t[i + 1]);
	}

	public static void dbLog(ActivityLogEntry entry)
	{
		Debug.log(entry.getType() == 0 ? 1 : 4, "TN", entry.toString());
	}

	public static void log(int level, int facility, int msgId, String[] args)
	{
		Debug.log(level, "TN", msgId + " " + Arrays.toString(args));
	}

	public static String clientFormat(int facility, int msgId)
	{
		String s = TEXTS.get(msgId);
		return s != null ? s : String.valueOf(msgId);
	}
}
