/*
 * Copies packages/WmEDI into a temporary directory, adds an empty WmEDIforTN package, and starts
 * the server on that copy once for the whole class. Each test then calls a service of
 * wm.b2b.edi.util.GUI through run and reads string results with get. The tests share the one
 * server and the copied config directory, so a change saved by one test, such as new properties or
 * a new format.xml, is still there for the tests after it. stop shuts the server down, puts back
 * the system properties saved before startup, and deletes the copy.
 */
package wm.b2b.edi.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.edi.base.EDILog;
import com.wm.edi.base.util.ConfigManager;

/** WmEDI's configuration services and logging, on a copy of packages/WmEDI (and an empty WmEDIforTN) */
public class GUITest
{
	/**
	 * Temporary root that is used as the packages directory; the server is started on it, and stop
	 * deletes the whole tree.
	 */
	private static Path dir;
	/**
	 * WmEDI/config inside the copy, where the tests read properties.cnf and format.xml directly to
	 * check what the services saved.
	 */
	private static File config;
	/**
	 * System properties as they were before the server started; the property service sets
	 * EDIencoding as a system property (asserted in property), so stop restores this snapshot.
	 */
	private static Properties system;

	@BeforeClass
	public static void start() throws Exception
	{
		// The clone is a separate Properties object, so later System.setProperty calls do not
		// reach the snapshot.
		system = (Properties)System.getProperties().clone();
		dir = Files.createTempDirectory("gui");
		Path from = Paths.get("packages/WmEDI");
		// Files.walk lists a directory before its contents, starting with from itself, so each
		// directory is created before its files; Files.copy creates a directory as an empty one,
		// and from maps to dir/WmEDI because relativizing from to itself gives an empty path.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>)files::iterator)
				Files.copy(p, dir.resolve("WmEDI").resolve(from.relativize(p).toString()));
		}
		// solution expects getEnabled to report "true" for WmEDIforTN, which here holds nothing
		// but this empty package.cnf.
		Files.createDirectories(dir.resolve("WmEDIforTN"));
		Files.createFile(dir.resolve("WmEDIforTN/package.cnf"));
		config = dir.resolve("WmEDI/config").toFile();
		// Comes after the copy, because the server is started on dir.
		Server.start(dir.toFile());
	}

	@AfterClass
	public static void stop() throws Exception
	{
		Server.stop();
		System.setProperties(system);
		try (Stream<Path> files = Files.walk(dir)) {
			// In reverse order a path sorts ahead of its parent, because the child's name extends
			// the parent's, so files and subdirectories are deleted before the directory holding
			// them; the delete results are ignored.
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/**
	 * Builds the input pipeline from key/value pairs; an empty array gives an empty pipeline,
	 * which the property and format services answer by returning the current settings.
	 */
	private static IData run(String service, Object[][] in) throws Exception
	{
		return Service.doInvoke("wm.b2b.edi.util.GUI", service, IDataFactory.create(in));
	}

	private static String get(IData data, String key)
	{
		return ValuesEmulator.getString(data, key);
	}

	@Test
	public void property() throws Exception
	{
		// The settings text has one key=value per line, each ending in \n; the copied config
		// starts with EDIencoding set to UTF-8.
		assertTrue(get(run("property", new Object[0][]), "settings").contains("EDIencoding=UTF-8\n"));
		// Registers EDIResolveDuplicates as an allowed key before the change; the checks below
		// show that an allowed key is saved, the unknown key other is dropped, and EDIversion
		// keeps its saved value.
		ConfigManager.addAllowedConfigParameter("EDIResolveDuplicates");
		IData out = run("property", new Object[][] {{"action", "change"},
			{"settings", "EDIencoding=ISO-8859-1\nEDIResolveDuplicates=true\nEDIversion=1.0\nother=x\n"}});
		assertEquals("Properties Settings changed successfully", get(out, "message"));
		assertEquals("ISO-8859-1", System.getProperty("EDIencoding"));
		assertTrue(get(out, "settings").startsWith("EDIResolveDuplicates=true\n"));
		Properties saved = new Properties();
		// Reads the file back from disk, so the test checks what was written and not only what the
		// service replied.
		try (java.io.FileInputStream in = new java.io.FileInputStream(new File(config, "properties.cnf"))) {
			saved.load(in);
		}
		assertEquals("ISO-8859-1", saved.getProperty("EDIencoding"));
		// Stays 9.0 although the input sent 1.0.
		assertEquals("9.0", saved.getProperty("EDIversion"));
		assertEquals(null, saved.getProperty("other"));
	}

	/** a missing or unwritable properties.cnf gives its error message and changes nothing */
	@Test
	public void propertyFileFaults() throws Exception
	{
		// One allowed key, with no trailing newline, is enough to make the service try to write
		// the file.
		Object[][] change = {{"action", "change"}, {"settings", "EDIMaxFATransactionErrors=7"}};
		File file = new File(config, "properties.cnf");
		File away = new File(config, "properties.away");
		// Moving the file aside makes it missing; the finally block moves it back so later tests
		// still find it.
		assertTrue(file.renameTo(away));
		try {
			assertTrue(get(run("property", change), "message").startsWith("Error The WmEDI propertiy file"));
			// A directory with the file's name makes the write fail, and the message is the fixed
			// prefix followed by the path and the platform's reason.
			assertTrue(file.mkdir());
			assertEquals("Unable to save Properties Settings. " + file + " (Is a directory)", get(run("property", change), "message"));
			// The directory has to be removed first, or the rename in finally could not put the
			// original file back.
			assertTrue(file.delete());
		} finally {
			away.renameTo(file);
		}
	}

	@Test
	public void format() throws Exception
	{
		File file = new File(config, "format.xml");
		// A read returns the file's bytes decoded as UTF-8, unchanged.
		assertEquals(new String(Files.readAllBytes(file.toPath()), "UTF-8"), get(run("format", new Object[0][]), "settings"));
		String xml = "<format><internal><decimalSeparator>,</decimalSeparator><dateFormat>ddMMyyyy</dateFormat><timeFormat>HHmm</timeFormat>"
			+ "</internal><external><decimalSeparator>.</decimalSeparator><dateFormat>yyMMdd</dateFormat><timeFormat>HHmm</timeFormat></external></format>";
		IData out = run("format", new Object[][] {{"action", "change"}, {"settings", xml}});
		assertEquals("Format Settings changed successfully", get(out, "message"));
		// The next read returns exactly the string that was sent, so the text is stored as given.
		assertEquals(xml, get(run("format", new Object[0][]), "settings"));
	}

	/** invalid XML and a document that does not conform to formatType are refused; format.xml stays */
	@Test
	public void formatFaults() throws Exception
	{
		File file = new File(config, "format.xml");
		// Raw bytes are kept so the test can prove that neither refused change touched the file.
		byte[] before = Files.readAllBytes(file.toPath());
		// An unclosed internal element fails parsing: error is "true" and the parser's message
		// follows the fixed prefix.
		IData out = run("format", new Object[][] {{"action", "change"}, {"settings", "<format><internal></format>"}});
		assertEquals("true", get(out, "error"));
		assertTrue(get(out, "message"), get(out, "message").startsWith("Unable to save Format Settings. The element type \"internal\""));
		// Well-formed, but dateFormat holds an element instead of text, so validation names the
		// field and its path.
		out = run("format", new Object[][] {{"action", "change"}, {"settings",
			"<format><internal><decimalSeparator>.</decimalSeparator><dateFormat><a/></dateFormat><timeFormat/></internal></format>"}});
		assertEquals("true", get(out, "error"));
		assertEquals("Unable to save Format Settings. Field dateFormat is not of type string - /format/internal/dateFormat", get(out, "message"));
		assertArrayEquals(before, Files.readAllBytes(file.toPath()));
	}

	/** getEnabled; init (at startup) and shutDown register and remove the solution, setParm describes it */
	@Test
	public void solution() throws Exception
	{
		// getEnabled gives "true" or "false" per package name: the copy has WmEDIforTN but not
		// WmEDIsamples.
		IData out = run("getEnabled", new Object[0][]);
		assertEquals("true", get(out, "WmEDIforTN"));
		assertEquals("false", get(out, "WmEDIsamples"));
		// wm.server.ui:getSolutions lists exactly the one solution that WmEDI registered at
		// startup.
		IData[] solutions = (IData[])ValuesEmulator.get(Service.doInvoke("wm.server.ui", "getSolutions", null), "solutions");
		assertEquals(1, solutions.length);
		// The four fields are joined with spaces so that one assertion checks name, url, target
		// and text.
		assertEquals("EDI ../WmEDI/ EDI EDI", get(solutions[0], "name") + " " + get(solutions[0], "url") + " "
			+ get(solutions[0], "target") + " " + get(solutions[0], "text"));
		// shutDown removes the entry and init registers it again, so the server is left as the
		// other tests expect.
		run("shutDown", new Object[0][]);
		assertEquals(0, ((IData[])ValuesEmulator.get(Service.doInvoke("wm.server.ui", "getSolutions", null), "solutions")).length);
		run("init", new Object[0][]);
	}

	/** WmEDI's startup has started EDILog: entries go to the server log, with the bundle's text */
	@Test
	public void logging() throws Exception
	{
		// The server log is read from System.err, which finally restores even if logging throws.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true, "UTF-8"));
		try {
			// Facility FAC_EDITN, message number 9, argument x12; the pattern expects the tag
			// [EDITN:1] with x12 later on the same line.
			EDILog.logError(EDILog.FAC_EDITN, 9, "x12");
		} finally {
			System.setErr(err);
		}
		String text = log.toString("UTF-8");
		assertTrue(text, text.matches("(?s).*\\[EDITN:1\\] [^\n]*x12.*"));
	}
}
