package wm.b2b.editn;

import com.wm.app.b2b.server.Service;
import com.wm.app.tn.util.Config;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.edi.Util;
import com.wm.edi.base.EDILog;
import com.wm.ff.parse.NodeUtil;
import com.wm.lang.ns.NSName;
import com.wm.util.Debug;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

public class EDIdata
{
	/**
	 * Standard codes share values with the storage-level codes below (UNEDIFACT and IC are both 1,
	 * X12 and GS both 2, VDA and TX both 3), so each int must be read in the context of the
	 * parameter it is passed to.
	 */
	private final int VDA = 3;

	private final int X12 = 2;

	private final int UNEDIFACT = 1;

	/**
	 * Storage-level codes select which buffer append writes to; the switch in append falls through
	 * from TA1 to TX to GS to IC unless thisOnly stops it.
	 */
	private final int IC = 1;

	private final int GS = 2;

	private final int TX = 3;

	private final int TA1 = 4;

	/**
	 * Service that maps an EDI qualifier and identifier to a partner ID; getTNID invokes it.
	 */
	private static final NSName GET_TNID = NSName.create("wm.b2b.editn:ediPartnerIDToTNPartnerID");

	/**
	 * Record, field and sub-element delimiters and release character start at the EDIFACT
	 * defaults; init, the UNA branch of buildEnvelope and setDelimiters overwrite them per
	 * interchange, and getField treats a release character of ' ' as "none".
	 */
	private char _rDel = '\'';

	private char _fDel = '+';

	private char _sDel = ':';

	private char _relChar = '?';

	/**
	 * Current standard code; init sets it for each interchange and getRecord switches to
	 * 128-character fixed records when it is VDA.
	 */
	private int _stnd = X12;

	private String _standard = "X12";

	private String _versionString = "";

	/*
	 * Reservation variables
	 */
	private ReservationAgent ra = ReservationAgent.current();

	/**
	 * Each level (interchange, group, TA1) has a reservation, its output stream and a running byte
	 * count used to resize the reservation; all three stay null until append moves that level out
	 * of memory, and getStorage sets the reservation back to null.
	 */
	private Reservation ICres = null;

	private OutputStream ICos = null;

	private int ICbc = 0;

	private Reservation GSres = null;

	private OutputStream GSos = null;

	private int GSbc = 0;

	private Reservation TA1res = null;

	private OutputStream TA1os = null;

	private int TA1bc = 0;

	/**
	 * Working text buffer; _idx is the read position in it, and getMore replaces it with the
	 * unread tail plus newly decoded bytes, resetting _idx to 0.
	 */
	private String _wrkStr = null;

	/**
	 * Optional input stream feeding _wrkStr; when null, the constructor string is the whole input.
	 */
	private InputStream _pis = null;

	private int _idx = 0;

	/**
	 * Set once the stream returns end of data or fails, or once a stream-less buffer is used up;
	 * getMore then stops reading.
	 */
	private boolean _done = false;

	/**
	 * Validation errors gathered by checkError and the trailer checks; ICheader and dumpBadData
	 * move them into an entry's "hasError" and then empty the vector.
	 */
	private Vector errors = null;

	/**
	 * Running count of characters passed to append (plus one per call for a delimiter), compared
	 * against the large-document threshold.
	 */
	private long ttlCount = 0;

	/**
	 * A value of -1 keeps all content in memory; otherwise append moves to reservations once three
	 * times ttlCount reaches this threshold.
	 */
	private long bigDocThreshold = Config.getLargeDocThreshold();

	/**
	 * In-memory content for the interchange, group and TA1 levels, used until the threshold is
	 * crossed.
	 */
	private StringBuffer ICsb = new StringBuffer(5000);

	private StringBuffer GSsb = new StringBuffer(5000);

	private StringBuffer TA1sb = new StringBuffer(5000);

	/**
	 * The UNA segment text including its record terminator; it is prefixed to every standalone
	 * document built for the current interchange and cleared when the interchange ends.
	 */
	private String UNAtext = "";

	/**
	 * Header segment of the current interchange, reused as the first segment of every group, TA1
	 * and transaction document.
	 */
	private String IC_header = null;

	private String IC_ctrl = null;

	/**
	 * Header of the current group, or null when messages sit directly in the interchange; TXheader
	 * uses this to choose its prefix and error paths.
	 */
	private String GRP_header = null;

	/**
	 * Version taken from the group header (or from the first message when there is no group),
	 * copied into group, TA1 and interchange entries.
	 */
	private String GRP_version = null;

	private String sdr_qual = null;

	private String rvr_qual = null;

	private String senderID;

	private String receiverID;

	private String enc;

	/**
	 * When false, GSheader stores group content and checks the group trailer.
	 */
	private boolean groupOnly = false;

	/**
	 * Controls whether the edidata/_RID_ and transaction content is attached to the entries.
	 */
	private boolean needContent = true;

	private long readCount = 0;

	private long writeCount = 0;

	/**
	 * True after a UNA has set the delimiters and before its UNZ is seen; init rejects a second
	 * UNA or an ISA while this is set.
	 */
	private boolean hasUNA = false;

	/**
	 * True while an envelope has been opened and its trailer not yet seen; if input ends in that
	 * state the partial data is reported as "Unexpected end of data".
	 */
	private boolean expectMoreData = false;
	
	/**
	 * Whether the last delimiter-checked getField call found a record terminator; append and
	 * pushback add the delimiter only when it is true.
	 */
	private boolean foundDel = true;

	/**
	 * True when no encoding was passed in, which lets setEncoding replace the encoding after
	 * inspecting the first bytes read.
	 */
	private boolean useDefaultCS = true;
	private ResourceBundle resources=null;
	
	
	// Java character encodings for the UNB syntax identifier (S001/0001) and character encoding (S001/0133) values
	private static Map<String, String> S00104toCharEncodingMap = new HashMap<String, String>();
	/**
	 * Maps the UNB syntax identifier (first sub-element of UNB01) to a Java charset name.
	 */
	private static Map<String, String> SyntaxIdentifierCharEncodingMap = new HashMap<String, String>();

	// VDA record types: first record type, last record type, version string(s)
	public static final String[][] VDAHeaders;
	
	static {

		SyntaxIdentifierCharEncodingMap.put("UNOC", "ISO-8859-1");
		SyntaxIdentifierCharEncodingMap.put("UNOD", "ISO-8859-2");
		SyntaxIdentifierCharEncodingMap.put("UNOE", "ISO-8859-5");
		SyntaxIdentifierCharEncodingMap.put("UNOF", "ISO-8859-7");
		SyntaxIdentifierCharEncodingMap.put("UNOG", "ISO-8859-3");
		SyntaxIdentifierCharEncodingMap.put("UNOH", "ISO-8859-4");
		SyntaxIdentifierCharEncodingMap.put("UNOI", "ISO-8859-6");
		SyntaxIdentifierCharEncodingMap.put("UNOJ", "ISO-8859-8");
		SyntaxIdentifierCharEncodingMap.put("UNOK", "ISO-8859-9");

		S00104toCharEncodingMap.put("1", "US-ASCII");
		S00104toCharEncodingMap.put("2", "US-ASCII");
		S00104toCharEncodingMap.put("3", "Cp500");
		S00104toCharEncodingMap.put("4", "Cp850");
		S00104toCharEncodingMap.put("5", "UTF-8");
		S00104toCharEncodingMap.put("6", "UTF-8");
		S00104toCharEncodingMap.put("7", "UTF-8");
		S00104toCharEncodingMap.put("8", "UTF-16");

		// init compares each row's first entry with the start of the data and takes the third
		// entry as the version string; for example data beginning with "711" gets version
		// "4913_4".
		VDAHeaders = new String[][] { { "511", "519", "4905_4" }, { "811", "819", "4906_2" }, { "911", "919", "4907_2" },
				{ "821", "829", "4908_3" }, { "411", "419", "4911_1" }, { "711", "719", "4913_4", "4913_5" },
				{ "551", "559", "4915_2" }, { "661", "669", "4916_1" }, { "611", "619", "4918_1" }, { "631", "639", "4919_1" },
				{ "731", "739", "4920_1" }, { "751", "759", "4921_1" }, { "721", "729", "4927_3" } };
	}	

	/**
	 * Uses the configured default encoding, so charset detection on the first read stays enabled.
	 */
	public EDIdata(String s, InputStream is)
	{
		this(s, is, null);
	}


	public EDIdata(String s, InputStream is, String enc)
	{
		// Resource bundle loaded from the package's own "Resources" bundle.
		resources = ResourceBundle.getBundle("wm.b2b.editn.Resources");
		_wrkStr = s;
		_idx = 0;
		_pis = is;
		ttlCount = 0;
		errors = new Vector(10);
		// A null encoding falls back to EDIDocTypeCommon.getEncoding(), and useDefaultCS records
		// that the choice can still be corrected by setEncoding.
		this.enc = enc == null ? EDIDocTypeCommon.getEncoding() : enc;

		if (enc == null)
			useDefaultCS = true;
		else
			useDefaultCS = false;
	}

	/**
	 * Sets record, field, sub-element and release characters in that order; init passes ' ' as
	 * release for X12 so getField does no release handling there.
	 */
	public void setDelimiters(char r, char f, char s, char rel)
	{
		_rDel = r;
		_fDel = f;
		_sDel = s;
		_relChar = rel;
	}

	public String getVersion()
	{
		return GRP_version;
	}


	public String getStandardString()
	{
		return _standard;
	}


	public int getStandard()
	{
		return _stnd;
	}


	public void setStandard(int stn)
	{
		_stnd = stn;
	}


	public void setVersionString(String version)
	{
		_versionString = version;
	}


	public String getVersionString()
	{
		return _versionString;
	}


	public String getEncodingUsed()
	{
		return this.enc;
	}


	/**
	 * Returns null rather than an empty array when no errors have been gathered; otherwise returns
	 * a copy, so clearing the vector later does not change the result.
	 */
	public IData[] getErrors()
	{
		if (errors.size() == 0)
			return null;
		IData[] id = new IData[errors.size()];
		errors.copyInto(id);
		return id;
	}


	public IData[] buildEnvelope() throws Exception
	{
		return buildEnvelope(false);
	}

	/**
	 * True when s is exactly the segment tag or starts with the tag followed by the field
	 * delimiter, so "GS" matches "GS*PO" but not "GSX*"; null or empty input gives false.
	 */
	private boolean isRecord(String s,String recordName,char _fDel) {
		if(s==null || s.length()==0 ||
				recordName==null || recordName.length()==0)
			return false;
		// when inbound documents are persisted unchanged, leading whitespace may precede the segment tag
		if("true".equals(System.getProperty("PersistUnchangedInboundEDIDocument"))){
			// With the persist-unchanged property set, getRecord keeps leading whitespace, so it
			// is skipped here before the tag test.
			int i=0;
			for (i=0; i<s.length() && Character.isWhitespace(s.charAt(i)); i++);
			if(i<s.length() && i>0){
				s=s.substring(i);
			}
		}
 		if((recordName.equals(s)))
  			return true;
 		else if (s.startsWith(recordName+_fDel))
 			return true;
		return false;
	}
	
	/**
	 * Returns one IData per interchange or bad-data block found in the input, in input order, or
	 * null when none was produced.
	 */
	public IData[] buildEnvelope(boolean grpOnly) throws Exception
	{
		grpOnly = false;

		groupOnly = grpOnly;
		// grpOnly is overwritten with false just above, so needContent is true on every call and
		// the content of each level is attached.
		needContent = !groupOnly;

		Vector ic = new Vector(4); // vector of InterChange data

		IData icdata = null, // interchange data
		gsdata = null; // group data
		IData[] ida = null;

		int lp = 0; // loop limiter - we don't necessarily process the entire interchange

		boolean badData = false;

		String str;
		// Two bytes are decoded only to test that the charset name is accepted; an unknown name
		// falls back to UTF-8.
		byte[] tba = { 67, 68 };// probe bytes to check that the encoding is supported
		try 
		{
			str = new String(tba, enc);
		}
		catch (UnsupportedEncodingException ue)
		{
			enc = "UTF-8";
		}
		// The first read may change enc through setEncoding before any text is parsed.
		getMore(true);
		do
		{
			// new ic
			int standardType = init();
			// init returns 0 for data that starts with no recognised envelope, or for UNA/ISA
			// after a UNA; that data goes to dumpBadData.
			if (standardType==0) {
				badData = true;
				str = "";
			} else {
				badData = false;
				str = getRecord();
			}
			// An empty record means no record terminator was found in the buffered text, reported
			// as a large segment.
			if (badData || str.length()==0) { // unknown envelope or large segment
				String err;
				if (badData) {
					err = "Unknown Envelope";
				} else {
					err = "Unexpected large segment";
				}
				// Passing null as icdata makes dumpBadData create the entry and add it to ic; lp
				// is reset so scanning continues at the next envelope it found.
				icdata = dumpBadData(null, ic, getStandard(), false, err);
				UNAtext = "";
				lp = 0; // hard reset
			}
			else if (standardType == VDA)
			{
				// A VDA transmission consumes the rest of the input, so lp is set to 25 to end the
				// loop; lp is otherwise only set to 0, so VDA is the only early exit.
				icdata = ICheader(str, ic, VDA);
				expectMoreData = false; // all is received
				lp = 25;

			}
			else if (isRecord(str,"ISA", _fDel))
			{
				// X12 has no UNA, so leftover UNA text must not be prefixed to this interchange.
				UNAtext = "";
				icdata = ICheader(str, ic, X12);
				lp = 0; // hard reset

			}
			else if (isRecord(str,"UNB", _fDel))
			{
				icdata = ICheader(str, ic, UNEDIFACT);
				lp = 0;

				// character encoding from the UNB data
				String  unbString    = ValuesEmulator.getString(icdata, "edidata");
				String  syntaxIdentifiefComp = getField(unbString, 0, _fDel, 1);
				String  characterEncoding    = getField(syntaxIdentifiefComp, 0, _sDel, 3);
				String encTemp = null;

				if ("ZZZ".equals(characterEncoding)) {
					// mutually defined, taken from the TPA
					IData tpaData = EDIDocTypeCommon.getTPAData(senderID,receiverID,null);
					String mutuallyDefinedEnc = (String) ValuesEmulator.get(tpaData, "mutuallyDefinedCharSet");
					if (mutuallyDefinedEnc != null)
						encTemp=mutuallyDefinedEnc;
				} else {
					encTemp=S00104toCharEncodingMap.get(characterEncoding);
				}

				// if still null, derive it from the syntax identifier
				if (encTemp == null) {			
					String  systaxIdentifier	  = getField(syntaxIdentifiefComp, 0, _sDel, 1);

					encTemp=SyntaxIdentifierCharEncodingMap.get(systaxIdentifier);

				}
			}
			else if (str.startsWith("UNA"))
			{
				// getRecord has split on the record delimiter, so the UNA text lacks its
				// terminator; offset locates the UNA start in _wrkStr so the character at position
				// 8 of it (the terminator) can be read, and it is 0 when UNA began at the buffer
				// start.
				int offset = _idx > str.length()+1 ? _idx - str.length() - 1 : 0;
				// the record delimiter follows the UNA segment itself
				setDelimiters(_wrkStr.charAt(8+offset), str.charAt(4), str.charAt(3), str.charAt(6));
				// Example: input "UNA:+.? 'UNB+..." gives str "UNA:+.? ", sub-element ':', field
				// '+', release '?', record '\'' and UNAtext "UNA:+.? '".
				UNAtext = str + _wrkStr.charAt(8+offset);
				lp = 0;
				hasUNA = true;
				expectMoreData = true;
			}
		}
		while ((_wrkStr.length() - _idx) > 0 && lp < 25); // hard stop at limit

		// A UNA was seen but no UNB completed it, so the UNA is written into the interchange
		// buffer and reported as bad data.
		if (expectMoreData)
		{
			append(UNAtext, IC, false); // update edidata w/UNA data
			dumpBadData(null, ic, getStandard(), true, "Unexpected end of data");
		}
		if (ic.size() > 0)
		{
			ida = new IData[ic.size()];
			ic.copyInto(ida);
		}

		return ida;
	}


	/**
	 * Trims the identifier, invokes the mapping service and returns its "id" output, or null when
	 * id is null; a failing call is logged and whatever "id" the pipeline holds is still returned.
	 */
	public static String getTNID(String qualifier, String id)
	{
		IData pipe = IDataFactory.create();
		if (id == null)
			return null;
		ValuesEmulator.put(pipe, "identifier", id.trim());
		ValuesEmulator.put(pipe, "qualifier", qualifier);
		try
		{
			Service.doInvoke(GET_TNID, pipe);
		}
		catch (Exception e)
		{
			EDILog.logError(EDILog.FAC_EDITN, 704, qualifier, id.trim(), e.toString());
			doLog("704", new String[] { qualifier, id.trim(), e.toString() }, 1);
		}
		// The debug log records the outcome of every lookup, including a null result.
		String ret = (String) ValuesEmulator.get(pipe, "id");
		EDILog.logDebug(EDILog.FAC_EDITN, 725, ret, qualifier, id.trim());
		doLog("725", new String[] { ret, qualifier, id.trim() }, 10);
		return ret;
	}


	/**
	 * Returns the buffer index of the next occurrence of test at or after _idx, or
	 * Integer.MAX_VALUE when absent, when the remainder is shorter than test, or when the match is
	 * at index 0, so callers can take the minimum of several searches.
	 */
	private int findValidEnv(String test)
	{
		if (_wrkStr == null || _wrkStr.length() == 0 || test == null || test.length() == 0)
			return Integer.MAX_VALUE;
		if ((_wrkStr.length() - _idx) < test.length()) // if remaining data is shorter than test
			return Integer.MAX_VALUE;
		int index;
		if ((index = _wrkStr.indexOf(test, _idx)) > 0)
			return index;
		return Integer.MAX_VALUE;

	}


	/**
	 * Adds skipped text to the interchange buffer without a delimiter and returns whether any bad
	 * data has been recorded; the pending UNA text is prefixed once and then cleared.
	 */
	private boolean appendBadData(boolean hasData, String data, boolean addUNA) throws Exception
	{
		boolean b = hasData;
		String s = "";
		if (addUNA && UNAtext != null && UNAtext.length() > 0)
		{
			s = UNAtext;
			UNAtext = "";
		}
		s += data;
		// The first chunk counts only if it has non-blank content, so leading whitespace alone
		// does not produce an invalid-data entry; after that every non-empty chunk is kept.
		if (!b)
		{
			if (s.trim().length() > 0)
			{
				append(s, IC, false, false);
				b = true;
			}
		}
		else if (s.length() > 0)
		{
			append(s, IC, false, false);
			b = true;
		}
		return b;
	}


	// if icdata is null then id is added to vector
	// Note: vt is not necessary envelope.
	private IData dumpBadData(IData icdata, Vector vt, int standard, boolean dumpanyway, String whatError) throws Exception
	{
		// Skips input up to the nearest ISA, UNA or UNB that is followed by a plausible next
		// header, keeping the skipped text as bad data, then turns id into an error entry carrying
		// that text; with dumpanyway false and only blank text skipped, no entry is built.
		boolean hasData = false;
		IData id = icdata == null ? IDataFactory.create() : icdata;
		// Any pending UNA no longer applies to the header that will be found next.
		hasUNA = false;
		getMore();
		boolean finish = false;
		boolean findGoodData = false;
		String goodData = null;
		while (!finish && (_wrkStr.length() - _idx) > 0)
		{
			// look for the next ISA, UNA or UNB
			int i, j;
			String b;
			String s;
			int l;
			int newUNAIndex;
			int newUNBIndex;
			// Each of the three searches returns MAX_VALUE when not found, so the smallest index
			// wins and goodData names its header.
			int newIndex = findValidEnv("ISA");
			goodData = "X12";
			newUNAIndex =  findValidEnv("UNA");
			if(newUNAIndex < newIndex){
				newIndex = newUNAIndex;
				goodData = "UNA";
			}

			newUNBIndex = findValidEnv("UNB");
			if (newUNBIndex < newIndex)
			{
				newIndex = newUNBIndex;
				goodData = "UNB";
			}
			// For each candidate, text before it is saved as bad data and the buffer is cut so the
			// candidate starts at index 0.
			if ((newIndex < Integer.MAX_VALUE) && "X12".equals(goodData))
			{ // there are more InterChanges
				b = _wrkStr.substring(_idx, newIndex);
				hasData = appendBadData(hasData, b, (!dumpanyway));
				_wrkStr = _wrkStr.substring(newIndex); // got rid of headers
				_idx = 0;
				getMore(); // resets _idx

				// now check that the records after ISA are GS
				if(_wrkStr.length() > 105){
					char recordDel = _wrkStr.charAt(105);
					if((i = getTestRecord(_idx, new String[] { "ISA" }, recordDel)) > 0)
					{
						if ((j = getTestRecord(i, new String[] { "GS" }, recordDel)) > 0)
						{
							findGoodData = true;
						}
					}
				}else{
					findGoodData = false;
				}
			}
			else if (newIndex < Integer.MAX_VALUE && "UNA".equals(goodData))
			{
				b = _wrkStr.substring(_idx, newIndex);
				hasData = appendBadData(hasData, b, (!dumpanyway));
				_wrkStr = _wrkStr.substring(newIndex); // got rid of headers
				_idx = 0;
				getMore(); // resets _idx

				// now check that the record after UNA is UNB
				if(_wrkStr.length() > 8){
					char recordDel = _wrkStr.charAt(8);
					if((i = getTestRecord(_idx, new String[] { "UNA" }, recordDel)) > 0)
					{
						if ((j = getTestRecord(i, new String[] { "UNB" }, recordDel)) > 0)
						{
							findGoodData = true;
						}
					}
				}else{
					findGoodData = false;
				}
			}
			else if (newIndex < Integer.MAX_VALUE && "UNB".equals(goodData))
			{
				b = _wrkStr.substring(_idx, newIndex);
				hasData = appendBadData(hasData, b, (!dumpanyway));
				_wrkStr = _wrkStr.substring(newIndex); // got rid of headers
				_idx = 0;
				getMore(); // resets _idx

				// now check that the record after UNB is UNG or UNH
				char recordDel = '\'';
				if ((i = getTestRecord(_idx, new String[] { "UNB" }, recordDel)) > 0)
				{
					if ((j = getTestRecord(i, new String[] { "UNG", "UNH" }, recordDel)) > 0)
					{
						findGoodData = true;
					}
				}else{
					findGoodData = false;
				}
			}
			// A failed check leaves finish false and consumes the matched three characters, so the
			// next loop pass searches beyond this candidate.
			if (findGoodData)
			{
				finish = true;
			}
			else
			{
				// With no candidate, all but the last two characters are consumed so that a header
				// split across reads can still be found after getMore; fewer than three remaining
				// characters are consumed whole.
				l = _wrkStr.length();
				if (newIndex < Integer.MAX_VALUE)
					s = _wrkStr.substring(_idx, _idx + 3);
				else if ((l - _idx) < 3)
					s = _wrkStr.substring(_idx);
				else
					s = _wrkStr.substring(_idx, l - 2);
				hasData = appendBadData(hasData, s, (!dumpanyway));
				_idx += s.length();
			}

			if (!finish)
				getMore(); // resets _idx
		}

		// Reading both buffers also resets them: the interchange content becomes the bad-data
		// payload and any group content is dropped.
		Object o = getStorage(IC);
		getStorage(GS); // just to clear
		UNAtext = "";
		// Existing keys are removed so a partly filled interchange entry is replaced by a pure
		// error entry.
		if (hasData || dumpanyway)
		{
			// hasData is set for any not purged data.
			// dumpanyway set for group or interchange. not set for record.
			String[] keys = ValuesEmulator.getKeys(id);
			for (int i = 0; i < keys.length; i++)
			{
				ValuesEmulator.remove(id, keys[i]);
			}
			String error = "Invalid data - [" + whatError + "]";

			IData[] errs = new IData[] { createError("", "", error) };
			ValuesEmulator.put(id, "hasError", errs);
			// Pending validation errors belong to the discarded data and are cleared.
			errors.setSize(0);
			ValuesEmulator.put(id, "standard", _standard);
			// 24 zeroes distinguish invalid data from regular partner IDs
			ValuesEmulator.put(id, "SenderID" , "000000000000000000000000");
			ValuesEmulator.put(id, "ReceiverID" , "000000000000000000000000");
			ValuesEmulator.put(id, "SenderIdentifier" , "");
			ValuesEmulator.put(id, "SenderQualifier" , "");
			ValuesEmulator.put(id, "ReceiverIdentifier" , "");
			ValuesEmulator.put(id, "ReceiverQualifier" , "");
			ValuesEmulator.put(id, "EnvelopeID", "");

			ValuesEmulator.put(id, "InvalidData", error);
			if (needContent)
			{
				if (o instanceof String)
					ValuesEmulator.put(id, "edidata", o);
				else
					ValuesEmulator.put(id, "_RID_", o);
			}
			// Only a newly created entry is added; an icdata passed in is already in the list.
			if (icdata == null)
				vt.addElement(id);
		}
		expectMoreData = false;


		return id;
	}

	/**
	 * Substring search: true if any key occurs anywhere in s.
	 */
	private static boolean findKey(String s, String[] keys) {
		return findKey(s,keys,false,null);
	}

	/**
	 * With a field delimiter, each key becomes key plus delimiter, so "GS" with '*' only matches
	 * "GS*"; onlyStartsWith limits the test to the start of s.
	 */
	private static boolean findKey(String s, String[] keys, boolean onlyStartsWith,String _fDel) {
		if(s==null || keys==null || !(keys instanceof String[]))
			return false;

		String testKey;
		for(int i=0;i<keys.length;i++) {
			testKey = _fDel==null?keys[i]:keys[i]+_fDel;
			if(onlyStartsWith && s.startsWith(testKey))
				return true;
			else if (!onlyStartsWith && s.indexOf(testKey)>=0)
				return true;
		}
		return false;
	}

	/**
	 * Builds the entry for one interchange whose header s has just been read, adds it to vt, then
	 * reads records until the trailer, handing groups, TA1s and bare messages to the lower-level
	 * methods; on bad data it returns the entry as rewritten by dumpBadData.
	 */
	private IData ICheader(String s, Vector vt, int standard) throws Exception
	{

		IData id = IDataFactory.create();
		// Later group, TA1 and transaction documents copy this header, so it must be set before
		// any of them is built.
		IC_header = s; // renewed everytime
		GRP_header = null; // reset for each interchange, in case groups aren't to follow

		// The entry is added before parsing so it stays in the result even if parsing stops early.
		vt.addElement(id);
		Vector nvt = new Vector(4); // vector for Group data

		Vector<IData> ta1vt = new Vector<IData>(4); // vector for TA1 data

		IData[] grp = null;
		TransactionInfoSet transactionInfoSet = null;
		int vsz = 0;

		int type = IC;
		int GScnt = 0; // count of Group records

		int TA1cnt = 0; // count of TA1 records
		
		// Cleared only when the trailer is found; otherwise the end of the method reports
		// "Unexpected end of data".
		expectMoreData = true;

		if (standard == VDA)
		{
			_standard = "VDA";
			ValuesEmulator.put(id, "version", getVersionString());
			// Characters 28 to 32 of the VDA header record are used as the envelope ID.
			IC_ctrl = s.substring(28, 33);
			ValuesEmulator.put(id, "EnvelopeID", IC_ctrl);
		}
		else if (standard == X12)
		{
			_standard = "X12";

			// ISA05/ISA07 are the qualifiers and ISA06/ISA08 the identifiers; unresolved partners
			// get the 24-zero ID.
			sdr_qual = getField(s, 0, _fDel, 5);
			rvr_qual = getField(s, 0, _fDel, 7);
			String ISA06 = getField(s, 0, _fDel, 6);
			String ISA08 = getField(s, 0, _fDel, 8);
			senderID = getTNID(sdr_qual, ISA06);
			if( senderID == null )
		            senderID = "000000000000000000000000";  
			receiverID = getTNID(rvr_qual, ISA08);
			if( receiverID == null )
	            receiverID = "000000000000000000000000";	
			ValuesEmulator.put(id, "SenderID" , senderID);
			ValuesEmulator.put(id, "ReceiverID" , receiverID);
			ValuesEmulator.put(id, "SenderIdentifier" , ISA06);
			ValuesEmulator.put(id, "SenderQualifier" , sdr_qual);
			ValuesEmulator.put(id, "ReceiverIdentifier" , ISA08);
			ValuesEmulator.put(id, "ReceiverQualifier" , rvr_qual);

			// ISA13 is the control number that the IEA trailer must repeat in its second field.
			IC_ctrl = getField(s, 0, _fDel, 13);
			ValuesEmulator.put(id, "EnvelopeID", IC_ctrl);

			ValuesEmulator.put(id, "date", getField(s, 0, _fDel, 9));
			ValuesEmulator.put(id, "time", getField(s, 0, _fDel, 10));
			ValuesEmulator.put(id, "version", getField(s, 0, _fDel, 12));
			ValuesEmulator.put(id, "ACKrequested", getField(s, 0, _fDel, 14));
			ValuesEmulator.put(id, "testIndicator", getField(s, 0, _fDel, 15));
		}
		else
		{
			// UNEDIFACT
			_standard = "UNEDIFACT"; // may be changed to EANCOM or ODETTE in TXheader

			// UNB01 components 0, 1, 2 and 4 are stored as syntax identifier, syntax version,
			// directory version and syntax release; they later pick the envelope schema in
			// checkError.
			String comp = getField(s, 0, _fDel, 1);
			String syntaxIdentifier = getField(comp, 0, _sDel, 0);
			String syntaxVersionNumber = getField(comp, 0, _sDel, 1);
			String directoryVersionNumber = getField(comp, 0, _sDel, 2);
			String syntaxReleaseNumber = getField(comp, 0, _sDel, 4);
			comp = getField(s, 0, _fDel, 2);
			sdr_qual = getField(comp, 0, _sDel, 1);
			String sdr_id= getField(comp, 0, _sDel, 0);
			
			String senderInternalSubIdentification = getField(comp, 0, _sDel, 3);			
			// A fourth sender component means internal identification fields are present;
			// otherwise the third component, or the sender ID when it is blank, becomes the
			// reverse routing address.
			if(senderInternalSubIdentification != null){
				String senderInternalIdentification = getField(comp, 0, _sDel, 2);
				ValuesEmulator.put(id, "SenderInternalIdentification", senderInternalIdentification);
				ValuesEmulator.put(id, "SenderInternalSubIdentification", senderInternalSubIdentification);
			} else {
				// reverse routing address, defaults to the sender id
				String psdr = getField(comp, 0, _sDel, 2);
				if (psdr == null || psdr.trim().length() == 0) {
					psdr = sdr_id;
				}
				ValuesEmulator.put(id, "ReverseRouteSID", psdr);
			}
			// Trims and maps the UNB02 identifier and qualifier through the partner lookup,
			// substituting 24 zeros when unresolved.
			senderID = getTNID(sdr_qual, sdr_id);
			if( senderID == null )
		            senderID = "000000000000000000000000";  
			
			comp = getField(s, 0, _fDel, 3);

			rvr_qual = getField(comp, 0, _sDel, 1);
			String rvr_id = getField(comp, 0, _sDel, 0);
			String receiverInternalSubIdentification = getField(comp, 0, _sDel, 3);			
			if(receiverInternalSubIdentification != null){
				String receiverInternalIdentification = getField(comp, 0, _sDel, 2);
				ValuesEmulator.put(id, "ReceiverInternalIdentification", receiverInternalIdentification);
				ValuesEmulator.put(id, "ReceiverInternalSubIdentification", receiverInternalSubIdentification);
			} else {
				// reverse routing address, defaults to the receiver id
				String prvr = getField(comp, 0, _sDel, 2);
				if (prvr == null || prvr.trim().length() == 0) {
					prvr = rvr_id;
				}
				ValuesEmulator.put(id, "ReverseRouteRID", prvr);
			}
			receiverID = getTNID(rvr_qual, rvr_id);
			if( receiverID == null )
	            receiverID = "000000000000000000000000";			
			ValuesEmulator.put(id, "SenderID", senderID);
			ValuesEmulator.put(id, "ReceiverID", receiverID);
			ValuesEmulator.put(id, "SenderIdentifier", sdr_id);
			ValuesEmulator.put(id, "SenderQualifier", sdr_qual);
			ValuesEmulator.put(id, "ReceiverIdentifier", rvr_id);
			ValuesEmulator.put(id, "ReceiverQualifier", rvr_qual);

			ValuesEmulator.put(id, "SyntaxIdentifier", syntaxIdentifier);
			ValuesEmulator.put(id, "DirectoryVersionNumber", directoryVersionNumber);			
			ValuesEmulator.put(id,"SyntaxReleaseNumber",syntaxReleaseNumber);			
			ValuesEmulator.put(id, "SyntaxVersionNumber",syntaxVersionNumber );
			
			IC_ctrl = getField(s, 0, _fDel, 5);
			ValuesEmulator.put(id, "EnvelopeID", IC_ctrl);

			comp = getField(s, 0, _fDel, 4);
			ValuesEmulator.put(id, "date", getField(comp, 0, _sDel, 0));
			ValuesEmulator.put(id, "time", getField(comp, 0, _sDel, 1));

			
			// UNB07 is stored as GroupType.
			String gt = getField(s, 0, _fDel, 7);
			ValuesEmulator.put(id, "GroupType", gt);
			if ("CONTRL".equals(gt))
			{
				groupOnly = false;
			}
			ValuesEmulator.put(id, "ACKrequested", getField(s, 0, _fDel, 9));
			ValuesEmulator.put(id, "testIndicator", getField(s, 0, _fDel, 11));

		}

		// VDA has no segment trailers: the whole transmission becomes one transaction and the
		// interchange content.
		if (standard == VDA)
		{
			transactionInfoSet = new TransactionInfoSet();
			TransactionInfo transInfo = new TransactionInfo();
			transInfo.start = transactionInfoSet.getDataSize();
			
			transInfo.standard  = getStandardString();
			transInfo.version  = getVersionString();
			
			// Version "4927_3" gives type "4927_1"; others use the first four characters, so
			// "4905_4" gives "4905".
			if (transInfo.version.startsWith("4927")) {
				transInfo.type  = "4927_1";
			} else {
				transInfo.type  = getVersionString().substring( 0 , 4 );
			}

			transInfo.DocumentID = IC_ctrl;	//EnvelopeID
			// the transmission is the whole input: read the rest of the stream
			int vdaIdx = _idx;
			StringBuilder vdaData = new StringBuilder(_wrkStr);
			while (!_done && _pis != null)
			{
				_idx = _wrkStr.length();
				getMore();
				if (!_done)
					vdaData.append(_wrkStr);
			}
			_wrkStr = vdaData.toString();
			_idx = vdaIdx;
			// The transaction gets the full text with no added delimiter, and the same text is
			// then written to the interchange buffer.
			append(_wrkStr, TX, true, false, transactionInfoSet);
			transInfo.length = transactionInfoSet.getDataSize() - transInfo.start;
			transactionInfoSet.appendInfo(transInfo);
			transactionInfoSet.closeOutputStream();
			ValuesEmulator.put(id,"transaction",transactionInfoSet);

			// append it, then take it out for IC
			append(_wrkStr, IC, true, false);
			if (needContent)
			{
				Object o = getStorage(IC);
				if (o instanceof String)
					ValuesEmulator.put(id, "edidata", o);
				else
					ValuesEmulator.put(id, "_RID_", o);
			}
			return id;
		}
		
		// Header validation errors land in the shared errors vector and are attached when the
		// trailer is reached.
		checkError(s, id);
		// UNAtext already ends with its terminator, so the UNA and UNB become two records of the
		// interchange content.
		append(UNAtext + s, IC, false); // append interchange header
		boolean lastRecordUNO = false;
		boolean lastRecordUNH = false;
		while ((_wrkStr.length() - _idx) > 0)
		{
			String rec = getRecord();

			// a UNO segment directly after UNH is kept with the interchange
			if(rec.startsWith("UNO") && lastRecordUNH) {
				append(rec, IC, false);
				lastRecordUNO = true;
				lastRecordUNH = false;
				continue;
			}
			if (rec == null) continue;
			// A TA1 is written to the interchange content here and also passed to TA1header below.
			if (rec.startsWith("TA1")) {
				append(rec, IC, false);
			}
			// loop through getting headers until IEA or UNZ found
			if (((standard == X12) && isRecord(rec,"IEA",_fDel)) || ((standard == UNEDIFACT) && isRecord(rec,"UNZ",_fDel)))
			{
				// The UNA delimiters end with this interchange, so the next header may be a new
				// UNA.
				if (rec.startsWith("UNZ")) {
					hasUNA = false;
				}

				// Bare messages store the transaction set; otherwise any collected groups are
				// stored as the "group" array; after a TA1 neither is stored here.
				if (type != TA1)
				{
					if (type == TX)
					{
						if (transactionInfoSet != null) transactionInfoSet.closeOutputStream();
						if (needContent) ValuesEmulator.put(id, "transaction", transactionInfoSet);
					}
					else if ((vsz = nvt.size()) > 0)
					{
						grp = new IData[vsz];
						nvt.copyInto(grp);
						ValuesEmulator.put(id, "group", grp);
					}
				}
				// The trailer is appended before getStorage so the interchange content ends with
				// it.
				append(rec, IC, false); // add trailer to IC record

				if (needContent)
				{
					Object o = getStorage(IC);
					if (o instanceof String)
						ValuesEmulator.put(id, "edidata", o);
					else
						ValuesEmulator.put(id, "_RID_", o);
				}

				expectMoreData = false;
				// verify control number and group count
				String cntr = getField(rec, 0, _fDel, 2);
				// The trailer's second field must equal the header control number, for example
				// ISA13 and IEA02.
				if (!cntr.equals(IC_ctrl))
					if (standard == X12)
						errors.addElement(createError("/Values/ISA/ISA13", "CC"+getStandardString()+"-0050", "IC control number ISA13 ("+IC_ctrl+") <> IEA02(" + cntr + ")"));
					else
						errors.addElement(createError("/Values/UNB/UNB05", "CC"+getStandardString()+"-0050", "IC control number UNB05 ("+IC_ctrl+") <> UNZ02(" + cntr + ")"));
				// An unparsable count stays 0; the count is accepted when it matches either the
				// group count or the TA1 count.
				cntr = getField(rec, 0, _fDel, 1).trim();
				int c = 0;
				try
				{
					c = Integer.parseInt(cntr);
				}
				catch (NumberFormatException nf)
				{
				}
				// Example: two GS groups and an IEA01 of "1" give the mismatch error.
				if ( (c != GScnt) && (c != TA1cnt) )
				{
					if (standard == X12)
						errors.addElement(createError("/Values/ISA/IEA/IEA01", "CC"+getStandardString()+"-0060", "Actual group count (" + GScnt + ") doesn't match with IEA01 (" + c + ")"));
					else
						errors.addElement(createError("/Values/UNB/UNZ/UNZ01", "CC"+getStandardString()+"-0060", "Actual group count (" + GScnt + ") doesn't match with UNZ01 (" + c + ")"));
				}
				// Errors from the whole interchange, including its groups and messages, are
				// attached to this entry and the vector is emptied for the next one.
				IData[] err = getErrors();
				if (err != null)
				{
					errors.setSize(0);
					ValuesEmulator.put(id, "hasError", err);
				}
				break;
			}
			else if (((standard == X12) && isRecord(rec,"TA1",_fDel)))
			{

				// type stays TA1 so the trailer handling does not store groups for this
				// interchange.
				type = TA1;
				TA1cnt++;
				// A false result (time field shorter than four characters) ends parsing of this
				// interchange right away.
				if (!TA1header(rec, ta1vt, X12, id,senderID,receiverID))
					return id;
				if ((vsz = ta1vt.size()) > 0)
				{
					IData[] ta1 = new IData[vsz];
					ta1vt.copyInto(ta1);
					ValuesEmulator.put(id, "TA1", ta1);
				}

			}
			else if (((standard == X12) && isRecord(rec,"GS",_fDel)))
			{ // create GS stuff here, then go on
				// For X12, GScnt counts GS groups, incremented before the group is parsed.
				type = IC;
				GScnt++;
				if (!GSheader(rec, nvt, X12, id))
					return id;
			}
			else if (((standard == UNEDIFACT) && isRecord(rec,"UNG",_fDel)))
			{	// create UNG stuff here, then go on
				// GSheader returns false after it has already reported bad data, so the entry is
				// returned as it stands.
				if (!GSheader(rec, nvt, UNEDIFACT, id))
					return id;
				GScnt++;
				type = GS;
			}
			else if (standard == UNEDIFACT && (isRecord(rec,"UNH",_fDel)))
			{
				// message directly inside the interchange, without a group
				lastRecordUNH = true;
				// Bare EDIFACT messages share one TransactionInfoSet per interchange.
				if (transactionInfoSet == null) transactionInfoSet = new TransactionInfoSet();
				if (!TXheader(rec, nvt, UNEDIFACT, id, id, true,transactionInfoSet))
					return id;
				// Message segments also fall through into the group buffer; without a group that
				// content is not needed and is discarded here.
				getStorage(GS);
				GScnt++;
				type = TX;
			}
			else
			{
				// bad data - should be a header record
				boolean needpushback = findKey(rec,new String[]{"ISA","UNA","UNB"});
				// A record that contains an envelope tag is put back so the outer loop can start a
				// new interchange from it; other unexpected records become part of the bad data.
				if (needpushback) {
					pushback(rec);
				} else if (!lastRecordUNO) {
					append(rec, IC, false);
				}
				// A record after a UNO segment is kept and parsing goes on instead of failing.
				if(lastRecordUNO) {
					append(rec, IC, false);
					lastRecordUNO = false;
					continue;
				}
				String err ;
				if(rec.length() == 0) {
					err = "Unexpected large segment";
				} else {
					err = "Unexpected segment: " + rec;
				}

				if (transactionInfoSet != null) transactionInfoSet.closeOutputStream();				
				return dumpBadData(id, vt, getStandard(), true, err);
			}
			lastRecordUNO = false;
		}
		// Input ran out before IEA/UNZ; the partial interchange is reported as invalid data.
		if (expectMoreData)
		{
			if (transactionInfoSet != null) transactionInfoSet.closeOutputStream();
			return dumpBadData(id, vt, getStandard(), true, "Unexpected end of data");
		}
		else
		{
			// Successful end: the UNA applies only to this interchange, and EDIFACT interchanges
			// take the version found in their group or first message.
			UNAtext = "";
			ValuesEmulator.put(id, "standard", _standard);
			if (standard == UNEDIFACT)
				ValuesEmulator.put(id, "version", GRP_version);			
			return id;
		}
	}

	/**
	 * Looks ahead from _idx without moving it and returns the second field of the first record
	 * tagged segment, or "" when none is found; it changes foundDel, so callers save and restore
	 * that flag.
	 */
	private String getControNumber(String segment) {
		String retVal ="";

		String rec =null;
		int i = 0;
		int tempIndex = _idx;

		while (tempIndex <= _wrkStr.length())
		{

			// Records are split on the record delimiter with delimiter checking, so an
			// unterminated tail gives null and ends the search.
			rec = getField(_wrkStr, tempIndex, _rDel, 0,true);

			if ( rec == null ) return "";

			tempIndex += rec.length();
			// The position moves past the record and, if one was found, its terminator, matching
			// how getRecord advances.
			if(foundDel) tempIndex += 1;

			for (i = 0; i < rec.length() && Character.isWhitespace(rec.charAt(i)); i++)
				;
			if (i >= rec.length())
				continue;
			if (i > 0)
				rec = rec.substring(i);
			if (isRecord(rec,segment,_fDel)) {
				retVal = getField(rec, 0, _fDel, 2);
				break;
			}
		}

		return retVal;
	}

	/**
	 * Builds one error entry with the path, code and message keys used throughout.
	 */
	private IData createError(String path, String code, String msg)
	{
		IData er = IDataFactory.create();
		ValuesEmulator.put(er, "pathName", path);
		ValuesEmulator.put(er, "errorCode", code);
		ValuesEmulator.put(er, "errorMessage", msg);
		return er;
	}


	/**
	 * Builds one group entry from header s into vt and reads records until GE/UNE, passing each
	 * ST/UNH to TXheader; returns false after reporting bad data so callers stop.
	 */
	private boolean GSheader(String s, Vector vt, int standard, IData ICInfo) throws Exception
	{
		IData id = IDataFactory.create();

		GRP_header = s;
		vt.addElement(id);
		Vector nvt = new Vector(4); // vector for Group data

		int GScnt = 0; // count of transactions in the group
		String gCtrl = null; // Group Control Number - GS06 for X12, UNG05 for EDIFACT
		String controlNumber = ValuesEmulator.getString(ICInfo, "EnvelopeID");

		// The X12 trailer test requires this to be false, so a GE before any ST is treated as an
		// unexpected segment; UNE is accepted at any time.
		boolean needStartTransaction = true; // a group trailer is only accepted after a transaction
		TransactionInfoSet transactionInfoSet = null;
		
		if (standard == X12)
		{
			ValuesEmulator.put(id, "SenderID" , getField(s, 0, _fDel, 2));
			ValuesEmulator.put(id, "ReceiverID", getField(s, 0, _fDel, 3));
			gCtrl = getField(s, 0, _fDel, 6);
			ValuesEmulator.put(id, "date", getField(s, 0, _fDel, 4));
			ValuesEmulator.put(id, "time", getField(s, 0, _fDel, 5));

			// Examples for GS08: "004010" gives "4010"; "004010UCS" sets _standard to UCS and
			// gives "4010"; "004010VICS" sets VICS.
			GRP_version = getField(s, 0, _fDel, 8);			
			if( GRP_version == null )
                GRP_version = "";			
			// Longer values are trimmed by marker: RIFMAT keeps characters 2 to 11, CHRY and FORD
			// 2 to 9, GM 2 to 7, others 2 to 5.
			if (GRP_version.length() > 6)
			{
				if (GRP_version.charAt(6) == 'U' || GRP_version.charAt(6) == 'u')
					_standard = "UCS";
				if (GRP_version.charAt(6) == 'V' || GRP_version.charAt(6) == 'v')
					_standard = "VICS";

				if (GRP_version.indexOf("RIFMAT") != -1)
					GRP_version = GRP_version.substring(2, 12);
				else if (GRP_version.indexOf("CHRY") != -1)
					GRP_version = GRP_version.substring(2, 10);
				else if (GRP_version.indexOf("GM") != -1)
					GRP_version = GRP_version.substring(2, 8);
				else if (GRP_version.indexOf("FORD") != -1)
					GRP_version = GRP_version.substring(2, 10);
				else
					GRP_version = GRP_version.substring(2, 6);				
			}
			else if (GRP_version.length() > 2)
				GRP_version = GRP_version.substring(2);			
		}
		else
		{
			// EDIFACT
			ValuesEmulator.put(id, "SenderID" , getField(getField(s, 0, _fDel, 2), 0, _sDel, 0));
			// UNG02 and UNG03 are composites; only the first component is kept as the ID.
			ValuesEmulator.put(id, "ReceiverID" , getField(getField(s, 0, _fDel, 3), 0, _sDel, 0));
			gCtrl = getField(s, 0, _fDel, 5);
			String comp = getField(s, 0, _fDel, 4);
			ValuesEmulator.put(id, "date", getField(comp, 0, _sDel, 0));
			ValuesEmulator.put(id, "time", getField(comp, 0, _sDel, 1));
			String std = getField(s, 0, _fDel, 6);
			comp = getField(s, 0, _fDel, 7);

			// UNG07 holds version and release; a two-digit numeric version from 1 to 99 is
			// combined with a short release, e.g. "90:1" gives "901", or "90" when the UNG06
			// agency is "OD".
			String vr = getField(comp, 0, _sDel, 1);
			if (vr != null)
			{
				if (vr.length() < 3)
				{
					String rl = getField(comp, 0, _sDel, 0);
					if (rl != null)
					{
						if (rl.length() > 1)
						{
							int ri = 0;
							try
							{
								ri = Integer.parseInt(rl);
							}
							catch (NumberFormatException nf)
							{
							}
							if (ri > 0 && ri < 100)
							{
								if ("OD".equals(std))
									vr = rl; // rl just contains the version
								else
									vr = rl + vr; // add rl to vr if it is an actual release
							}
						}
					}

				}
			}

			GRP_version = vr;


		}
		// Field 1 of the group header is stored as GroupType.
		String gt = getField(s, 0, _fDel, 1);
		ValuesEmulator.put(id, "GroupType", gt);
		if ("FA".equals(gt) || "CONTRL".equals(gt))	// report-type group
		{
			groupOnly = false;
		}
		ValuesEmulator.put(id, "EnvelopeID", IC_ctrl);
		ValuesEmulator.put(id, "GroupID", gCtrl);
		checkError(s, id);
		// Each group's content starts with the interchange header so it can stand alone as a
		// document; thisOnly keeps that copy out of the interchange content.
		append(UNAtext + IC_header, GS, true); // interchange header in each group
		// thisOnly is false, so the group header is also added to the interchange content.
		append(s, GS, false);

		while ((_wrkStr.length() - _idx) > 0)
		{
			String rec = getRecord();

			// Precedence makes this (after a transaction, X12 GE) or (EDIFACT UNE).
			if ( (!needStartTransaction && (standard == X12) && isRecord(rec,"GE",_fDel))|| (standard == UNEDIFACT) && isRecord(rec,"UNE",_fDel))
			{

				if (!groupOnly)
				{
					
					append(rec, GS, false);
					// getControNumber changes foundDel; the trailer's value is restored before
					// appending so the added IEA/UNZ gets a correct terminator.
					boolean tempFD = foundDel;
					if (standard == X12)
					{
						String controlNum = getControNumber("IEA");
						foundDel = tempFD;
						if((controlNum ==null) || "".equals(controlNum)) controlNum = controlNumber;
						// The group document is closed with an added interchange trailer counting
						// 1 group and carrying the real trailer's control number if found ahead,
						// otherwise this interchange's EnvelopeID.
						append("IEA" + _fDel + "1" + _fDel + controlNum, GS, true);
					}
					else
					{
						String controlNum = getControNumber("UNZ");
						foundDel = tempFD;
						if((controlNum ==null) || "".equals(controlNum)) controlNum = controlNumber;
						append("UNZ" + _fDel + "1" + _fDel + controlNum, GS, true);
					}

					if (needContent)
					{
						Object o = getStorage(GS);
						if (o instanceof String)
							ValuesEmulator.put(id, "edidata", o);
						else
							ValuesEmulator.put(id, "_RID_", o);
					}

					if (transactionInfoSet != null) transactionInfoSet.closeOutputStream();
					if (needContent) ValuesEmulator.put(id, "transaction", transactionInfoSet);

					// The trailer's second field must equal the group control number, GS06 or
					// UNG05.
					String cntr = getField(rec, 0, _fDel, 2);
					if (!cntr.equals(gCtrl))
					{
						if (standard == X12)
							errors.addElement(createError("/Values/ISA/GS/GS06", "CC"+getStandardString()+"-0030", "Function group control number not match. GS06("+gCtrl+") <> GE02(" + cntr + ")"));
						else
							errors.addElement(createError("/Values/UNB/UNG/UNG05", "CC"+getStandardString()+"-0030", "Function group control number not match. UNG05("+gCtrl+") <> UNE02(" + cntr + ")"));
					}					
					cntr = getField(rec, 0, _fDel, 1).trim();
					int c = 0;
					try
					{
						// Counts must be 1 to 6 digits; a bad value adds an error and leaves c at
						// 0, which is then compared as well.
						c = checkPositiveNumber(cntr, 1, 6);
					}
					catch (NumberFormatException nf)
					{
						if (standard == X12)
						  errors.addElement(createError("/Values/ISA/GS/GE/GE01", "CC"+getStandardString()+"-0040",	"GE01 ("+ cntr + ") " + nf.getMessage()));
						else
						  errors.addElement(createError("/Values/UNB/UNG/UNE/UNE01", "CC"+getStandardString()+"-0040", "UNE01 (" + cntr + ") " + nf.getMessage()));
					}	

					// GScnt here counts the transactions in this group, e.g. three STs require
					// GE01 = 3.
					if (c != GScnt)
					{
						if (standard == X12)
							errors.addElement(createError("/Values/ISA/GS/GE/GE01", "CC"+getStandardString()+"-0040", "Actual document count ("+ GScnt + ") doesn't match with GE01 (" + c + ")"));
						else
							errors.addElement(createError("/Values/UNB/UNG/UNE/UNE01", "CC"+getStandardString()+"-0040", "Actual document count ("+ GScnt + ") doesn't match with UNE01 (" + c + ")"));
					}				
				}
				break;
			}			
			else if (standard == X12 && isRecord(rec,"ST",_fDel))
			{
				// Transactions of a group share one TransactionInfoSet created on the first one.
				needStartTransaction = false;
				
				if (transactionInfoSet == null) transactionInfoSet = new TransactionInfoSet();
				if (!TXheader(rec, nvt, X12, id, ICInfo, false,transactionInfoSet))
					return false;
				GScnt++;
			}		
			else if (standard == UNEDIFACT  && isRecord(rec,"UNH",_fDel)) {
				needStartTransaction = false;
				
				if (transactionInfoSet == null) transactionInfoSet = new TransactionInfoSet();
				if (!TXheader(rec, nvt, UNEDIFACT, id, ICInfo, false, transactionInfoSet))
					return false;
				GScnt++;
			}
			else
			{
				// Unexpected record: a pushed-back envelope tag is reread by the caller;
				// dumpBadData then rewrites the interchange entry as invalid data.
				boolean needpushback = findKey(rec,new String[]{"ISA","UNA","UNB"});
				if (needpushback) {
					pushback(rec);
				} else {
					append(rec, GS, false);
				}
				String err ;
				if(rec.length() == 0) {
					err = "Unexpected large segment";
				} else {
					err = "Unexpected segment: " + rec;
				}

				dumpBadData(ICInfo, vt, getStandard(), true, err);
				if (transactionInfoSet != null) transactionInfoSet.closeOutputStream();
				return false;
			}
		}
		// _standard may have been changed to UCS, VICS, EANCOM or ODETTE while parsing the group.
		ValuesEmulator.put(id, "standard",_standard);
		ValuesEmulator.put(id, "version", GRP_version);
		return true;
	}

	/**
	 * Checks one TA1 record field by field, adds its entry to vt and builds a standalone document
	 * for it with an added IEA; returns false only when the time field has fewer than four
	 * characters.
	 */
	private boolean TA1header(String record, Vector<IData> vt, int standard, IData ICInfo, String senderId, String receiverID) throws Exception {
		// TA1*322394081*000530*1417*A*029+
		IData id = IDataFactory.create();
		vt.addElement(id);
		// numbers in the Ta10x fields have predefined length. So testing the length
		Vector<IData> ta1Errors = new Vector<IData>(10);
		// Example: "TA1*322394081*000530*1417*A*029" has 3+9+6+4+1+3 = 26 data characters and 5
		// separators, giving the required 31.
		record = record.trim();
		if (record.length() != 31) {
			ta1Errors.addElement(createError("TA1", "001", "Length of the TA1 segment should be 31"));		
		}
		String controlNumber = ValuesEmulator.getString(ICInfo, "EnvelopeID");
		String ta1ID = getField(record, 0, _fDel, 1);
		// TA101 must be exactly 9 characters and parse as an int.
		if (ta1ID.length()!= 9) {
			ta1Errors.addElement(createError("TA1/Ta101", "002", "Length of the TA1 Id should be 9"));							
		}
		if (!isInteger(ta1ID)) {
			ta1Errors.addElement(createError("TA1/Ta101", "002", "TA1 Id should be an integer"));							
		}
		ValuesEmulator.put(id, "TA1ID", ta1ID);
		//yyMMdd
		String date = getField(record, 0, _fDel, 2);
		char[] charArray = date.toCharArray(); 		
		boolean charFoundinDate = false;
		for ( char ch  : charArray) {
			if (!Character.isDigit(ch)) {
				ta1Errors.addElement(createError("TA1/Ta102", "003", "Date should be represented in digits"));						
				charFoundinDate = true;
			}
		}

		// Date is yyMMdd; characters 2-3 are the month and 4-5 the day, so "000530" gives month 5,
		// day 30.
		if (!charFoundinDate && charArray.length >= 6) {
			int month = Integer.parseInt("" + charArray[2] + charArray[3])  ;
			if (month > 12) {
				ta1Errors.addElement(createError("TA1/Ta102", "005", "Month should not be greater than 12"));									
			}

			int day = Integer.parseInt("" + charArray[4] +charArray[5] ) ;
			if (day > 31) {
				ta1Errors.addElement(createError("TA1/Ta102", "006", "Date should not be greater than 31"));												
			}
		}			
		ValuesEmulator.put(id, "date",date);

		boolean charFoundinTime = false;

		String time = getField(record, 0, _fDel, 3);
		charArray = time.toCharArray();
		// The time field is indexed up to position 3 below, so fewer than four characters return
		// false.
		if (charArray.length < 4 )
			return false;//just guard 
		for ( char ch  : charArray) {
			if (!Character.isDigit(ch)) {
				ta1Errors.addElement(createError("TA1/Ta103", "007", "Time should be represented in digits"));		
				charFoundinTime = true;
			}
		}


		if (!charFoundinTime) {
			// Time is HHmm; "1417" gives hour 14 and minute 17.
			int hour = Integer.parseInt("" + charArray[0] + charArray[1])  ;

			if (hour > 24) {

				ta1Errors.addElement(createError("TA1/Ta103", "008", "Hour should not be greater than 24"));							
			}

			int minutes = Integer.parseInt("" + charArray[2] +charArray[3] ) ;

			if (minutes > 60) {
				ta1Errors.addElement(createError("TA1/Ta103", "009", "Minute should not be greater than 60"));								
			}
		}

		ValuesEmulator.put(id, "time", time);

		String status = getField(record, 0, _fDel, 4);

		// TA104 must be A, R or E in either case.
		if (!status.equalsIgnoreCase("A") && !status.equalsIgnoreCase("R")&& !status.equalsIgnoreCase("E") ) {
			ta1Errors.addElement(createError("TA1/Ta104", "010", "Status should be either 'A' or 'R' or' E' "));							
		}
		ValuesEmulator.put(id, "TA1Status",status );

		String code = getField(record, 0, _fDel, 5);

		ValuesEmulator.put(id, "TA1Code", code);

		ValuesEmulator.put(id, "EnvelopeID", IC_ctrl);
		ValuesEmulator.put(id, "SenderID" , senderId);
		ValuesEmulator.put(id, "ReceiverID" , receiverID);

		checkError(record, id);

		// The TA1 document is the interchange header plus the TA1 plus an added trailer, written
		// only to the TA1 buffer.
		append(UNAtext + IC_header, TA1, true);
		append(record, TA1, true);
		// getControNumber changes foundDel, so it is saved around the lookahead for IEA02.
		boolean tempFD = foundDel;
		String controlNum = getControNumber("IEA");
		foundDel = tempFD;
		if((controlNum ==null) || "".equals(controlNum)) controlNum = controlNumber;
		append("IEA" + _fDel + "1" + _fDel + controlNum, TA1, true);

		Object o = getStorage(TA1);
		if (o instanceof String)
			ValuesEmulator.put(id, "edidata", o);
		else
			ValuesEmulator.put(id, "_RID_", o);

		// Errors are attached only to this TA1 entry and are not added to the shared errors
		// vector.
		if( ta1Errors.size() != 0 ) {
			ValuesEmulator.put(id, "hasError", ta1Errors);
		}

		ValuesEmulator.put(id, "standard", _standard);
		ValuesEmulator.put(id, "version", GRP_version);
		return true;
	}


	/**
	 * Reads one message from header s through its SE/UNT into transactionInfoSet, recording its
	 * offset, length and header values in a TransactionInfo; info supplies sender, receiver,
	 * envelope and group IDs (the interchange itself when fromICheader is true).
	 */
	private boolean TXheader(String s, Vector vt, int standard, IData info, IData ICInfo, boolean fromICheader,TransactionInfoSet transactionInfoSet) throws Exception
	{
		TransactionInfo transInfo = new TransactionInfo();
		// start and length delimit this message inside the shared data of the set.
		transInfo.start = transactionInfoSet.getDataSize();
		transInfo.SenderID = (String) ValuesEmulator.get(info, "SenderID");
		transInfo.ReceiverID = (String) ValuesEmulator.get(info, "ReceiverID");
		transInfo.EnvelopeID = (String) ValuesEmulator.get(info, "EnvelopeID");
		
		String gID = null;
		
		// Without a group, the interchange control number stands in as GroupID.
		if (fromICheader) {
			gID= (String) ValuesEmulator.get(info, "EnvelopeID");
		} else{
			gID= (String) ValuesEmulator.get(info, "GroupID");
		}
		
		transInfo.GroupID = gID;
		transInfo.date = (String) ValuesEmulator.get(info, "date");
		transInfo.time = (String) ValuesEmulator.get(info, "time");

		String num = null;
		if (standard == X12)
		{
			// ST01 is the transaction type and ST02 the control number the SE must repeat.
			transInfo.type = getField(s, 0, _fDel, 1);
			transInfo.version = GRP_version;
			num = getField(s, 0, _fDel, 2);
			transInfo.DocumentID = num;	// ST


		}
		else
		{
			transInfo.ReverseRouteSID = (String) ValuesEmulator.get(info, "ReverseRouteSID");
			transInfo.ReverseRouteRID = (String) ValuesEmulator.get(info, "ReverseRouteRID");
			transInfo.SenderInternalIdentification = (String) ValuesEmulator.get(info, "SenderInternalIdentification");
			transInfo.SenderInternalSubIdentification = (String) ValuesEmulator.get(info, "SenderInternalSubIdentification");
			transInfo.ReceiverInternalIdentification = (String) ValuesEmulator.get(info, "ReceiverInternalIdentification");
			transInfo.ReceiverInternalSubIdentification = (String) ValuesEmulator.get(info, "ReceiverInternalSubIdentification");

			// UNH02 components are type, version, release, agency and association code.
			String comp = getField(s, 0, _fDel, 2);
			transInfo.type = getField(comp, 0, _sDel, 0);

			// An association code starting with "EAN", or agency "EN", marks EANCOM; agency "OD"
			// marks ODETTE; the change holds until the next interchange header.
			String st = getField(comp, 0, _sDel, 4);
			if (st != null && st.length() > 2 && st.substring(0, 3).equalsIgnoreCase("EAN"))
			{
				_standard = "EANCOM";
			}
			st = getField(comp, 0, _sDel, 3);// controlling agency
			if (st != null)
			{
				if (st.equals("EN"))
				{
					_standard = "EANCOM";
				}
				if (st.equals("OD"))
				{
					_standard = "ODETTE";
				}
			}

			String ver = null;
			// ODETTE takes the version component alone.
			if (_standard.equals("ODETTE"))
			{
				ver = getField(comp, 0, _sDel, 1);
			}
			else
			{
				// Other agencies take the release and prefix the version when it is "S", a number
				// from 1 to 99 with two or more digits, or a single digit 1 to 9 unless
				// EDIDisableCONTRLVersion is "true"; "ORDERS:D:96A:UN" gives "96A",
				// "CONTRL:2:2:UN" gives "22".
				ver = getField(comp, 0, _sDel, 2);

				if (ver != null)
				{
					String rel = getField(comp, 0, _sDel, 1);

					if (rel != null)
					{
						if (rel.equals("S"))
							ver = rel + ver;
						else
						{
							if (rel.length() > 1)
							{
								int ri = 0;
								try
								{
									ri = Integer.parseInt(rel);
								}
								catch (NumberFormatException nf)
								{
								}
								if (ri > 0 && ri < 100)
									ver = rel + ver; // add rel to ver if it is an actual release
							}

							if ( !"true".equals(System.getProperty("EDIDisableCONTRLVersion"))  ) {
								// single digit versions (as used by CONTRL) are prefixed as well
								if (rel.length() == 1) {
									int ri = 0;
									try
									{
										ri = Integer.parseInt(rel);
									}
									catch (NumberFormatException nf)
									{
									}
									if (ri > 0 && ri < 100)
										ver = rel + ver;
								}
							}						

						}
					}
				}
			}
			transInfo.version = ver;
			// The first message's version also serves as the group version when no group header
			// supplied one.
			if (GRP_version == null)
				GRP_version = ver; // no group


			num = getField(s, 0, _fDel,1);
			transInfo.DocumentID = num;	// UNH
		}
		transInfo.standard = _standard;
		// Each transaction document starts with the interchange header, plus the group header when
		// there is one; thisOnly keeps this prefix out of the group and interchange buffers.
		if (GRP_header == null)
			append(UNAtext + IC_header, TX, true, transactionInfoSet); // interchange header in each transaction
		else
			append(UNAtext + IC_header + _rDel + GRP_header, TX, true, transactionInfoSet);
		// Message segments use thisOnly false, so they also flow into the group and interchange
		// content.
		append(s, TX, false, transactionInfoSet);

		// counts starts at 1 for the header and rises for every record including the trailer; e.g.
		// ST, BEG, SE gives 3, which SE01 must equal.
		int counts = 1;
		int cnt = 0;

		while ((_wrkStr.length() - _idx) > 0)
		{
			String str = getRecord();
			counts++;

			String cntr;

			// The trailer is appended, checked, and followed by added outer trailers so the
			// transaction document is a complete interchange.
			if (((standard == X12) && (isRecord(str, "SE", _fDel))) || ((standard == UNEDIFACT) && (isRecord(str, "UNT", _fDel))))
			{ // validate input here
				append(str, TX, false, transactionInfoSet);

				cntr = getField(str, 0, _fDel, 2);
				// The trailer's second field must equal the header control number, ST02/SE02 or
				// UNH01/UNT02.
				if ((num == null) || (cntr == null) || !num.equals(cntr))
				{
					if (standard == X12)
						errors.addElement(createError("/Values/ISA/GS/ST/ST02","CC"+getStandardString()+"-0020","Document control number doesn't match. ST02("+num+") <> SE02(" + cntr + ")"));
					else
					{
						String msgpath = GRP_header==null ? "/Values/UNB/UNH/UNH01" : "/Values/UNB/UNG/UNH/UNH01";
						errors.addElement(createError(msgpath, "CC"+getStandardString()+"-0020", "Document control number doesn't match. UNH01("+num+") <> UNT02(" + cntr + ")"));
					}
				}

				cntr = getField(str, 0, _fDel, 1);
				int c = 0;
				try
				{
					c = Integer.parseInt(cntr);
				}
				catch (NumberFormatException nf)
				{
				}
				// An unparsable count stays 0 and always produces the mismatch error.
				if (c != counts)
				{

					if (standard == X12)
						errors.addElement(createError("/Values/ISA/GS/ST/SE/SE01","CC"+getStandardString()+"-0010","Document segment count error (actual count is: "+ counts + " SE01=" + cntr + ").Control Number: "+ num));
					else
						errors.addElement(createError(GRP_header==null ? "/Values/UNB/UNH/UNT/UNT01" : "/Values/UNB/UNG/UNH/UNT/UNT01","CC"+getStandardString()+"-0010","Document segment count error (actual count is: "+ counts + " UNT01=" + cntr + ").Control Number: "+ num));
				}
				// getControNumber changes foundDel; keep the value of the trailer record
				boolean temp = foundDel;
				// The real GE/IEA control numbers are looked up ahead in the buffer, falling back
				// to the group and interchange IDs.
				if (standard == X12)
				{
					String GEContlNumber = getControNumber("GE");
					String ICInfoContlNumber = getControNumber("IEA");
					foundDel = temp;
					if((GEContlNumber ==null) || "".equals(GEContlNumber)) GEContlNumber = gID;
					if((ICInfoContlNumber==null) || "".equals(ICInfoContlNumber)) ICInfoContlNumber = IC_ctrl;
					// One string holds both added trailers separated by the record delimiter;
					// append adds the final terminator.
					append("GE" + _fDel + "1" + _fDel + GEContlNumber + _rDel + "IEA" + _fDel + "1" + _fDel + ICInfoContlNumber, TX, true, transactionInfoSet);
				}
				else
				{
					String UNEContlNumber = getControNumber("UNE");
					String UNZInfoContlNumber = getControNumber("UNZ");
					foundDel = temp;
					if((UNEContlNumber ==null) || "".equals(UNEContlNumber)) UNEContlNumber = gID;
					if((UNZInfoContlNumber ==null) || "".equals(UNZInfoContlNumber)) UNZInfoContlNumber = IC_ctrl;		
					// A UNE is added only when the message sits in a group; bare messages get only
					// the UNZ.
					if ( !fromICheader && (gID != null) ) { // group trailer only when inside a group
						append("UNE" + _fDel + "1" + _fDel + UNEContlNumber + _rDel + "UNZ" + _fDel + "1" + _fDel + UNZInfoContlNumber, TX, true, transactionInfoSet);					
					} else {
						append("UNZ" + _fDel + "1" + _fDel + UNZInfoContlNumber, TX, true, transactionInfoSet);
					}

				}
				// Length is the bytes this message added to the set, including its added header
				// and trailers.
				transInfo.length = transactionInfoSet.getDataSize() - transInfo.start;
				transactionInfoSet.appendInfo(transInfo);
				break;
			}
			else if ((standard == X12) && (isRecord(str, "AK1", _fDel)))
			{
				// AK1 and AK9 store the acknowledged group's control number, type and status for
				// later lookup.
				append(str, TX, false, transactionInfoSet);
				transInfo.FGControlNumber= getField(str, 0, _fDel, 2);
				transInfo.FGGroupType = getField(str, 0, _fDel, 1);
			}
			else if ((standard == X12) && (isRecord(str, "AK9", _fDel)))
			{
				append(str, TX, false, transactionInfoSet);
				transInfo.FGAckStatus = getField(str, 0, _fDel, 1);
			}
			else if ((standard == UNEDIFACT) && !_standard.equals("ODETTE") && (isRecord(str,"UCI",_fDel)))
			{
				// For EDIFACT acknowledgements UCI gives the control reference and status; ODETTE
				// uses UNI with the status in field 2.
				append(str, TX, false, transactionInfoSet);
				transInfo.FGControlNumber= getField(str, 0, _fDel, 1);
				transInfo.FGAckStatus= getField(str, 0, _fDel, 4);
			}
			else if ((standard == UNEDIFACT) && _standard.equals("ODETTE") && (isRecord(str,"UNI",_fDel)))
			{
				append(str, TX, false, transactionInfoSet);
				transInfo.FGControlNumber= getField(str, 0, _fDel, 1);
				transInfo.FGAckStatus= getField(str, 0, _fDel, 2);
			}
			else
			{
				// A record that opens or closes any envelope level inside a message, or an empty
				// record when whitespace is not being kept, aborts the message.
				boolean error = false;
				if (str.length() > 0)
				{
					// an envelope segment inside a transaction is an error
					if (standard == X12)
						error = findKey(str,new String[]{"ISA","IEA","GE","GS","ST"},true,new String(new char[]{_fDel}));
					else
						error = findKey(str,new String[]{"UNA","UNB","UNZ","UNG","UNE","UNH"},true,new String(new char[]{_fDel}));
				}
				else
				{
					if ( !"true".equals(System.getProperty("PersistUnchangedInboundEDIDocument")) ) {
						// empty segments are only allowed when control characters are preserved
						error = true;
					}
				}
				if (error)
				{
					boolean needpushback = findKey(str,new String[]{"ISA","UNA","UNB"});
					if (needpushback) {
						pushback(str);
					} else {
						append(str, TX, false, transactionInfoSet);
					}
					String err ;
					if(str.length() == 0) {
						err = "Unexpected large segment";
					} else {
						err = "Unexpected segment: " + str;
					}
					// After dumpBadData rewrites the interchange entry, the stream is closed and
					// false tells GSheader or ICheader to stop.
					dumpBadData(ICInfo, vt, getStandard(), true, err);
					transactionInfoSet.closeOutputStream();
					return false;
				}
				else
				{
					append(str, TX, false, transactionInfoSet);
				}
			}
		}



		return true;
	}


	/**
	 * Overloads default to appending the record delimiter and no transaction set; a transaction
	 * set is needed only for type TX.
	 */
	private void append(String s, int type, boolean thisOnly) throws IOException, ReservationException
	{
		append(s, type, thisOnly, null);
	}


	private void append(String s, int type, boolean thisOnly, TransactionInfoSet transactionInfoSet) throws IOException, ReservationException
	{
		append(s, type, thisOnly, true, transactionInfoSet);
	}

	private void append(String s, int type, boolean thisOnly, boolean addDel) throws IOException, ReservationException
	{
		append(s, type, thisOnly, addDel, null);
	}
	
	/**
	 * Writes s to the buffers selected by type, falling through to outer levels unless thisOnly:
	 * TA1 also writes GS and IC, TX writes GS and IC, GS writes IC; TX with thisOnly writes only
	 * to transactionInfoSet.
	 */
	private void append(String s, int type, boolean thisOnly, boolean addDel, TransactionInfoSet transactionInfoSet) throws IOException, ReservationException
	{
		byte[] ba = null;
		// The +1 is counted even when no delimiter is written, so the total slightly overstates
		// the text size.
		ttlCount += s.length() + 1; // add 1 for delimiter, whether it gets added or not
		// Transaction data is always written to the set first, as encoded bytes.
		if (type == TX)
		{
			if (addDel && foundDel)
				transactionInfoSet.appendData((s + _rDel).getBytes(enc));
			else
				transactionInfoSet.appendData(s.getBytes(enc));
		}
		// keep in memory until the large document threshold is reached
		if (ICres == null && (bigDocThreshold == -1 || bigDocThreshold > (ttlCount * 3)))
		{
			// In-memory path, used while no interchange reservation exists and 3 × ttlCount is
			// below the threshold; e.g. a 3,000,000 threshold moves to reservations after about
			// 1,000,000 characters.
			switch (type)
			{
				// The nested breaks only leave the switch when thisOnly is true; otherwise control
				// falls into the next case.
				case TA1:
				{
					{
						TA1sb.append(s);
						if (addDel && foundDel)
							TA1sb.append(_rDel);
						if(thisOnly) break;
					}
				}
				// TX has no in-memory buffer of its own; it continues into GS and IC unless
				// thisOnly.
				case TX :
				{
					if(thisOnly) break;
				}
				case GS :
				{
					GSsb.append(s);
					if (addDel && foundDel)
						GSsb.append(_rDel);
					if(thisOnly) break;
				}
				case IC :
				{
					ICsb.append(s);
					if (addDel && foundDel)
						ICsb.append(_rDel);
					break;
				}
				default :
					break;
			} // end case
		}
		else
		{
			try
			{
				// Reservation path: the first write of a level creates its reservation and moves
				// its in-memory text into it together with s, so earlier content is kept in order.
				switch (type)
				{
					case TA1:
					{
						if (TA1res == null)
						{
							TA1res = ra.createReservation(10);
							TA1os = TA1res.getOutputStream();
							TA1bc = 0;
							if (TA1sb.length() > 0)
							{
								ba = (TA1sb.toString() + s).getBytes(enc);
								TA1sb.setLength(0);
							}
							else
								ba = s.getBytes(enc);
						}
						else
							ba = s.getBytes(enc);

						// The byte count adds 1 for the delimiter whether or not one is written,
						// and the reservation is resized before each write.
						TA1bc += (ba.length + 1);
						ra.resizeReservation(TA1res, TA1bc);
						TA1os.write(ba);
						if (addDel && foundDel)
							TA1os.write(_rDel);
						if(thisOnly) break;

					}
					case TX :
					{
						if(thisOnly) break;
					}
					case GS :
					{
						if (GSres == null)
						{

							GSres = ra.createReservation(10);
							GSos = GSres.getOutputStream();
							GSbc = 0;
							if (GSsb.length() > 0)
							{
								ba = (GSsb.toString() + s).getBytes(enc);
								GSsb.setLength(0);
							}
							else
								ba = s.getBytes(enc);
						}
						else
							ba = s.getBytes(enc);
						GSbc += (ba.length + 1);
						ra.resizeReservation(GSres, GSbc);
						GSos.write(ba);
						if (addDel && foundDel)
							GSos.write(_rDel);
						if(thisOnly) break;
					}
					case IC :
					{
						if (ICres == null)
						{
							ICres = ra.createReservation(10);
							ICos = ICres.getOutputStream();
							ICbc = 0;
							if (ICsb.length() > 0)
							{
								ba = (ICsb.toString() + s).getBytes(enc);
								ICsb.setLength(0);
							}
							else
								ba = s.getBytes(enc);
						}
						else
							ba = s.getBytes(enc);
						ICbc += (ba.length + 1);
						ra.resizeReservation(ICres, ICbc);
						ICos.write(ba);
						if (addDel && foundDel)
							ICos.write(_rDel);
						break;
					}
					default :
						break;
				} // end case
			}
			catch (IOException io)
			{
				// I/O and reservation failures are logged and rethrown, aborting buildEnvelope.
				EDILog.logError(EDILog.FAC_EDITN, 710, io.toString());
				doLog("710", new String[] { io.toString() }, 1);
				throw io;
			}
			catch (ReservationException re)
			{
				EDILog.logError(EDILog.FAC_EDITN, 712, re.toString());
				doLog("712", new String[] { re.toString() }, 1);
				throw re;
			}
		}
	}


	/**
	 * Returns a level's content, a String from memory or the Reservation itself, and resets that
	 * level so the next group or interchange starts empty; callers store a String as "edidata" and
	 * a Reservation as "_RID_".
	 */
	private Object getStorage(int type) throws IOException
	{
		Object o = null; // what's written into edidata
		try
		{
			switch (type)
			{
				case GS :
					if (GSres == null)
					{
						o = GSsb.toString();
						GSsb.setLength(0);
					}
					else
					{
						// The stream is closed before the reservation is handed out.
						GSos.close();
						o = GSres;
					}
					GSres = null;
					break;
				case IC :
					if (ICres == null)
					{
						o = ICsb.toString();
						ICsb.setLength(0);
					}
					else
					{
						ICos.close();
						o = ICres;
					}
					ICres = null;
					break;
				case TA1:
					if (TA1res == null)
					{
						o = TA1sb.toString();
						TA1sb.setLength(0);
					}
					else
					{
						TA1os.close();
						o = TA1res;
					}
					TA1res = null;
					break;
				default :
					break;
			} // end case
		}
		catch (IOException io)
		{
			EDILog.logError(EDILog.FAC_EDITN, 711, io.toString());
			doLog("711", new String[] { io.toString() }, 1);
			throw io;
		}
		return o;
	}


	// detects the envelope standard and sets the delimiters
	private int init()
	{
		// Detects the standard at the read position, sets delimiters and returns the standard
		// code, or 0 for unknown, too-short or out-of-order headers.
		getMore(); 
		int i = _idx;
		
		// VDA is tested against the start of the buffer, not the read position.
		for(int j=0;j<VDAHeaders.length;j++)
		if (_wrkStr.startsWith(VDAHeaders[j][0])  ) {
			setStandard(VDA);
			setVersionString(VDAHeaders[j][2] );
	
			return getStandard();
		}
		
		// Leading non-letters such as line breaks are skipped, and _idx is moved past them.
		while (i < _wrkStr.length() && !Character.isLetter(_wrkStr.charAt(i)))
			i++;
		_idx = i;

		if (_wrkStr.startsWith("ISA",i))
		{
			// An ISA right after a UNA is rejected, and hasUNA is cleared so the later search can
			// recover.
			if (hasUNA)
			{
				hasUNA = false;
				return 0;
			}
			setStandard(X12);
			// ISA is fixed-length: the record terminator sits at offset 105, so the buffer must
			// hold at least 106 characters from i.
			if ((_wrkStr.length()) <= 105 + i)
				return 0; // not long enough
			// Offsets 3 and 104 give the field and sub-element separators; X12 has no release
			// character, marked by ' '.
			setDelimiters(_wrkStr.charAt(105 + i), _wrkStr.charAt(i + 3), _wrkStr.charAt(i + 104), ' '); // set the delimiters
		}
		else if (_wrkStr.startsWith("UNB",i))
		{
			setStandard(UNEDIFACT);
			// Without a preceding UNA, EDIFACT uses its default delimiters and no UNA is prefixed.
			if(!hasUNA) {
				UNAtext = "";
				setDelimiters('\'', '+', ':', '?'); // default EDIFACT delimiters
			}
		}
		else if (_wrkStr.startsWith("UNA",i))
		{
			if (hasUNA)
			{
				hasUNA = false;
				return 0;
			}
			// The UNA terminator is at offset 8, so the buffer must reach it.
			if (_wrkStr.length() <= 8 + i)
				return 0; // not long enough
			// UNA offsets used: 3 sub-element, 4 field, 6 release, 8 record terminator.
			setDelimiters(_wrkStr.charAt(i + 8), _wrkStr.charAt(i + 4), _wrkStr.charAt(i + 3), _wrkStr.charAt(i + 6));
			hasUNA = true;
		}
		else
		{
			return 0;
		}
		return getStandard();
	}

	/**
	 * Reinserts a record at the read position so the next getRecord returns it again, adding the
	 * terminator only if the record had one.
	 */
	private void pushback(String data) {
		if(data==null || data.length()<=0)
			 return;
 		String s;
		if(foundDel) 
			 s=data+_rDel; 
		else
			s = data;
		if(_wrkStr==null)
			 _wrkStr = new String(s);
		else  
		{
			// A copy of the buffer with the record inserted at _idx replaces _wrkStr; _idx is not
			// moved.
			StringBuffer sb = new StringBuffer(_wrkStr);
 			sb.insert(_idx,s);
			_wrkStr = sb.toString();
 		}
	}

	private void getMore() {
		getMore(false);
	}

	// reads more data from the input stream when the buffered data runs low
	private void getMore(boolean checkEncoding)
	{
		// Refills _wrkStr when fewer than 1024 unread characters remain and the stream is not
		// exhausted; the unread tail is kept in front of the new text and _idx is reset to 0.
		String tmpStr = null;
		
		// With no stream, reaching the end of the buffer is the end of input.
		if ((_pis == null) && (_wrkStr != null) && (_wrkStr.length() <= _idx))
			_done = true;


		if (!_done && _pis != null && (_wrkStr == null || _wrkStr.length() - _idx < 1024))
		{

			// Reads at least 20480 bytes; on the first read the EDICheckEncodingLength property
			// can raise this, e.g. "64K" gives 65536 and "2M" gives 2097152, and an unparsable
			// value is ignored.
			int length = 20480;

			if (checkEncoding) {
				int mult=1;

				String lengthStr = System.getProperty("EDICheckEncodingLength");
				if (lengthStr != null)
					try {
						if (lengthStr.endsWith("K") || lengthStr.endsWith("k")) {
							mult=1024;
							length = mult * Integer.parseInt(lengthStr.substring(0,lengthStr.length()-1));
						} else if (lengthStr.endsWith("M") || lengthStr.endsWith("m")) {
							mult=1048576;
							length = mult * Integer.parseInt(lengthStr.substring(0,lengthStr.length()-1));
						} else {
							length = Integer.parseInt(lengthStr);
						}
					} catch (NumberFormatException nfe){}
			}

			if (length < 20480 )length = 20480;

			byte[] ba = new byte[length];
			int rsz = 0;
			try
			{
				// One read call per refill; fewer bytes than requested are accepted.
				rsz = _pis.read(ba);
			}
			catch (IOException ioe)
			{
				_done = true;
			}
			readCount += rsz;

			// A negative count marks end of stream and leaves the buffer unchanged.
			if (rsz < 0)
			{
				_done = true;
			}
			else
			{
				boolean retry=false;			
				// Encoding detection runs only on the first read, before the bytes are decoded.
				if (checkEncoding) 
					retry =setEncoding(ba,rsz,enc);

				try {
					if (_wrkStr == null) {
						tmpStr = new String(ba,0,rsz,enc);
					} else {
						// The consumed part of the buffer is dropped, which is why _idx is reset
						// to 0 below.
						tmpStr = _wrkStr.substring(_idx)+ new String(ba,0,rsz,enc);
					}
				} catch (UnsupportedEncodingException e ) {
					doLog("716", new String[] { e.toString() }, 4);
				}
				_wrkStr = tmpStr;
				_idx=0;

				return;
			}

		}

	}

	/**
	 * When the caller gave no encoding and the first bytes are not valid in the current one,
	 * switches enc to the first EDIEncodingsToTry entry that is valid, or else to the platform
	 * file encoding; returns whether enc changed.
	 */
	private boolean setEncoding(byte [] bytes,int length,String encoding) {
 		if(!useDefaultCS) {
			return false;
		}

		// The list is comma-separated, defaults to "UTF-8", and entries are trimmed before use.
		String encodingsToTry = System.getProperty("EDIEncodingsToTry","UTF-8");		

		String [] encodingsToTryList = encodingsToTry.split(",");
		boolean encFoundInList = false;
		for(int i = 0;i<encodingsToTryList.length;i++) { 
			encodingsToTryList[i] = encodingsToTryList[i].trim();
			if(enc.equalsIgnoreCase(encodingsToTryList[i])){ 
				encFoundInList = true;
			}
		}

		// A UTF-8 platform default is replaced by ISO8859-1 for the last fallback.
		String def = System.getProperty("file.encoding");
		if( def.equalsIgnoreCase("UTF-8") || def.equalsIgnoreCase("UTF8") ) def = "ISO8859-1";

		if(!Util.canEncode(bytes,length,encoding)) {
 			for(int i = 0;i<encodingsToTryList.length;i++) {
				if(!encodingsToTryList[i].equalsIgnoreCase(encoding) && Util.canEncode(bytes,length,encodingsToTryList[i])) {
					enc = encodingsToTryList[i];
					return true;
				}
 			}
 			enc = def;
			return true;
		}
		return false;
	}


	/**
	 * Returns the next non-blank record without its terminator and advances _idx past it; returns
	 * "" when the buffered text holds no further record terminator.
	 */
	private String getRecord()
	{
		String rec = null;
		int i=0;
		// Refill first so a record near the end of the buffer is more likely to be complete.
		getMore();
		while (_idx <= _wrkStr.length())
		{ 
			// VDA records are 128 characters with no delimiter; the terminator handling below then
			// follows foundDel as left by the last delimiter check.
			if(getStandard() == VDA ){
				rec = _wrkStr.substring(_idx , _idx + 128);
			} else {
				// Delimiter checking makes an unterminated tail return null rather than a partial
				// record.
				rec = getField(_wrkStr, _idx, _rDel, 0,true);
			}
			
			if ( rec == null ) {
				return "";
			}
			_idx += rec.length();
			// _idx moves past the terminator only when one was found.
			if(foundDel) {
				_idx += 1;
			}
			// if the property is true, whitespace is kept
			if("true".equals(System.getProperty("PersistUnchangedInboundEDIDocument"))){
				// In this branch i is still 0, so the record is returned unchanged, leading
				// whitespace and empty records included.
				if (i < rec.length()) {
					if (i > 0)
						rec = rec.substring(i);
					break;			
				} else if (i == rec.length()) {
					break;			
				}				
			} else {
				// Default: leading whitespace is stripped and all-blank records are skipped by
				// looping to the next one.
				for (i = 0; i < rec.length() && Character.isWhitespace(rec.charAt(i)); i++)
					;
				if (i >= rec.length())
					continue;
				if (i > 0)
					rec = rec.substring(i);
			}
			break;
		}
		// Each record read is logged at level 10.
		doLog("718", new String[] { rec }, 10);
		return rec;
	}
	
	
	
	/**
	 * Public form removes release characters from the result; the private form keeps them and can
	 * check for the delimiter.
	 */
	public String getField(String s,int idx, char sep, int num) {
		return getField(s,idx,sep,num,false,true);
	}

	/**
	 * Used for record splitting: checkDel sets foundDel and returns null when the field is not
	 * terminated.
	 */
	private String getField(String s,int idx, char sep, int num,boolean checkDel) {
		return getField(s,idx,sep,num,checkDel,false);
	}

	// returns field number num starting at idx, honouring the release character
	private String getField(String s,int idx, char sep, int num,boolean checkDel,boolean removeRelease)
	{
		// Returns the num-th (0-based) field of s starting at idx, where a separator preceded by a
		// single release character is not a boundary; the last field runs to the end of s, and
		// null means fewer fields or a negative num.
		String rtn = null;
		if (s == null)
			return null;
		if (num < 0)
			return null; // num MUST be 0 or greater

		// sx is the start of the current field, k the search position and x the current field
		// number.
		int j=0;
		int k = idx;
		int x = 0;
		int sx = idx;
		while(x<=num && ((j = s.indexOf(sep,k)) >= 0)) {

			// A doubled release character releases itself, so "??+" still ends a field.
			if(j>0 && _relChar != ' ' && s.charAt(j-1)==_relChar && (j-2 <0 || s.charAt(j-2) != _relChar) ) {
				// released delimiter, not a field boundary
				x--;
			} else {
				// Example: "ISA*00*..." with '*' and num 1: first '*' at 3 sets sx to 4, the next
				// at 6 ends field 1, giving "00".
				if(x==num) {
					break;
				} else {
					sx=j+1;
				}
			k+=(j-k+1);
			x++;
			continue;
			}

			k+=(j-k+1);
			x++;

		}

		// j still points at the ending separator when the loop broke on the wanted field; when
		// separators ran out, the rest of s is that field only if x reached num.
		if ( j >= 0 ) { 
			rtn=s.substring(sx,j);
		} else if ( x==num ) {
			rtn=s.substring(sx);
		}

		// In checked mode a field with no separator after it is treated as incomplete.
		if(checkDel) {
			foundDel = (j>=0);
			if(!foundDel)
				return null;
		}

		// Example: "a?+b+c" with '+' and release '?', num 0, gives "a?+b", and removal turns it
		// into "a+b"; each removal skips the next character, so "??" becomes "?".
		if (removeRelease && (_relChar != ' ') && (rtn!=null) ) {
			int index = 0;
			while((index= rtn.indexOf(_relChar,index)) >= 0) {
				rtn =rtn.substring(0,index)+rtn.substring(index+1);
				index++;
			}
		}

		return rtn;
	}


	// returns index after the first non-blank record if it starts with one of testRec, otherwise -1
	private int getTestRecord(int index, String[] testRec, char recordDel)
	{
		// Skips blank records from index using recordDel and returns the position after the first
		// non-blank one if it starts with one of testRec, otherwise -1.
		String rec = null;
		int i = 0;

		while (index <= _wrkStr.length())
		{
			rec = getField(_wrkStr, index, recordDel, 0);
			// Advances past the record and one delimiter character.
			index += (rec.length() + 1);
			for (i = 0; i < rec.length() && Character.isWhitespace(rec.charAt(i)); i++)
				;
			if (i >= rec.length())
				continue;
			if (i > 0)
				rec = rec.substring(i);
			break;
		}
		// Only the first non-blank record is compared; a match returns the position just after it.
		if ((rec != null) && (testRec != null) && testRec instanceof String[])
		{
			for (i = 0; i < testRec.length; i++)
			{
				if (rec.startsWith(testRec[i]))
				{
					return index;
				}
			}
		}
		return -1;
	}


	private void checkError(String rec, IData icData)
	{
		// validates the header segment against the envelope schema
		if ((rec != null) && (rec.trim().length() >= 3))
		{
			// Builds root {TAG: {TAG01.., composite TAG0nm..}} from the header and validates it
			// against an envelope schema, adding any errors to the shared vector.
			IData root = IDataFactory.create();
			IData seg = IDataFactory.create();
			// Field 0 is the segment tag, e.g. "UNB", used as the record name and element prefix.
			String name = getField(rec, 0, _fDel, 0);
			ValuesEmulator.put(root, name, seg);

			Vector vt = new Vector(10);
			int i = 0;
			String s = null;
			String sfn = null;
			String r = null;

			// Fields are collected until getField returns null, i.e. past the last field.
			while ((s = getField(rec, 0, _fDel, ++i)) != null)
			{
				vt.addElement(s);
			}

			// Element names get a two-digit position, e.g. UNB01 through UNB11.
			for (i = 1; i < vt.size() + 1; i++)
			{ // For each element
				if (i < 10)
					sfn = "0" + Integer.toString(i);
				else
					sfn = Integer.toString(i);
				s = (String) vt.elementAt(i - 1);
				// the value is either the string or a composite IData
				String fieldName = name + sfn;
				// these elements are always treated as composites, even without a sub-element separator
				if( ( ( "UNEDIFACT".equals( _standard ) || "EANCOM".equals( _standard ) || "ODETTE".equals( _standard ) ) )
						&& ( ("UNB02".equals( fieldName ) || "UNB03".equals( fieldName ) || "UNB06".equals( fieldName ) || "UNG02".equals( fieldName ) ||
								"UNG03".equals( fieldName ) ) ) && (s != null && s.length()>0) && s.indexOf( _sDel ) < 0 ) {
					// Example: UNB02 "SENDER" becomes "SENDER:", so it is stored as the composite
					// {UNB020: "SENDER"} that the schema expects.
					s+=_sDel;
				}


				// Composite parts are named by appending the 0-based component index, so "UNOC:3"
				// in UNB01 gives UNB010 "UNOC" and UNB011 "3".
				if (s.indexOf(_sDel) >= 0) // this means a composite field
				{
					IData sf = IDataFactory.create();
					int p = 0;
					int q = 0;
					// A null component still moves p forward by one so the loop ends.
					while (p < s.length())
					{
						r = getField(s, 0, _sDel, q);
						if(r==null) {
							p++;
						} else {
							p += (1 + r.length());
						}
						ValuesEmulator.put(sf, (fieldName + Integer.toString(q)), r);
						q++;
					}
					ValuesEmulator.put(seg, fieldName, sf);
				}
				else if (s != null && s.length() != 0) // this is a simple field
				{
					ValuesEmulator.put(seg, fieldName, s);
				}
			}
			IData pipeline = IDataFactory.create();
			ValuesEmulator.put(pipeline, "object", root);

			String schema = "wm.b2b.editn.rec:EDIHEADERS";

			// Only plain UNEDIFACT headers look for a versioned flat-file schema; the chosen name
			// is also stored in EDIEnvelopeDocType.envelopeSchemaUsed.
			if ( "UNEDIFACT".equals(_standard) ) {				
				String syntaxVersionNumber = ValuesEmulator.getString(icData, "SyntaxVersionNumber");
				String syntaxReleaseNumber = ValuesEmulator.getString(icData, "SyntaxReleaseNumber");
				String directoryVersionNumber = ValuesEmulator.getString(icData, "DirectoryVersionNumber");
				String tempSchema = getMatchingSchema( _standard , syntaxVersionNumber , syntaxReleaseNumber , directoryVersionNumber);
				if ( tempSchema != null ) {
					EDIEnvelopeDocType.envelopeSchemaUsed = tempSchema ;
 					schema = tempSchema;
				} 
			}

			// The default schema is checked with pub.schema:validate; a versioned one parses the
			// raw record with pub.flatFile:convertToValues and validation on, returning errors as
			// an array.
			if("wm.b2b.editn.rec:EDIHEADERS".equals(schema)) {
 				ValuesEmulator.put(pipeline, "conformsTo", schema);
				NSName     val    = NSName.create("pub.schema:validate");
				try
				{
					Service.doInvoke(val, pipeline);
				}
				catch (Exception e)
				{
					EDILog.logError(EDILog.FAC_EDITN, 720, e.toString());
					doLog("720", new String[] { e.toString() }, 4);
				}
 			} else {
				ValuesEmulator.put(pipeline, "ffSchema",schema);
				ValuesEmulator.put(pipeline, "ffData", rec);
				ValuesEmulator.put(pipeline, "validate" , "true" );
				ValuesEmulator.put(pipeline, "keepResults" , "false" );
				ValuesEmulator.put(pipeline, "returnErrors" , "asArray" );
				NSName     val    = NSName.create("pub.flatFile:convertToValues");
				try
				{
					Service.doInvoke(val, pipeline);
				}
				catch (Exception e)
				{
					EDILog.logError(EDILog.FAC_EDITN, 720, e.toString());
					doLog("720", new String[] { e.toString() }, 4);
				}
			}

			// collect validation errors
			IData[] err = (IData[]) ValuesEmulator.get(pipeline, "errors");
			// Both services return errors under "errors"; service failures are only logged, so
			// they add no validation errors.
			if ((err != null) && err.length > 0)
			{
 				for (int j = 0; j < err.length; j++)
				{
					errors.addElement(err[j]);
    
				}
			}

 		}
	}

	/**
      * Returns the most specific envelope schema that exists: first with syntax version,
      * directory version and release, then without the release, then the syntax version only.
      */
 	private String getMatchingSchema( String _standard , String syntaxVersionNumber , String syntaxReleaseNumber , String directoryVersionNumber  ) {
		// Tries names from most to least specific, e.g. V4_<directory>_<release>, then
		// V4_<directory>, then V4; returns null when none exists or the lookup throws.
		String returnString = "EDIFFSchema."+_standard+".envelope:V"+syntaxVersionNumber+"_"+ directoryVersionNumber +"_"+syntaxReleaseNumber;
        try {
            if(NodeUtil.getNode( returnString )!=null){
        		return returnString;
        	}
            returnString = "EDIFFSchema."+_standard+".envelope:V"+syntaxVersionNumber+"_"+ directoryVersionNumber ;
            if(NodeUtil.getNode( returnString )!=null){
        		return returnString;
        	}
            returnString = "EDIFFSchema."+_standard+".envelope:V"+syntaxVersionNumber;
            if(NodeUtil.getNode( returnString )!=null){
            	return returnString;
            }
            return null;
        } catch(Exception e ) {
        }                                                  
        return null;                  
    }





	/**
	 * Formats the keyed message and logs it under "EDIFTN"; levels above 10 are logged at 8.
	 */
	private static void doLog(String key, String[] parms, int msgLevel)
	{
		int lvl = msgLevel > 10 ? 8 : msgLevel;
		Debug.log(lvl, "EDIFTN", EDIDocTypeCommon.formatMessage(key, parms));
	}

	/**
	 * Parses a string of minLen to maxLen ASCII digits, throwing NumberFormatException otherwise;
	 * "12" gives 12, while "", "-1" and "1234567" (with max 6) are rejected.
	 */
	private static int checkPositiveNumber(String sNum, int minLen, int maxLen) throws NumberFormatException
	{
		// Only allow positive numbers within a range of digit counts (so we don't overflow integer)
		if ((sNum == null) || (sNum.length() < minLen) || (sNum.length() > maxLen))
		{
			throw new NumberFormatException("length out of range " + minLen + "-" + maxLen);
		}

		// Signs, spaces and non-ASCII digits fail here, so parseInt below sees only digits, and
		// six digits stay well within int range.
		for(int i = 0; i < sNum.length(); ++i) {
			char c = sNum.charAt(i);

			if(c < '0' || c > '9') {
				throw new NumberFormatException("contains non-numeric characters");
			}
		}

		return Integer.parseInt(sNum);
	}


	/**
	 * @return Returns whether the default charset detection is used.
	 */
	public boolean isUseDefaultCS() {
		// Whether setEncoding may still replace the encoding on the first read.
		return useDefaultCS;
	}
	/**
	 * @param useDefaultCS whether the default charset detection is used.
	 */
	public void setUseDefaultCS(boolean useDefaultCS ) {
		this.useDefaultCS = useDefaultCS;
	}
	/**
	 * True when s parses as a decimal int, leading zeros allowed, e.g. "000530"; null, blanks and
	 * out-of-range values give false.
	 */
	public static boolean isInteger(String s) {
		int i;
 		try {
			i= Integer.parseInt(s);
		} catch (NumberFormatException e) {
		   return false;
		}
 		return true;
	}
}
