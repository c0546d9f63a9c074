/*
 * Runs the WmEDI acknowledgement and conversion services on a started server and checks their
 * output text and pipelines. fa puts the interchange into a pipeline of options and invokes
 * generateFA. The tests match the outbound document against regular expressions, because generated
 * dates and times vary, and walk the Envelope, Group and Transaction records.
 */
package wm.b2b.edi;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

public class FAServicesTest {
	static final String ISA = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *230101*1200*U*00401*000000101*0*T*>~";
	/**
	 * One group with control number 7 and two 850 sets; the second set's SE*9 states nine segments
	 * where it has three.
	 */
	static final String X12 = ISA + "GS*PO*SND*RCV*20230101*1200*7*X*004010~ST*850*0001~BEG*00*SA*1~SE*3*0001~"
		+ "ST*850*0002~BEG*00*SA*2~SE*9*0002~GE*2*7~IEA*1*000000101~";
	/**
	 * EDIFACT interchange header with control reference 42, shared by the EDIFACT tests.
	 */
	static final String UNB = "UNB+UNOA:3+SND:ZZ+RCV:ZZ+230101:1200+42++ORDERS'";

	@BeforeClass
	public static void start() throws Exception {
		Server.start(new File("packages"));
	}

	@AfterClass
	public static void stop() throws Exception {
		Server.stop();
	}

	/**
	 * The options come first as key-value pairs, and edidata is added to them before the call.
	 */
	static IData fa(String edidata, Object[][] options) throws Exception {
		IData p = IDataFactory.create(options);
		ValuesEmulator.put(p, "edidata", edidata);
		return Service.doInvoke("wm.b2b.edi.util", "generateFA", p);
	}

	static IData[] sub(IData d, String key) {
		return (IData[])ValuesEmulator.get(d, key);
	}

	@Test
	public void x12GroupWithBadSegmentCountIsPartiallyAccepted() throws Exception {
		// Acknowledges each transaction set, adds the group envelope but no interchange envelope,
		// and takes control numbers from the inbound data.
		IData p = fa(X12, new Object[][] {{"FALevel", "TransactionSet"}, {"addGroups", "true"}, {"addICEnvelopes", "false"},
			{"generateControlNumber", "FromInboundDocument"}, {"childTransactionRejectedStatus", "Partially Accepted"}});
		String out = ((String[])ValuesEmulator.get(p, "outDocument"))[0];
		// AK5*R*4 rejects set 0002. AK9*P*2*2*1 marks the group partially accepted: two sets
		// included, two received, one accepted.
		assertTrue(out, out.matches("GS\\*FA\\*RCV\\*SND\\*\\d{8}\\*\\d{4}\\*7\\*X\\*004010~ST\\*997\\*0001~AK1\\*PO\\*7~"
			+ "AK2\\*850\\*0001~AK5\\*A~AK2\\*850\\*0002~AK5\\*R\\*4~AK9\\*P\\*2\\*2\\*1~SE\\*8\\*0001~GE\\*1\\*7~"));
		IData env = sub(p, "Envelope")[0];
		assertEquals("000000101", ValuesEmulator.getString(env, "ControlNumber"));
		IData g = sub(env, "Group")[0];
		assertEquals("7", ValuesEmulator.getString(g, "ControlNumber"));
		assertEquals("P", ValuesEmulator.getString(g, "Status"));
		assertEquals("R", ValuesEmulator.getString(sub(g, "Transaction")[1], "Status"));
	}

	@Test
	public void groupTrailerErrorsUseTheSyntaxRule() throws Exception {
		// SE*3 makes both sets correct. GE*3*8 states three sets and control number 8 for a group
		// that has two sets under control number 7.
		String x12 = X12.replace("SE*9*0002", "SE*3*0002").replace("GE*2*7", "GE*3*8");
		IData p = fa(x12, new Object[][] {{"FALevel", "Default"}, {"addGroups", "true"},
			{"syntaxErrorStatus", "Accepted, But Errors Were Noted"}});
		String out = ((String[])ValuesEmulator.get(p, "outDocument"))[0];
		// At the default level only AK9 is written: status E comes from syntaxErrorStatus, the
		// codes 4 and 5 are the two trailer errors, and there is no AK2 per set.
		assertTrue(out, out.contains("AK1*PO*7~AK9*E*3*2*2*4*5~SE*4*0001~"));
		assertNull(ValuesEmulator.get(sub(sub(p, "Envelope")[0], "Group")[0], "Transaction"));
	}

	@Test
	public void edifactInterchangeGetsAContrlInItsOwnInterchange() throws Exception {
		// Message 1 escapes its plus sign with the release character ?, and its UNT+3+1 is right;
		// message 2's UNT+2+9 names reference 9 for UNH 2.
		String edi = "UNA:+.? '" + UNB + "UNH+1+ORDERS:D:96A:UN'BGM+220+1?+2'UNT+3+1'UNH+2+ORDERS:D:96A:UN'UNT+2+9'UNZ+2+42'";
		IData p = fa(edi, new Object[][] {{"FALevel", "TransactionSet"}, {"addICEnvelopes", "true"},
			{"generateControlNumber", "FromInboundDocument"}, {"childTransactionRejectedStatus", "Rejected"}});
		String out = ((String[])ValuesEmulator.get(p, "outDocument"))[0];
		// The CONTRL gets its own UNB, with sender and receiver swapped and reference 42 from the
		// inbound interchange. UCI carries 4, UCM+1 carries 7 for message 1, and UCM+2 carries 4
		// with 28 for message 2, matching the R and A statuses checked below.
		assertTrue(out, out.matches("UNA:\\+\\.\\? 'UNB\\+UNOA:3\\+RCV:ZZ\\+SND:ZZ\\+\\d{6}:\\d{4}\\+42\\+\\+CONTRL'"
			+ "UNH\\+42\\+CONTRL:D:3:UN'UCI\\+42\\+SND:ZZ\\+RCV:ZZ\\+4'UCM\\+1\\+ORDERS:D:96A:UN\\+7'UCM\\+2\\+ORDERS:D:96A:UN\\+4\\+28'"
			+ "UNT\\+5\\+42'UNZ\\+1\\+42'"));
		IData env = sub(p, "Envelope")[0];
		assertEquals("R", ValuesEmulator.getString(env, "Status"));
		assertEquals("A", ValuesEmulator.getString(sub(env, "Transaction")[0], "Status"));
		// a blank UNA4: no release character, so a space before the segment terminator is data
		p = fa("UNA:+.  '" + UNB + "UNH+1+ORDERS:D:01B:UN'FTX+AAI+++DELIVER TO DOCK 4 'UNT+3+1'UNZ+1+42'", new Object[][] {{"FALevel", "TransactionSet"}});
		out = ((String[])ValuesEmulator.get(p, "outDocument"))[0];
		assertTrue(out, out.contains("UCM+1+ORDERS:D:01B:UN+7'"));
	}

	@Test
	public void ta1AcknowledgesTheInterchangeHeader() throws Exception {
		IData p = Service.doInvoke("wm.b2b.edi", "generateX12TA1", IDataFactory.create(new Object[][] {
			{"edidata", X12.replace("IEA*1*000000101", "IEA*1*000000102")}}));
		String out = ValuesEmulator.getString(p, "result");
		// The TA1 repeats the inbound ISA's control number, date and time, with status R and code
		// 001. The back reference \1 requires the outbound IEA to carry the new ISA's control
		// number.
		assertTrue(out, out.matches("ISA\\*00\\*          \\*00\\*          \\*ZZ\\*RECEIVER       \\*ZZ\\*SENDER         \\*"
			+ "\\d{6}\\*\\d{4}\\*U\\*00401\\*(\\d{9})\\*0\\*T\\*>~TA1\\*000000101\\*230101\\*1200\\*R\\*001~IEA\\*0\\*\\1~"));
	}

	@Test
	public void convertToValuesReadsTheEnvelopeBySchema() throws Exception {
		IData p = Service.doInvoke("wm.b2b.edi", "convertToValues", IDataFactory.create(new Object[][] {{"edidata", X12},
			{"EDIFFSchema", "wm.b2b.edi.EDIFFSchema:ICS4X12_large"}, {"validate", "true"}, {"returnErrors", "inResults"}}));
		IData isa = (IData)ValuesEmulator.get((IData)ValuesEmulator.get(p, "EDIValues"), "ISA");
		assertEquals("T", ValuesEmulator.getString((IData)ValuesEmulator.get(isa, "ISA15"), "code"));
		assertEquals("000000101", ValuesEmulator.getString(isa, "ISA13"));
		assertEquals("~", ValuesEmulator.getString((IData)ValuesEmulator.get(isa, "@delimiters"), "record"));
		IData[] st = sub(sub(isa, "GS")[0], "ST");
		// The envelope schema does not parse set contents; they come back as unDefData strings.
		assertEquals("BEG*00*SA*2~", ((String[])ValuesEmulator.get(st[1], "unDefData"))[0]);
		assertEquals("true", ValuesEmulator.getString(p, "isValid"));

		// A UNB with no UNZ is still converted, but it is reported invalid, with an error under
		// EDIValues naming UNB/UNZ.
		p = Service.doInvoke("wm.b2b.edi", "convertToValues", IDataFactory.create(new Object[][] {{"edidata", "UNA:+.? '" + UNB},
			{"EDIFFSchema", "wm.b2b.edi.EDIFFSchema:ICS4UNEDIFACTDEF_large"}, {"validate", "true"}, {"returnErrors", "inResults"}}));
		IData values = (IData)ValuesEmulator.get(p, "EDIValues");
		IData unb = (IData)ValuesEmulator.get(values, "UNB");
		assertEquals("ZZ", ValuesEmulator.getString((IData)ValuesEmulator.get(unb, "UNB02"), "S00202"));
		assertEquals("ORDERS", ValuesEmulator.getString(unb, "UNB07"));
		assertEquals("false", ValuesEmulator.getString(p, "isValid"));
		assertTrue(sub(values, "errors")[0].toString().contains("UNB/UNZ"));
	}
}
