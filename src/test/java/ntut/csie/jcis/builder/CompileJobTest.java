/*
 * Runs the Javac job on one valid and one invalid source file and checks that they are reported
 * separately: Good compiles, Bad fails, and the failure entry is a BasicNews carrying the file and
 * package names. The TotalCount extra counts both files.
 */
package ntut.csie.jcis.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ntut.testingspace.predicate.imp.BasicNews;
import ntut.testingspace.predicate.imp.BasicReport;

import org.junit.Test;

public class CompileJobTest {
	private static final String JAVAC = "ntut.csie.jcis.builder.core.internal.Javac";

	@Test
	public void compilesGoodFileAndReportsBadOne() throws Exception {
		Workspace ws = new Workspace("demo")
				.projectXml("<src path=\"/src\"/><output path=\"/bin\"/>")
				.builderXml("compile", JAVAC, "", "")
				.write("src/demo/Good.java", "package demo; public class Good { }")
				.write("src/demo/Bad.java", "package demo; public class Bad { int x = ; }");

		BasicReport report = ws.run(JAVAC, "compile");

		assertEquals(1, report.getSuccess().size());
		assertEquals(1, report.getFail().size());
		// Failure entries are BasicNews values keyed by field name.
		BasicNews bad = (BasicNews) report.getFail().get(0);
		assertEquals("Bad.java", bad.get("className"));
		assertEquals("demo", bad.get("packageName"));
		assertTrue(ws.file("bin/demo/Good.class").exists());
		assertFalse(ws.file("bin/demo/Bad.class").exists());
		// TotalCount is 2, one success plus one failure.
		assertEquals(2, report.getExtra().get("TotalCount"));
	}
}
