/*
 * Exercises the WmEDI utility services through a server started on a temporary copy of
 * packages/WmEDI, so writes to config files and namespace folders stay out of the working tree.
 * run builds a pipeline from alternating keys and values and invokes a service by its full name;
 * get, read and check are small helpers over its results. Tests that change shared state, such as
 * properties.cnf or templateMgr.resources, put it back in finally blocks so the following tests
 * see the defaults.
 */
package wm.b2b.edi;

import static org.junit.Assert.*;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.ListResourceBundle;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The WmEDI utility services, run on a temporary copy of packages/WmEDI. */
public class WmEDIServicesTest
{
	/**
	 * Root of the copy; set in start and deleted in stop.
	 */
	static Path tmp;
	static final String X12 = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *230101*1200*U*00401*000000001*0*P*>~"
		+ "GS*PO*SENDER*RECEIVER*20230101*1200*1*X*004010VICS~ST*850*0001~";

	@BeforeClass
	public static void start() throws Exception
	{
		tmp = Files.createTempDirectory("packages");
		Path src = Paths.get("packages/WmEDI");
		// Files.walk yields each directory before its contents, so Files.copy creates each
		// directory before any file is copied into it.
		try (Stream<Path> s = Files.walk(src)) {
			for (Path p : (Iterable<Path>)s::iterator)
				Files.copy(p, tmp.resolve("WmEDI").resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		Server.start(tmp.toFile());
	}

	@AfterClass
	public static void stop() throws Exception
	{
		Server.stop();
		try (Stream<Path> s = Files.walk(tmp)) {
			// Reverse order deletes children before their directories, because File.delete only
			// removes an empty directory.
			s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	static IData run(String svc, Object... kv) throws Exception
	{
		IData p = IDataFactory.create();
		// Keys and values alternate; an odd number of arguments makes kv[i + 1] go out of bounds.
		for (int i = 0; i < kv.length; i += 2)
			ValuesEmulator.put(p, (String)kv[i], kv[i + 1]);
		return Service.doInvoke(NSName.create(svc), p);
	}

	static Object get(IData d, String key)
	{
		return ValuesEmulator.get(d, key);
	}

	static String read(InputStream in) throws Exception
	{
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	static IData check(Object edidata) throws Exception
	{
		return run("wm.b2b.edi.util:standardCheck", "edidata", edidata);
	}

	@Test
	public void initLoadsPropertiesRegistersHandlers() throws Exception
	{
		// Startup registered the EDI content handlers and set EDICheckEncodingLength as a system
		// property, but not EDIversion.
		assertTrue(ServerAPI.getContentHandler("application/UNEDIFACT") instanceof ContentHandlerFactory_EDI);
		assertTrue(ServerAPI.getContentHandler("application/EDIstream") instanceof ContentHandlerFactory_EDIstream);
		assertEquals("20K", System.getProperty("EDICheckEncodingLength"));
		assertNull(System.getProperty("EDIversion"));

		File cnf = new File(tmp.toFile(), "WmEDI/config/properties.cnf");
		byte[] orig = Files.readAllBytes(cnf.toPath());
		try {
			// Writes an older EDIversion and a custom error limit; rerunning init must read the
			// limit and rewrite the file.
			Files.write(cnf.toPath(), "EDIversion=8.0\nEDIMaxFATransactionErrors=7\n".getBytes());
			run("wm.b2b.edi.templateMgr:init");
			assertEquals(7, templateMgr.getMaxFATransactionErrors());
			Properties p = new Properties();
			try (InputStream in = Files.newInputStream(cnf.toPath())) {
				p.load(in);
			}
			// init rewrote the file: the version becomes 9.0, the custom value stays and a missing
			// default is added.
			assertEquals("9.0", p.getProperty("EDIversion"));
			assertEquals("7", p.getProperty("EDIMaxFATransactionErrors"));
			assertEquals("false", p.getProperty("ignoreFAStatusUpdateForOutboundBatch"));
		} finally {
			// Writing back the original bytes and running init again restores the defaults;
			// controlNumberAndProperties relies on the maximum of 100.
			Files.write(cnf.toPath(), orig);
			run("wm.b2b.edi.templateMgr:init");
		}
	}

	@Test
	public void standardCheckFindsStandardAndVersion() throws Exception
	{
		IData d = check(X12);
		// The VICS suffix of GS08 004010VICS becomes the substandard, and 4010 the version.
		assertArrayEquals(new Object[]{"X12", "VICS", "4010"}, new Object[]{get(d, "standard"), get(d, "subStandard"), get(d, "version")});
		d = check("UNA:+.? 'UNB+UNOA:3+S+R+230101:1200+1'UNH+1+ORDERS:D:96A:UN:EAN008'");
		// EAN008 in UNH marks EANCOM, and D:96A gives version 96A.
		assertArrayEquals(new Object[]{"UNEDIFACT", "EANCOM", "96A"}, new Object[]{get(d, "standard"), get(d, "subStandard"), get(d, "version")});
		// Passed as bytes, a UNB with UNOA:1 and a DELINS:3::OD message is read as ODETTE version
		// 3.
		d = check("UNB+UNOA:1+S+R+230101:1200+1'UNH+1+DELINS:3::OD'".getBytes());
		assertArrayEquals(new Object[]{"ODETTE", "3"}, new Object[]{get(d, "subStandard"), get(d, "version")});
		// lookFor maps a leading record tag to a standard name. Leading spaces are skipped, and
		// lookFor is not left in the output.
		d = run("wm.b2b.edi.util:standardCheck", "edidata", "  HDR*1~", "lookFor", IDataFactory.create(new Object[][]{{"HDR", "MINE"}}));
		assertEquals("MINE", get(d, "standard"));
		assertNull(get(d, "lookFor"));

		// A stream input comes back both as a string and as a stream that still holds the whole
		// data.
		d = run("wm.b2b.edi.util:ediStringFromEdidata", "edidata", new ByteArrayInputStream(X12.getBytes()));
		assertEquals(X12, get(d, "edidataAsString"));
		assertEquals(X12, read((InputStream)get(d, "edidata")));
		String contrl = "UNB+UNOA:3+S+R+230101:1200+1'UNH+1+CONTRL:D:3:UN'";
		// CONTRL as the message type gives true; the same header with ORDERS gives false.
		assertEquals("true", get(run("wm.b2b.edi.util:isCONTRLMessage", "ediString", contrl, "fieldDelimiter", "+", "subFieldDelimiter", ":"), "isCONTRLMsg"));
		assertEquals("false", get(run("wm.b2b.edi.util:isCONTRLMessage", "ediString", contrl.replace("CONTRL", "ORDERS"), "fieldDelimiter", "+", "subFieldDelimiter", ":"), "isCONTRLMsg"));
	}

	@Test
	public void standardCheckSkipsWhitespaceAfterEachSegment() throws Exception
	{
		// The newline after the UNA segment is skipped, so UNB and UNH are still found.
		IData d = check("UNA:+.? '\nUNB+UNOA:3+S+R+230101:1200+1'UNH+1+ORDERS:D:96A:UN:EAN008'");
		assertEquals("96A", get(d, "version"));
		assertEquals("EANCOM", get(d, "subStandard"));
	}

	@Test
	public void helpers() throws Exception
	{
		// from left keeps the text at the left and fills spaces after it. from right keeps the
		// rightmost characters, so abcd at length 2 gives cd.
		assertEquals("ab   ", get(run("wm.b2b.edi.util:pad", "input", "ab", "length", "5", "from", "left"), "result"));
		assertEquals("cd", get(run("wm.b2b.edi.util:pad", "input", "abcd", "length", "2", "from", "right"), "result"));
		// Without input, either direction gives only spaces.
		assertEquals("   ", get(run("wm.b2b.edi.util:pad", "length", "3", "from", "left"), "result"));
		assertEquals("   ", get(run("wm.b2b.edi.util:pad", "length", "3", "from", "right"), "result"));
		assertEquals("<ab>", get(run("wm.b2b.edi.util:concatStringArray", "prepend", "<", "stringArray", new String[]{"a", "b"}, "append", ">"), "concated"));
		assertEquals("true", get(run("wm.b2b.edi.util:nullBlankCheck", "input", " "), "isNullOrBlank"));
		// blankOrNull set to blank turns a blank input into an empty string; without it the output
		// is null.
		assertEquals("", get(run("wm.b2b.edi.util:nullifyIfBlank", "input", " ", "blankOrNull", "blank"), "output"));
		assertNull(get(run("wm.b2b.edi.util:nullifyIfBlank", "input", " "), "output"));
		IData doc = IDataFactory.create(new Object[][]{{"first", "1"}, {"second", "2"}});
		IData d = run("wm.b2b.edi.util:makeArray", "input", doc);
		assertEquals("IData", get(d, "type"));
		// A single document is wrapped as the only element, and it is the same object that was
		// passed in.
		assertSame(doc, ((IData[])get(d, "array"))[0]);
		assertEquals("first", get(run("wm.b2b.edi.util:getKey", "Doc", doc), "firstKey"));
		// The escaped text \n gives a newline character; an unrecognised name gives null.
		assertEquals("\n", get(run("wm.b2b.edi.util:getDelimiter", "characterString", "\\n"), "charOut"));
		assertNull(get(run("wm.b2b.edi.util:getDelimiter", "characterString", "xyz"), "charOut"));
		assertEquals("é~", get(run("wm.b2b.edi.util:streamToString", "stream", new ByteArrayInputStream("é~".getBytes(StandardCharsets.UTF_8))), "string"));
		assertEquals("abc", read((InputStream)get(run("wm.b2b.edi.util:toInputStream", "edidata", "abc"), "ediInputStream")));
		// Without edidata the service fails with this message.
		try {
			run("wm.b2b.edi.util:toInputStream");
			fail();
		} catch (ServiceException e) {
			assertEquals("could not find edidata", e.getMessage());
		}
		// Header, unDefData and trailer are joined in that order.
		assertEquals("HDT", get(run("wm.b2b.edi.util:EDIconcat", "header", "H", "unDefData", "D", "trailer", "T"), "output"));
		// A tspace reservation, written and closed before use, supplies the body after the header.
		Reservation r = ReservationAgent.current().createReservation(10);
		try (OutputStream out = r.getOutputStream()) {
			out.write("body".getBytes());
		}
		assertEquals("Hbody", read((InputStream)get(run("wm.b2b.edi.util:EDIconcat", "header", "H", "reservation", r), "output")));
	}

	@Test
	public void controlNumberAndProperties() throws Exception
	{
		String a = (String)get(run("wm.b2b.edi.util:controlNumber"), "ctlNumber");
		String b = (String)get(run("wm.b2b.edi.util:controlNumber"), "ctlNumber");
		assertEquals(9, a.length());
		// The first three digits act as a counter: each call adds one, and 999 wraps to 100.
		int ia = Integer.parseInt(a.substring(0, 3)), ib = Integer.parseInt(b.substring(0, 3));
		assertTrue(ib == ia + 1 || ia == 999 && ib == 100);
		assertEquals("UTF-8", get(run("wm.b2b.edi.util:getProperty", "propertyName", "EDIencoding"), "propertyValue"));
		assertEquals("d", get(run("wm.b2b.edi.util:getProperty", "propertyName", "no.such", "defaultValue", "d"), "propertyValue"));
		// 100 is the default, restored after initLoadsPropertiesRegistersHandlers changed it.
		assertEquals(100, get(run("wm.b2b.edi.util:getMaxFATransactionErrors"), "maxErrors"));
		System.setProperty("watt.edi.test", "x");
		// An empty type returns the EDI properties, without server system properties and without
		// the type key; type server returns the system properties but not the EDI ones.
		IData d = run("wm.b2b.edi.templateMgr:getProperties", "type", "");
		assertEquals("-1", get(d, "EDIBigDocThreshold"));
		assertEquals("false", get(d, "disableCIDSupport"));
		assertNull(get(d, "watt.edi.test"));
		assertNull(get(d, "type"));
		d = run("wm.b2b.edi.templateMgr:getProperties", "type", "server");
		assertEquals("x", get(d, "watt.edi.test"));
		assertNull(get(d, "EDIencoding"));
	}

	@Test
	public void schemaAndTemplateNames() throws Exception
	{
		assertEquals("EDIFFSchema.X12.V4010:Dictionary", get(run("wm.b2b.edi.util:getEDIDictionaryName", "standard", "X12", "version", "4010"), "ffDictionaryName"));
		// TRADACOMS names use V plus the version, T plus the file name and M plus the message
		// name.
		assertEquals("EDIFFSchema.Tradacoms.V9.TORDHDR:MORDERS", get(run("wm.b2b.edi.util:getEDIFFSchemaName", "name", "ORDHDR", "standard", "TRADACOMS", "version", "9", "message", "ORDERS"), "ffSchemaName"));
		IData d = run("wm.b2b.edi.templateMgr:getTemplate", "name", "ORDERS", "standard", "UNEDIFACT", "version", "D96A");
		assertEquals("EDIFFSchema.UNEDIFACT.VD96A:TORDERS", get((IData)get(d, "templateObject"), "templateName"));
		assertNull(get(d, "ffSchemaName"));
		try {
			// Without a version there is no schema name, so getTemplate throws.
			run("wm.b2b.edi.templateMgr:getTemplate", "name", "ORDERS", "standard", "UNEDIFACT");
			fail();
		} catch (ServiceException e) {
			// no version: no schema name
		}
	}

	@Test
	public void invokeRunsOnlyListedServices() throws Exception
	{
		IData in = IDataFactory.create(new Object[][]{{"propertyName", "EDIencoding"}});
		IData out = (IData)get(run("wm.b2b.edi.util:invoke", "interface", "wm.b2b.edi.util:getProperty", "input", in), "output");
		assertEquals("UTF-8", get(out, "propertyValue"));
		try {
			// The interface folder plus the service name gives wm.b2b.edi.util:pad, which invoke
			// refuses; the message names the service and ends with its code.
			run("wm.b2b.edi.util:invoke", "interface", "wm.b2b.edi.util", "service", "pad");
			fail();
		} catch (ServiceException e) {
			assertTrue(e.getMessage().contains("'wm.b2b.edi.util:pad'") && e.getMessage().endsWith("[EDICOR.000010.000632]"));
		}
	}

	/**
	 * The test fails after 10 seconds if formatting the refusal does not return.
	 */
	@Test(timeout = 10000)
	public void refusalMessageKeepsAmpersandInName() throws Exception
	{
		try {
			run("wm.b2b.edi.util:invoke", "interface", "a:b&");
			fail();
		} catch (ServiceException e) {
			assertTrue(e.getMessage().startsWith("Service 'a:b&' is not allowed"));
		}
		// A parameter containing an ampersand is inserted unchanged, followed by the message code
		// in brackets.
		assertEquals("x & y [EDICOR.000010.000630]", templateMgr.getLogMsg("EDICOR.000010.000630", "x & y"));
	}

	@Test(timeout = 10000)
	public void messageKeepsAmpersandNotBeforeDigit() throws Exception
	{
		ResourceBundle kept = templateMgr.resources;
		templateMgr.resources = new ListResourceBundle() {
			protected Object[][] getContents()
			{
				// &1 and &2 are placeholders, and an ampersand not followed by a digit stays as
				// text.
				return new Object[][]{{"k", "&2 & &1 &a &"}};
			}
		};
		try {
			// Tracing the pattern: &2 gives y, the lone & stays, &1 gives x, &a and the trailing &
			// stay, and then the key k is added in brackets.
			assertEquals("y & x &a & [k]", templateMgr.getLogMsg("k", new String[]{"x", "y"}));
		} finally {
			templateMgr.resources = kept;
		}
	}

	@Test
	public void createFolderAndNodeExists() throws Exception
	{
		// The folder must not exist before createFolder runs, and must exist in the namespace
		// afterwards.
		assertEquals("false", get(run("wm.b2b.edi.util:nodeExists", "node", "edi.test.folder"), "exists"));
		run("wm.b2b.edi.util:createFolder", "packageName", "WmEDI", "folderPath", "edi.test.folder");
		// Created under ns in the temporary package copy.
		assertTrue(new File(tmp.toFile(), "WmEDI/ns/edi/test/folder").isDirectory());
		assertEquals("true", get(run("wm.b2b.edi.util:nodeExists", "node", "edi.test.folder"), "exists"));
	}

	@Test
	public void postedEdiReachesTheService() throws Exception
	{
		// The X12 handler reads the body into a string under edidata, which standardCheck accepts.
		IData d = ServerAPI.getContentHandler("application/X12").create().getInputValues(new ByteArrayInputStream(X12.getBytes()), null);
		assertEquals(X12, get(d, "edidata"));
		assertEquals("4010", get(Service.doInvoke("wm.b2b.edi.util", "standardCheck", d), "version"));
		InputStream body = new ByteArrayInputStream(X12.getBytes());
		d = ServerAPI.getContentHandler("application/EDIstream").create().getInputValues(body, null);
		// The EDIstream handler passes on the same stream object, and after standardCheck it still
		// yields the whole body.
		assertSame(body, get(d, "edidata"));
		assertEquals("X12", get(Service.doInvoke("wm.b2b.edi.util", "standardCheck", d), "standard"));
		assertEquals(X12, read((InputStream)get(d, "edidata")));
	}
}
