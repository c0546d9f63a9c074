package wm.b2b.edi;

import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * Pipeline helpers used with SEF data.
 */
public final class SEF {

/**
 * Sets the value of key in the document under the cursor, inserting it when absent.
 */
public static void vPut(IDataCursor cur, String key, Object value) {
	IDataUtil.put(cur, key, value);
}

/**
 * The value of key in the document under the cursor, or null.
 */
public static Object vGet(IDataCursor cur, String key) {
	return IDataUtil.get(cur, key);
}
}
