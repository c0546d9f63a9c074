/*
 * Runs TRADACOMS parsing on a server started on the packages folder. The TN data names two
 * partners, each with a Tradacoms Code and a Tradacoms Name external id, plus one TPA between
 * them. The tests check which internal partner IDs a transmission header resolves to, and whether
 * the TPA's split and control-number settings then apply. The last test checks how the code-only
 * lookup tool treats an unknown code.
 */
package com.wm.edi.standard.tradacoms;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.wm.app.b2b.server.Server;
import com.wm.edi.TNUtils;
import com.wm.edi.standard.framework.DocumentInfo;

/** Partner lookup by the Tradacoms code and name external ids, and the partners' EDITPA settings (server running). */
public class TradacomsPartnerTest
{
	static final String SENDER = "TRADSENDER00000000000001", RECEIVER = "TRADRECEIVER000000000001";
	static final String BODY = TradacomsDocumentTest.FILE + TradacomsDocumentTest.RSG + "END=5'";

	@BeforeClass
	public static void start() throws Exception
	{
		Properties p = new Properties();
		p.setProperty("partner." + SENDER + ".name", "Sender Ltd");
		p.setProperty("partner." + SENDER + ".id.Tradacoms Code", "5000000000001");
		p.setProperty("partner." + SENDER + ".id.Tradacoms Name", "Sender Ltd");
		p.setProperty("partner." + RECEIVER + ".name", "Receiver Ltd");
		p.setProperty("partner." + RECEIVER + ".id.Tradacoms Code", "5000000000002");
		p.setProperty("partner." + RECEIVER + ".id.Tradacoms Name", "Receiver Ltd");
		p.setProperty("tpa.1.sender", SENDER);
		p.setProperty("tpa.1.receiver", RECEIVER);
		// TPA settings: split by file, and validate inbound transmission control numbers.
		p.setProperty("tpa.1.data.TRADACOMS/splitOption", "File");
		p.setProperty("tpa.1.data.TRADACOMS/ControlNumberManagement/validateInboundTransmissionControlNumbers", "true");
		// TN data is in place before the server starts, and stop clears it only after the server
		// is down.
		TradacomsDocumentTest.useTNData(p);
		Server.start(new File("packages"));
	}

	@AfterClass
	public static void stop() throws Exception
	{
		Server.stop();
		TradacomsDocumentTest.useTNData(null);
	}

	static DocumentInfo transmission(String stx) throws Exception
	{
		// Appends a valid file, the reconciliation message and END=5' to the given header, and
		// returns the transmission's info.
		return TradacomsDocumentTest.parse(TradacomsFactory.getTradacomsFactory(), stx + BODY).get(1).get(0);
	}

	@Test
	public void resolvesPartnersAndAppliesTheirTPA() throws Exception
	{
		String stx = "STX=ANAA:1+5000000000001:Sender Ltd+5000000000002:Receiver Ltd+000528:154952+7++ORDHDR'";
		DocumentInfo info = transmission(stx);
		// Code and name each match the same partner on both sides, so the TPA applies: the
		// document is split, the control number is Valid and the document is not rejected.
		assertEquals(Arrays.asList(SENDER, RECEIVER, "true", "Valid", "false"), Arrays.asList(info.getTNSenderID(), info.getTNReceiverID(),
				String.valueOf(info.shouldSplitDocument()), info.getAttribute("Envelope CtrlNum Status"), String.valueOf(info.isDocRejected())));
	}

	@Test
	public void codeAndNameOfDifferentPartnersIdentifyNoOne() throws Exception
	{
		// The sender code belongs to SENDER but the sender name to RECEIVER, so the sender is not
		// resolved, no TPA applies, nothing is split and the control number is not validated.
		DocumentInfo info = transmission("STX=ANAA:1+5000000000001:Receiver Ltd+5000000000002:Receiver Ltd+000528:154952+8++ORDHDR'");
		assertEquals(Arrays.asList("000000000000000000000000", RECEIVER, "false", "Not Validated"), Arrays.asList(info.getTNSenderID(),
				info.getTNReceiverID(), String.valueOf(info.shouldSplitDocument()), info.getAttribute("Envelope CtrlNum Status")));
	}

	@Test
	public void codeOnlyLookupOfUnknownCodeAndNameFails() throws Exception
	{
		PartnerIDLookupTool tool = new CodeOnlyPartnerIDLookupTool(TNUtils.getProfileExternalIDType("Tradacoms Code"),
				TNUtils.getProfileExternalIDType("Tradacoms Name"));
		// The unknown code 5000000000009 still resolves to SENDER through the known name Sender
		// Ltd; when the name is unknown too, no partner is found.
		assertEquals(SENDER, tool.getInternalID("5000000000009", "Sender Ltd"));
		assertEquals("000000000000000000000000", tool.getInternalID("5000000000009", "Nobody Ltd"));
	}
}
