package wm.b2b.edi;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.edi.base.standard.framework.util.NSUtil;
import com.wm.ff.parse.Util;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;
import com.wm.util.tspace.Reservation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public final class utilImpl {
	static final String progID = "EDIutil";
	
public static void getProperty(IData pipeline) {
	String propName = null;
	String defaultValue = null;
	String propValue = null;
	
	IDataCursor cur = pipeline.getCursor();
	try {
		if (cur.first("propertyName"))
			propName = IDataUtil.getString(cur);
		
		if (cur.first("defaultValue"))
			defaultValue = IDataUtil.getString(cur);

		// propertyName is required, because System.getProperty rejects a null key. A null result
		// leaves any existing propertyValue as it was.
		propValue = System.getProperty(propName, defaultValue);
		if (propValue != null) {
			if (cur.first("propertyValue"))
				cur.setValue(propValue);
			else {
				cur.last();
				cur.insertAfter("propertyValue", propValue);
			}
		}
	} finally {
		cur.destroy();
	}
}

public static void getMaxFATransactionErrors(IData pipeline) throws ServiceException {
	
	ValuesEmulator.put(pipeline, "maxErrors", templateMgr.getMaxFATransactionErrors());
	
}

public static void getEDIDictionaryName(IData pipeline) throws ServiceException {
	IDataCursor cur = pipeline.getCursor();
	String standard = null;
	String version  = null;
	
	if (cur.first("standard"))
		standard = (String)cur.getValue();
		
	if (cur.first("version"))
		version  = (String)cur.getValue();

	String dictName  = NSUtil.buildFFDictionaryName(standard, version);

	// An existing key is replaced in place, so the pipeline never holds two "ffDictionaryName"
	// entries.
	if (cur.first("ffDictionaryName"))
		cur.setValue(dictName);
	else {
		cur.last();
		cur.insertAfter("ffDictionaryName", dictName);
	}

	cur.destroy();
}

public static void getEDIFFSchemaName(IData pipeline) throws ServiceException {
	IDataCursor cur = pipeline.getCursor();
	String name = null;
	String standard = null;
	String version = null;
	
	if (cur.first("name"))
		name = (String)cur.getValue();
		
	if (cur.first("standard"))
		standard = (String)cur.getValue();
		
	if (cur.first("version"))
		version  = (String)cur.getValue();
	
	String message = (String)IDataUtil.get(cur, "message");
	
	try { 
		String newName = NSUtil.buildFFSchemaName(standard, version, name, message);

		if (cur.first("ffSchemaName"))
			cur.setValue(newName);
		else {
			cur.last();
			cur.insertAfter("ffSchemaName", newName);
		}
	}catch(IOException io) {
		throw new ServiceException(io.getLocalizedMessage());
	}finally {
		cur.destroy();
	}
}

public static void concatStringArray(IData in) {
	/* input is
		prepend   String. optional
		stringArray  String[]
		append    String. optional */

	IDataCursor cur = in.getCursor();
	String[] stringArray=null;
	StringBuffer buf = new StringBuffer();
	
	if (cur.first("prepend"))
		buf.append((String)cur.getValue());
		
	if (cur.first("stringArray"))
		stringArray = (String[])cur.getValue();

	String s;
	// Null array elements append "null", following StringBuffer rules.
	if (stringArray != null)
		for (int i=0; i < stringArray.length; i++)
			buf.append(stringArray[i]);

	if (cur.first("append"))
		buf.append((String)cur.getValue());
		
	s = buf.toString();
	if (cur.first("concated"))
		cur.setValue(s);
	else {
		cur.last();
		cur.insertAfter("concated", s);		
	}
	
	cur.destroy();
}

/**
  * Invokes an IS service. Only the services listed in
  * services.cnf of the WmEDI package may be invoked.
  * 
  * @param in
  * @throws ServiceException
  */
public static void invoke(IData in) throws ServiceException {
	String ifc = ValuesEmulator.getString(in, "interface");
	String svc = ValuesEmulator.getString(in, "service");
	IData input= (IData)ValuesEmulator.get(in, "input");
	
	if (ifc == null || ifc.trim().length() == 0)
		throw new ServiceException(templateMgr.getLogMsg("EDICOR.000010.000602"));
	else {
		if (svc == null || svc.trim().length()==0) {
			// With no service given, "interface" must hold "folder:service". For example, "a.b:c"
			// gives interface "a.b" and service "c". A colon at position 0 or no colon at all is
			// rejected.
			int x = ifc.indexOf(':');
			if (x <= 0)
				throw new ServiceException(templateMgr.getLogMsg("EDICOR.000010.000604"));
			svc = ifc.substring(x+1);
			ifc = ifc.substring(0, x);
		}
	}
		
	// read in the services list
	if (templateMgr.svcNames == null) {

		File svccfg = new File(Server.getResources().getPackageConfigDir("WmEDI"), "services.cnf");
		
		if (svccfg.exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(svccfg));
				String line = null;
				Vector v = new Vector(5);
				try {
					while((line=br.readLine())!=null)
						v.addElement(line.trim());
					br.close();
				}catch(IOException e) { }
				
				if (v.size() > 0) {
					templateMgr.svcNames = new String[v.size()];
					v.copyInto(templateMgr.svcNames);
				}
				
			} catch(FileNotFoundException fn) {
				IDataUtil.merge(Service.throwError(fn.toString()), in);
			}
		}
	}


	String svcname = ifc+":"+svc;

	boolean goodSvc = false;
	// The names are read once and cached in templateMgr.svcNames. If the file is missing or has no
	// lines, the list stays null and every call is refused. The match is exact against trimmed
	// lines.
	for(int i=0; templateMgr.svcNames != null && i < templateMgr.svcNames.length; i++) {
		if (svcname.equals(templateMgr.svcNames[i])) {
			goodSvc = true;
			break;
		}
	}
	
	if (!goodSvc) {
		throw new ServiceException(templateMgr.getLogMsg("EDICOR.000010.000632", svcname));
	} else {
		try {
			ValuesEmulator.put(in,"output", Service.doInvoke(ifc, svc, input));
		} catch (Exception e) {
			throw new ServiceException(e.toString());
		}
	}
}

/**
  * Builds a control number from a rolling counter (100..999)
  * followed by the formatted current time.
  * 
  */
public static void controlNumber(IData in) {
	// This pattern gives minutes, day of month and hour (1-24). For example, counter 101 at 14:05
	// on the 9th gives "101050914".
	SimpleDateFormat f = new SimpleDateFormat("mmddkk");
	Date t = new Date();
	int copy = 0;
	synchronized (progID) {
		// The counter wraps from 999 back to 100. Both the update and the copy happen inside the
		// lock, so two callers never get the same value from one increment.
		templateMgr.ctlCount = ++templateMgr.ctlCount > 999 ? 100 : templateMgr.ctlCount;
		copy=templateMgr.ctlCount;
	}
	
	ValuesEmulator.put(in, "ctlNumber", copy + f.format(t));
}
/**
 * A String has a certain length. Sometimes we want to pad it with
 * blank characters. If the input String is longer than the desired
 * length, we will truncate the input.
 * 
 * @param in
 */
public static void pad(IData in) {
	String input = ValuesEmulator.getString(in, "input");
	String len = ValuesEmulator.getString(in, "length");
	int ll=0;
	if (len!=null && len.trim().length() > 0)
		ll = Integer.parseInt(len.trim());
		
	String from = ValuesEmulator.getString(in, "from");
	if (from != null && from.trim().length() > 0) {
		if (!from.equals("right") && !from.equals("left"))
			from = "no";
	} else
		from = "no";
		
	ValuesEmulator.put(in, "result", pad(input, ll, from));
}
/**
 * Check if the input String is null or whitespace.
 * 
 * @param in
 */
public static void nullBlankCheck(IData in) {
	String s = ValuesEmulator.getString(in, "input");
	if (s==null || s.trim().length()==0)
		ValuesEmulator.put(in, "isNullOrBlank", "true");
	else
		ValuesEmulator.put(in, "isNullOrBlank", "false");
}
/**
 * Detects the EDI standard from the beginning of "edidata" (String,
 * InputStream or byte[]). The optional "lookFor" document maps
 * prefixes to standard names. For X12 and UN/EDIFACT the version
 * and sub-standard are determined as well.
 *
 * @param in	the pipeline
 */
public static void standardCheck(IData in) {

	int BUFSIZE=500;
	String stnd=null;
	
	ValuesEmulator.remove(in, "standard");
	
	String s=null;
	Object o1 = ValuesEmulator.get(in, "edidata");
	if (o1==null) {
		templateMgr.EDIlog(progID, "EDICOR.000010.000620", 4);
		return;
	}
		
	try {
		if (o1 instanceof String)
			s = (String)o1;
		else if (o1 instanceof InputStream) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream(BUFSIZE);
			int rd=0;
			for(int i=0; i < BUFSIZE && ((rd=((InputStream)o1).read()) >= 0); i++)
				bao.write(rd);
			s = new String(bao.toByteArray(), templateMgr.getEncoding());
			// put the bytes already read back in front of the stream
			ByteArrayInputStream bai = new ByteArrayInputStream(bao.toByteArray());
			// The bytes used for detection were consumed from the caller's stream. Chaining them
			// back in front lets later steps read the data from its start.
			SequenceInputStream sis = new SequenceInputStream(bai, (InputStream)o1);
			ValuesEmulator.put(in, "edidata", sis);
		} else if (o1 instanceof byte[]) {
			byte[] ba = (byte[])o1;
			int l=ba.length < BUFSIZE ? ba.length : BUFSIZE;
			s = new String(ba, 0, l, templateMgr.getEncoding());
		}
		else {
			templateMgr.EDIlog(progID, "EDICOR.000010.000622", 4);
			return;
		}
	} catch(Exception ue) {
		templateMgr.EDIlog(progID, "EDICOR.000010.000630", 4, ue.toString());
	}
		
	if (s == null || s.trim().length()==0)
		return;
	
	
	int i;
	for(i=0; i < s.length(); i++)
		if (!Character.isWhitespace(s.charAt(i)))
			break;
			
	// see if it contains ONLY whitespace. 
	if (i == s.length()) return;
	
	s = (s.length() - i) > BUFSIZE ? s.substring(i, i+BUFSIZE) : s.substring(i);

	IData ida = (IData)ValuesEmulator.get(in, "lookFor");
	if (ida == null)
		ida = IDataFactory.create();

	IDataCursor ic = ida.getCursor();
	SEF.vPut(ic, "ISA", "X12");
	SEF.vPut(ic, "UNB", "UNEDIFACT");
	SEF.vPut(ic, "UNA", "UNEDIFACT");
	SEF.vPut(ic, "EDI_DC", "IDOC");
	String[] keys = ValuesEmulator.getKeys(ida);

	// Keys are tried in the order getKeys returns them, and the first prefix match wins. Only the
	// first 500 characters after leading whitespace are compared.
	for (i=0; i < keys.length; i++) {
		if (s.startsWith(keys[i])) {
			stnd = (String)SEF.vGet(ic, keys[i]);
			ValuesEmulator.put(in, "standard", stnd);
			break;
		}
	}
	// get the version if it's X12 or UN/EDIFACT
	if (stnd != null && (stnd.equals("X12") || stnd.equals("UNEDIFACT")))
		getVersion(in,s);
		
	ic.destroy();
	// The lookFor document is modified here and then dropped from the pipeline.
	ValuesEmulator.remove(in, "lookFor");
}
/**
 * @param idata	the pipeline
 * @param s	the String to process
 */
private static void getVersion(IData idata, String s) {
	String sg=null;
	String tmp=null;
	String version=null;
	String subStandard="UNEDIFACT";
	int		idx=0, i=0;
	char		rSep='\'', fSep='+', sSep=':', rDel='?';
	
	// At most four segments are examined. UNA and ISA only reset the delimiters and the loop goes
	// on, while UNH and GS end it. If no segment terminator is found, the same text is examined
	// again on the next pass.
	for (int lp=0; lp < 4; lp++) {
		// remove all whitespace at the beginning of the String
		for(i=0; i < s.length(); i++)
			if (!Character.isWhitespace(s.charAt(i))) break;
		if (i > 0 && i != s.length())
			s = s.substring(i);
			
		if (s.startsWith("UNA")) {
			if (s.length() > 8) {
				// alter our search to search by the set of delimiters defined
				char[] chars = s.toCharArray();
				// The UNA layout is fixed: position 3 holds the component separator, 4 the element
				// separator, 6 the release character and 8 the segment terminator. Text of 8
				// characters or fewer keeps the defaults.
				rSep=chars[8];
				fSep=chars[4];
				sSep=chars[3];
				rDel=chars[6];
			}
		} else if (s.startsWith("UNH")) {
				// look at the components of the message identifier field
				sg = (idx=s.indexOf(rSep)) > 0 ? s.substring(0, idx) : s;
				tmp = getField(sg, 0, fSep, rDel, 2);
				version = getField(tmp, 0, sSep, rDel, 2);
				
				if (version == null) version="00A";
				// A short version is prefixed with a numeric release of 1 to 99. For example,
				// "ORDERS:90:1:UN" gives "901".
				if (version.length() < 3) {
					String rel = getField(tmp, 0, sSep, rDel, 1);
					if (rel != null && rel.length() > 1) {
						int ri = 0;
						try {
							ri = Integer.parseInt(rel);
						} catch(NumberFormatException nf){}
						if (ri > 0 && ri < 100)
							version = rel+version;
					}
				}

				String cmp = getField(tmp, 0, sSep, rDel, 4);
				
				if (cmp != null && cmp.length() >= 3 && cmp.substring(0,3).equalsIgnoreCase("EAN"))
					subStandard="EANCOM";
				else
					subStandard="UNEDIFACT";

				// The agency code is checked after the association code, so "EN" or "OD" here
				// overrides the EAN result.
				cmp = getField(tmp, 0, sSep, rDel, 3);

				if (cmp != null) {
					if (cmp.equals("EN"))
						subStandard="EANCOM";
					if (cmp.equals("OD"))
						subStandard="ODETTE";
				}
				if (subStandard.equals("ODETTE")) {
					version = getField(tmp, 0, sSep, rDel, 1);
				}
				
				break; // we have what we need
		} else if (s.startsWith("ISA")) {
			// grab record delimiter->105, field sep->3, sub field->104
			if (s.length() > 105) {
				char[] chars = s.toCharArray();
				// The ISA segment is fixed width. Position 3 is the element separator, 104 the
				// component separator and 105 the segment terminator. These are needed to split
				// the GS segment that follows.
				rSep=chars[105];
				fSep=chars[3];
				sSep=chars[104];
			}
			subStandard="X12";
		} else if (s.startsWith("GS")) {
			sg 		= (idx=s.indexOf(rSep)) > 0 ? s.substring(0, idx) : s;
			// GS field 8 holds the version. "004010" gives "4010", and "004010VICS" gives "4010"
			// with sub-standard VICS. A missing field defaults to "004010".
			version = getField(sg, 0, fSep, rDel, 8);
			if (version == null) version="004010";
			if (version.length() > 6) {
				if (version.charAt(6)=='V')
					subStandard="VICS";
				else if (version.charAt(6)=='U')
					subStandard="UCS";
				
				version = version.substring(2, 6);
			} else
				version = version.substring(2);
			break;
		}
		// move on to the next segment
		idx=s.indexOf(rSep);
		if (idx > 0)
			s=s.substring(idx+1);
	}
	
	ValuesEmulator.put(idata, "subStandard", subStandard);
	ValuesEmulator.put(idata, "version", version);
}

/**
 * Given a string s with field separator sep and release character rChar,
 * get field number num (counted from position idx). Separators preceded
 * by the release character are not counted. Null is returned if the
 * field is missing in the string.
 */
private static String getField(String s, int idx, char sep, char rChar, int num) {
	if (s == null) return null;
	if (num < 0) return null;
		
	int j=0, k=idx, x=0;
	String ss = null;

	// Field num lies between the num-th and (num+1)-th separator, counted from idx. For example,
	// "UNH+1+ORDERS:D:96A:UN" with '+' and num 2 gives "ORDERS:D:96A:UN", and that result with ':'
	// and num 2 gives "96A". The release check runs only on the separator that would end the
	// wanted field, and a release character of ' ' turns it off.
	for (; (x <= num) && ((j=s.indexOf(sep, k)) >= 0); k=j+1, x++) {
		if (x == num) {
			if (j <= 0 || rChar == ' ' || (s.charAt(j-1) != rChar) )
				break;
			else
				x--; // take another pass
		}
	}
	// If the text runs out before num separators are found, x stays below num and null is
	// returned. That is how callers detect a missing field.
	if (j >= 0)
		ss = s.substring(k, j);
	else if (x==num)
		ss = s.substring(k);
	
	return ss;
}
/**
 * Reads the whole stream into a String using the given encoding,
 * or the default EDI encoding if none is given.
 * 
 * @param in		contains the input stream
 * 	out		output string representing the stream
 */
public static void streamToString(IData in) {
	
	
	String s = ValuesEmulator.getString(in, "encoding");
	if (s == null || s.trim().length()== 0)
		s = templateMgr.getEncoding();

	Object o = ValuesEmulator.get(in, "stream");
	// A String or missing stream leaves "string" unset. The stream is read to its end.
	if (o==null || o instanceof String)
		return;
	
	InputStream is = (InputStream)o;

	ByteArrayOutputStream bo = new ByteArrayOutputStream(1000); // out starts off with 1K
	
	int rd=0;
	try {
		while((rd=is.read()) >= 0)
			bo.write(rd);
	} catch(IOException ioe) {
		templateMgr.EDIlog(progID, "EDICOR.000010.000624", 4, ioe.toString());
		return;
	}
	
	String out=null;
	try {
		out = new String(bo.toByteArray(), s);
	}catch(UnsupportedEncodingException ue) {
		// With an unknown encoding, "string" is set to null.
		templateMgr.EDIlog(progID, "EDICOR.000010.000626", 4, s);
	}
	
	ValuesEmulator.put(in, "string", out);
}

/**
 * Checks if the value is blank/null. If it is, a NULL is returned,
 * or an empty String if blankOrNull is "blank". Otherwise,
 * the String value is returned.
 * 
 * @param in
 */
public static void nullifyIfBlank(IData in) {
	String s = ValuesEmulator.getString(in, "input");
	String bn= ValuesEmulator.getString(in, "blankOrNull");
	
	if (s==null || s.trim().length() == 0) {
		if ("blank".equals(bn))
			ValuesEmulator.put(in, "output", "");
		else
			ValuesEmulator.put(in, "output", null);
	} else
		ValuesEmulator.put(in, "output", s);
}
/**
 * Converts a character description into the single delimiter character.
 *			input: characterString
 *			output: charOut single character, null if it can't be resolved
 */
public static void getDelimiter(IData in) {
	String s = ValuesEmulator.getString(in, "characterString");
	
	int c = -1;
	if (s==null || (c=Util.getChar(s)) == -1)
		ValuesEmulator.put(in, "charOut", null);
	else {
		s=""+(char)c;
		ValuesEmulator.put(in, "charOut", s);
	}
}
/**
 * Returns the concatenation of header, unDefData or reservation, and trailer.
 * If unDefData is given the output is a String, otherwise
 * it is a stream built from the reservation.
 * 
 * All values are not required. But you've got to get
 * something or nothing gets done.
 *
 * @param in	input to the service.
 * 				header String
 *				unDefData String
 *				reservation Reservation
 *				trailer String <- optional
 */
public static void EDIconcat(IData in) {
	String hdr = (String)ValuesEmulator.get(in, "header");
	String tlr = (String)ValuesEmulator.get(in, "trailer");
	Object o  = ValuesEmulator.get(in, "reservation");
	String udd = (String)ValuesEmulator.get(in, "unDefData");
	
	// unDefData takes precedence, and the reservation is then ignored. The output is a String in
	// that case and an InputStream otherwise.
	if (udd != null) {
		hdr = hdr == null ? udd : hdr+udd;
		if (tlr == null)
			ValuesEmulator.put(in, "output", hdr);
		else
			ValuesEmulator.put(in, "output", hdr+tlr);
	} else {
		if (o==null) return;
	
		if (o instanceof Reservation) {
			Reservation r = (Reservation)o;
			try {
				InputStream is =  r.getInputStream();
				if (hdr != null)
					is = new SequenceInputStream(new ByteArrayInputStream(
										hdr.getBytes(templateMgr.getEncoding())),is);
				if (tlr == null)
					ValuesEmulator.put(in, "output", is);
				else
					ValuesEmulator.put(in, "output", new SequenceInputStream(is, 
										new ByteArrayInputStream(tlr.getBytes(
										templateMgr.getEncoding()))));										
			} catch(Exception e) {
				templateMgr.EDIlog(progID, "EDICOR.000010.000628", 4, e.toString());
			}						
		} else
			templateMgr.EDIlog(progID, "EDICOR.000010.000018", 4);	
	}
}
/**
 * Delegates to wm.server.ns:nodeExists.
 */
public static void nodeExists(IData in) throws ServiceException {
	try {
		Service.doInvoke("wm.server.ns", "nodeExists", in);
	} catch(ServiceException e) {
		throw e;
	} catch(Exception e) {
		throw new ServiceException(e);
	}
}

/**
 * Check if the input is a String, String[], IData, or IData[]. If
 * it is not, it will return the input Object and the type will be
 * "unknown".
 * 
 * @param in
 */
public static void makeArray(IData in) {
	Object o = ValuesEmulator.get(in, "input");
	if (o==null) return;
	// "type" is set to String first and overwritten for IData or unknown input. Null input sets
	// nothing.
	ValuesEmulator.put(in, "type", "String");
	if (o instanceof String) {
		String[] sa = new String[1];
		sa[0]=(String)o;
		ValuesEmulator.put(in, "array", sa);
	} else if (o instanceof String[])
		ValuesEmulator.put(in, "array", o);
	else {
		ValuesEmulator.put(in, "type", "IData");
		if (o instanceof IData) {
			IData[] ia = new IData[1];
			ia[0]=(IData)o;
			ValuesEmulator.put(in, "array", ia);
		}
		else if (o instanceof IData[])
			ValuesEmulator.put(in, "array", o);
		else {
			ValuesEmulator.put(in, "type", "unknown");
			ValuesEmulator.put(in, "array", o);		
		}
	}
}

/**
 * A first letter of 'n' returns s unchanged. 'l' keeps the left part and pads on the right, and
 * anything else keeps the right part and pads on the left. The input is trimmed first, and null
 * becomes all spaces. For example, ("ab", 5, "left") gives "ab   " and ("abcdef", 3, "right")
 * gives "def".
 */
public static String pad(String s, int len, String sPad) {
	
	int ll=0;
	if (sPad==null || sPad.charAt(0) == 'n')
		return s;
		
	if (s != null) {
		s=s.trim();
		if (s.length() >= len) {
			if (sPad.charAt(0) == 'l')
				s=s.substring(0, len);
			else {
				s=s.substring(s.length()-len);
			}
			return s;
		}
		else
			ll=s.length();
	}
	else
		s="";
	
	StringBuffer sb = new StringBuffer();
	for(int i=0; i < len-ll; i++)
		sb.append(" ");
		
	if (sPad.charAt(0) == 'l')
		s = s + sb.toString();
	else
		s = sb.toString() + s;
	
	return s;
}

/**
 * Puts the first key of the "Doc" document into "firstKey".
 * @param pipeline
 * @throws ServiceException
 */
public static final void getKey(IData pipeline)
throws ServiceException {
	IDataCursor cur = pipeline.getCursor();

	IDataCursor cur2 = null;

	try {
		if (cur.first("Doc")) {
			IData doc = (IData) cur.getValue();
			cur2 = doc.getCursor();
			
			// An empty Doc leaves firstKey unset.
			if (cur2.first()) {
				IDataUtil.put(cur, "firstKey", cur2.getKey());
			}
		}

	} finally {
		cur.destroy();
		if (cur2 != null)
			cur2.destroy();
	}
}

public static final void toInputStream(IData pipeline)
throws ServiceException {
	IDataCursor cur = pipeline.getCursor();
	try {
		Object edidata = IDataUtil.get(cur, "edidata");
		
		String encoding = "UTF8";
		
		if (cur.first("encoding")) {
			String tmp = (String) cur.getValue();
			if (tmp != null)
				encoding = tmp;
		}
		InputStream ediInputStream = null;

		if (edidata != null) {
			// An InputStream is passed on as the same object. The encoding, UTF8 by default,
			// applies only to String input.
			if (edidata instanceof InputStream) {
				ediInputStream = (InputStream) edidata;
			} else if (edidata instanceof byte[]) {
				ediInputStream = new ByteArrayInputStream((byte[]) edidata);
			} else if (edidata instanceof String) {
				ediInputStream = new ByteArrayInputStream(((String) edidata).getBytes(encoding));
			}
		}

		if (ediInputStream == null)
			throw new ServiceException("could not find edidata");

		IDataUtil.put(cur, "ediInputStream", ediInputStream);
	} catch (UnsupportedEncodingException io) {
		throw new ServiceException(io);
	} finally {
		cur.destroy();
	}
}

/**
 * Creates a namespace folder in the given package; errors are ignored.
 */
public static final void createFolder(IData pipeline)
	throws ServiceException, Exception{
	String pckName= ValuesEmulator.getString(pipeline, "packageName");
	String fPath  = ValuesEmulator.getString(pipeline, "folderPath");

	Values data = new Values();
	data.put("node_nsName",fPath);
	data.put("node_pkg",pckName);
	data.put("node_type",NSInterface.TYPE );
	NSName makeNode = NSName.create("wm.server.ns:makeNode");
	try{
		// Failures, including an existing folder, are ignored.
		Service.doInvoke(makeNode, data);
	}catch (Exception e){}
}

public static void isCONTRLMessage(IData in) {
	try{
		String edidata = ValuesEmulator.getString(in, "ediString");
		String fieldDelimiter = ValuesEmulator.getString(in, "fieldDelimiter");
		String subFieldDelimiter = ValuesEmulator.getString(in, "subFieldDelimiter");
	
		int indexOfUNH = edidata.indexOf("UNH");
		edidata = edidata.substring(indexOfUNH);
		
		// StringTokenizer skips empty tokens, so consecutive delimiters do not count as fields.
		// Token 2 is the message identifier, for example "CONTRL:D:3:UN" in "UNH+1+CONTRL:D:3:UN".
		StringTokenizer st = new StringTokenizer(edidata,fieldDelimiter);
		String secondField = "";
		int i=0;
		while(st.hasMoreTokens()){
			String val = st.nextToken();
			if(i==2){
				secondField = val;
				break;
			}
			i++;
		}
		
		if(secondField.startsWith("CONTRL"+subFieldDelimiter)){
			ValuesEmulator.put(in,"isCONTRLMsg","true");
		}else{
			ValuesEmulator.put(in,"isCONTRLMsg","false");
		}
	}catch(Exception e){
		ValuesEmulator.put(in,"isCONTRLMsg","false");
	}
	
}

public static void ediStringFromEdidata(IData in) {

	int BUFSIZE=500;
	
	String edidataAsString = null;
	
	Object o1 = ValuesEmulator.get(in, "edidata");
	if (o1==null) {
		templateMgr.EDIlog(progID, "EDICOR.000010.000620", 4);
		return;
	}
		
	try {
		if (o1 instanceof String)
			edidataAsString = (String)o1;
		else if (o1 instanceof InputStream) {
			ByteArrayOutputStream bao = new ByteArrayOutputStream(BUFSIZE);
			int rd=0;
			for(int i=0; i < BUFSIZE && ((rd=((InputStream)o1).read()) >= 0); i++)
				bao.write(rd);
			// Stream and byte[] input yield at most the first 500 characters, while String input
			// is used whole.
			edidataAsString = new String(bao.toByteArray(), templateMgr.getEncoding());
			// put the bytes already read back in front of the stream
			ByteArrayInputStream bai = new ByteArrayInputStream(bao.toByteArray());
			SequenceInputStream sis = new SequenceInputStream(bai, (InputStream)o1);
			ValuesEmulator.put(in, "edidata", sis);
		} else if (o1 instanceof byte[]) {
			byte[] ba = (byte[])o1;
			int l=ba.length < BUFSIZE ? ba.length : BUFSIZE;
			edidataAsString = new String(ba, 0, l, templateMgr.getEncoding());
		}
		else {
			templateMgr.EDIlog(progID, "EDICOR.000010.000622", 4);
			return;
		}
	} catch(Exception ue) {
		templateMgr.EDIlog(progID, "EDICOR.000010.000630", 4, ue.toString());
	}
	
	ValuesEmulator.put(in, "edidataAsString", edidataAsString);
		
}



}
