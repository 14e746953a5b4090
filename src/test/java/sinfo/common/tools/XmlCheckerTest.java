/*
 * Runs XmlChecker in a child JVM against a small schema and checks its output and exit code: 0
 * with "check OK" for a valid file, 1 with a line-numbered error for an invalid one, and 1 when a
 * file comes before any -s option.
 */
package sinfo.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sinfo.common.ChildJvm;

public class XmlCheckerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void passesAValidFileAndReportsAnInvalidOne() throws Exception {
		// The schema requires a cfg root holding item elements of type xs:int, so "x" in bad.xml
		// fails validation while "1" passes.
		File xsd = write("cfg.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"cfg\">"
				+ "<xs:complexType><xs:sequence><xs:element name=\"item\" type=\"xs:int\" maxOccurs=\"unbounded\"/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>");
		File good = write("good.xml", "<cfg><item>1</item></cfg>");
		File bad = write("bad.xml", "<cfg><item>x</item></cfg>");

		// -s comes before the file so that the schema is in effect when the file is checked.
		ChildJvm run = ChildJvm.run(XmlChecker.class, "-s", xsd.getPath(), good.getPath());
		assertTrue(run.output, run.output.contains("Xml file " + good.getPath() + " check OK"));
		assertEquals(0, run.exitCode);

		run = ChildJvm.run(XmlChecker.class, "-s", xsd.getPath(), bad.getPath());
		// The failing run must not print "check OK" for any file, must report the line and must
		// exit with 1.
		assertFalse(run.output, run.output.contains("check OK"));
		assertTrue(run.output, run.output.contains("ERROR near line 1"));
		assertTrue(run.output, run.output.contains("failed to load XML file"));
		assertEquals(1, run.exitCode);
	}

	@Test
	public void refusesAFileBeforeAnySchema() throws Exception {
		// With no -s before it the file is refused and never validated.
		ChildJvm run = ChildJvm.run(XmlChecker.class, write("good.xml", "<cfg/>").getPath());
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("please specify schema file with -s"));
	}
}
