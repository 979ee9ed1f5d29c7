/*
 * Checks that a filter file written by BuilderFilterExporter limits the Javac job to the listed
 * paths: A under /src/a is compiled and B under /src/b is not.
 */
package ntut.csie.jcis.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import ntut.csie.jcis.builder.core.internal.support.filter.BuilderFilterExporter;
import ntut.testingspace.predicate.imp.BasicReport;

import org.junit.Test;

public class BuilderFilterTest {
	private static final String JAVAC = "ntut.csie.jcis.builder.core.internal.Javac";

	@Test
	public void compileVisitsOnlyFilteredPaths() throws Exception {
		Workspace ws = new Workspace("demo")
				.projectXml("<src path=\"/src\"/><output path=\"/bin\"/>")
				.builderXml("compile", JAVAC, "", "")
				.write("src/a/A.java", "package a; public class A { }")
				.write("src/b/B.java", "package b; public class B { }");
		BuilderFilterExporter exporter = new BuilderFilterExporter();
		// The key must match the builder id "compile" used in builder.xml, and only /src/a is
		// listed.
		exporter.addBuilderPath("compile", Arrays.asList("/src/a"));
		// The filter is exported to _metadata/filter.xml before the job runs.
		exporter.exportBuilderFilterXML(ws.file("_metadata/filter.xml"));

		BasicReport report = ws.run(JAVAC, "compile");

		// One success means only one file was visited.
		assertEquals(1, report.getSuccess().size());
		assertTrue(ws.file("bin/a/A.class").exists());
		assertFalse(ws.file("bin/b/B.class").exists());
	}
}
