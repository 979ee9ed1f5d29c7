/*
 * Each test drives one Java builder end to end. It writes sources or class files into a fresh
 * temporary Workspace, then writes project.xml (source /src, output /bin) and a builder.xml with a
 * single entry. It runs BuilderExecutor.main through Workspace.run and checks the BasicReport read
 * back from report/<id>/report.obj, plus the files left in the project. The id given to run must
 * equal the builder id in builder.xml, since run reads the report from report/<id>. One test
 * instead calls TimedTestRunner and TestResultParser directly.
 */
package ntut.csie.jcis.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.jar.JarFile;

import javax.tools.ToolProvider;

import junit.framework.TestCase;
import junit.framework.TestSuite;

import ntut.csie.jcis.builder.core.internal.support.junit.TimedTestRunner;
import ntut.csie.jcis.builder.core.internal.support.report.TestResultParser;
import ntut.testingspace.predicate.imp.BasicNews;
import ntut.testingspace.predicate.imp.BasicReport;

import org.junit.Test;

/** The Java jobs: external javac, JUnit, jar, javadoc and PMD, each through BuilderExecutor. */
public class JavaJobsTest {
	/**
	 * Joined with a short class name, this gives the full builder class that goes both into
	 * builder.xml and onto the -builderClass argument.
	 */
	private static final String PACKAGE = "ntut.csie.jcis.builder.core.internal.";
	private static final String PROJECT = "<src path=\"/src\"/><output path=\"/bin\"/>";

	/**
	 * Creates a project named demo with both _metadata files; aDerivedURL and aPreferences are
	 * copied verbatim into the single builder entry.
	 */
	private Workspace workspace(String aId, String aClass, String aDerivedURL, String aPreferences)
			throws Exception {
		return new Workspace("demo").projectXml(PROJECT).builderXml(aId, PACKAGE + aClass, aDerivedURL,
				aPreferences);
	}

	@Test
	public void javacRuntimeReportsEachFile() throws Exception {
		Workspace ws = workspace("compile", "JavacRuntime", "", "")
				.write("src/demo/Good.java", "package demo; public class Good { }")
				.write("src/demo/Bad.java", "package demo; public class Bad { int x = ; }");

		// Good.java compiles but Bad.java has the syntax error "int x = ;", so the report should
		// count one success and one failure, each per file, and only Good gets a class in bin.
		BasicReport report = ws.run(PACKAGE + "JavacRuntime", "compile");

		assertEquals(1, report.getSuccess().size());
		assertEquals("Good.java", ((BasicNews) report.getSuccess().get(0)).get("className"));
		assertEquals(1, report.getFail().size());
		BasicNews bad = (BasicNews) report.getFail().get(0);
		assertEquals("Bad.java", bad.get("className"));
		assertEquals("demo", bad.get("packageName"));
		// The failure message carries the javac diagnostic in the form file:line: error.
		assertTrue(((String) bad.get("exceptionMsg")).contains("Bad.java:1: error"));
		assertTrue(ws.file("bin/demo/Good.class").exists());
	}

	@Test
	public void junitRunsEveryConcreteTestCase() throws Exception {
		Workspace ws = workspace("test", "JUnitTestBuilder", "", "")
				.write("src/demo/CalcTest.java", "package demo; public class CalcTest extends junit.framework.TestCase {"
						+ " public void testAdd() { assertEquals(3, 1 + 2); }"
						+ " public void testWrong() { assertEquals(4, 1 + 2); } }")
				.write("src/demo/BaseTest.java", "package demo; public abstract class BaseTest"
						+ " extends junit.framework.TestCase { public void testNone() { fail(); } }");
		// The tests are compiled beforehand into bin with libs/junit.jar, a path relative to the
		// working directory; getSystemJavaCompiler returns null on a plain JRE, so this needs a
		// JDK, and 0 means success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", ws.file("bin").getPath(),
				"-cp", "libs/junit.jar", ws.file("src/demo/CalcTest.java").getPath(),
				ws.file("src/demo/BaseTest.java").getPath()));

		BasicReport report = ws.run(PACKAGE + "JUnitTestBuilder", "test");

		// BaseTest is abstract, so its failing testNone must not run, which leaves exactly one
		// pass (testAdd) and one failure (testWrong).
		assertEquals(1, report.getSuccess().size());
		BasicNews good = (BasicNews) report.getSuccess().get(0);
		assertEquals("testAdd", good.get("methodName"));
		assertEquals("demo", good.get("packageName"));
		assertEquals("demo.CalcTest", good.get("className"));
		assertEquals(1, report.getFail().size());
		BasicNews bad = (BasicNews) report.getFail().get(0);
		assertEquals("testWrong", bad.get("methodName"));
		// assertEquals(4, 1 + 2) fails with expected 4 and actual 3.
		assertTrue(((String) bad.get("exceptionMsg")).contains("expected:<4> but was:<3>"));
	}

	@Test
	public void junitResultsNameANestedSuiteByItsName() {
		TestSuite nested = new TestSuite("demo.NestedTest");
		nested.addTest(new TestCase("testPass") { protected void runTest() { } });
		TestSuite suite = new TestSuite("demo.AllTests");
		suite.addTest(nested);
		TimedTestRunner runner = new TimedTestRunner();
		// The parser gets the package name, the outer suite, the runner and the result of running
		// that suite.
		TestResultParser parser = new TestResultParser("demo", suite, runner, runner.doRun(suite, false));

		parser.process();

		// The entry for the nested suite is named by the suite's name, demo.NestedTest, not by its
		// case testPass.
		assertEquals("demo.NestedTest", ((BasicNews) parser.getGoodNews()[0]).get("methodName"));
	}

	@Test
	public void jarPacksTheOutputFolder() throws Exception {
		// The class file holds plain text, which is enough for a test that only packs the output
		// folder.
		Workspace ws = workspace("jar", "JarBuilder", "", "").write("bin/demo/A.class", "a")
				.write("bin/b.txt", "b");

		BasicReport report = ws.run(PACKAGE + "JarBuilder", "jar");

		assertEquals(0, report.getFail().size());
		// The path is the derived folder /report/jar/derived set by builderXml, and the file name
		// matches the displayName demo and version 1.0 written by projectXml.
		JarFile jar = new JarFile(ws.file("report/jar/derived/demo-1.0.jar"));
		try {
			assertTrue(jar.getEntry("demo/A.class") != null);
			assertTrue(jar.getEntry("b.txt") != null);
		} finally {
			jar.close();
		}
	}

	@Test
	public void javadocWritesHtmlIntoDerivedFolder() throws Exception {
		// The images folder holds no Java source, yet the run must still succeed with the one
		// message Success!.
		Workspace ws = workspace("javadoc", "JavadocBuilder", "index.html", "").write("src/demo/A.java",
				"package demo;\n/** A. */\npublic class A {\n/** Makes one. */\npublic A() { }\n}\n")
				.write("src/images/logo.png", "not a package");

		BasicReport report = ws.run(PACKAGE + "JavadocBuilder", "javadoc");

		assertEquals("[Success!]", report.getSuccess().toString());
		assertEquals(0, report.getFail().size());
		assertTrue(ws.read("report/javadoc/derived/demo/A.html").contains("Makes one."));
	}

	@Test
	public void javadocWithoutPackagesFails() throws Exception {
		// A.java sits directly in src with no package declaration, so javadoc has no package to
		// take.
		Workspace ws = workspace("javadoc", "JavadocBuilder", "index.html", "").write("src/A.java",
				"/** A. */ public class A { }");

		BasicReport report = ws.run(PACKAGE + "JavadocBuilder", "javadoc");

		assertEquals(0, report.getSuccess().size());
		assertEquals("[get package fail!]", report.getFail().toString());
	}

	@Test
	public void pmdWritesItsFindings() throws Exception {
		// The html preference selects the output form, and the ruleset value also carries
		// -targetjdk 1.5 inside the same string.
		Workspace ws = workspace("pmd", "PmdBuilder", "pmd.html",
				"<preference key=\"pmd.derivedResourceType\" value=\"html\"/>"
						+ "<preference key=\"pmd.ruleSetURL\" value=\"rulesets/basic.xml -targetjdk 1.5\"/>")
				.write("src/demo/A.java", "package demo; import java.util.List; public class A {"
						+ " void f(List<String> a) { try { a.clear(); } catch (RuntimeException e) { } } }");

		BasicReport report = ws.run(PACKAGE + "PmdBuilder", "pmd");

		assertEquals(0, report.getFail().size());
		String html = ws.read("report/pmd/derived/pmd.html");
		// The source has an empty catch block, so the page must name A.java and link
		// EmptyCatchBlock; the html is passed as the assertion message so a failure shows it.
		assertTrue(html, html.contains("A.java") && html.contains("#EmptyCatchBlock"));
	}
}
