/*
 * Runs the jobs that drive native tools (GCC, CppUnit, RATS, NAnt and the Eclipse APT launcher) on
 * small projects written here, so g++, the CppUnit library and those tools must be on the host.
 * The gcc helper writes a C file that calls a C++ function, a broken file under /src/skip that the
 * filters preference excludes, and one extra file chosen by each test. The cppunit helper compiles
 * CPPUNIT_MAIN into bin/tests before the job runs it. Most checks read the pages each job writes
 * under report/<id>/derived.
 */
package ntut.csie.jcis.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Date;
import java.util.Set;

import ntut.csie.jcis.builder.core.internal.support.report.XMLGCCReport;
import ntut.testingspace.predicate.imp.BasicReport;

import org.junit.Test;

/** GCC, CppUnit, RATS, NAnt and Eclipse APT jobs run as the start command runs them. */
public class CCppHostJobsTest {
	private static final String PKG = "ntut.csie.jcis.builder.core.internal.";
	private static final String PROJECT = "<src path=\"/src\"/><output path=\"/bin\"/>";
	/**
	 * The compiler flag is -c, the linker and makefile settings are empty, the executable is named
	 * hello, and /src/skip is filtered out.
	 */
	private static final String GCC_PREFS = "<preference key=\"GCCcompile.Compiler\" value=\"-c\"/>"
			+ "<preference key=\"GCCcompile.Linker\" value=\"\"/><preference key=\"GCCcompile.makefilePath\" value=\"\"/>"
			+ "<preference key=\"GCCcompile.executeFileName\" value=\"hello\"/>"
			+ "<preference key=\"GCCcompile.filters\" value=\"/src/skip\"/>";
	/**
	 * A first argument of "broken" makes the only test expect 4 and fail. Any other first argument
	 * is used as the path for XML output, and with no argument only text is printed. The program
	 * exits 0 only when the run succeeds.
	 */
	private static final String CPPUNIT_MAIN = "#include <cppunit/extensions/HelperMacros.h>\n"
			+ "#include <cppunit/extensions/TestFactoryRegistry.h>\n#include <cppunit/ui/text/TestRunner.h>\n"
			+ "#include <cppunit/XmlOutputter.h>\n#include <fstream>\n#include <cstring>\n"
			+ "static bool broken = false;\n"
			+ "class MathTest : public CppUnit::TestFixture {\n CPPUNIT_TEST_SUITE(MathTest);\n CPPUNIT_TEST(adds);\n"
			+ " CPPUNIT_TEST_SUITE_END();\npublic:\n void adds() { CPPUNIT_ASSERT_EQUAL(broken ? 4 : 3, 1 + 2); }\n};\n"
			+ "CPPUNIT_TEST_SUITE_REGISTRATION(MathTest);\nint main(int argc, char **argv) {\n"
			+ " CppUnit::TextUi::TestRunner runner;\n runner.addTest(CppUnit::TestFactoryRegistry::getRegistry().makeTest());\n"
			+ " std::ofstream xml;\n if (argc > 1 && !strcmp(argv[1], \"broken\")) broken = true;\n"
			+ " else if (argc > 1) { xml.open(argv[1]); runner.setOutputter(new CppUnit::XmlOutputter(&runner.result(), xml)); }\n"
			+ " return runner.run() ? 0 : 1;\n}\n";

	/**
	 * add.cpp declares add with extern "C" so main.c can link to it, and main returns 0 because
	 * add(1, 2) - 3 is 0.
	 */
	private Workspace gcc(String aExtraFile, String aContent) throws Exception {
		return new Workspace("gcc")
				.projectXml(PROJECT + "<cvs connectionType=\"svn\" host=\"\" repositoryPath=\"\" module=\"gcc\" user=\"\" password=\"\"/>")
				.builderXml("GCCcompile", PKG + "GCCBuilder", "index.html", GCC_PREFS)
				.write("src/main.c", "int add(int a, int b);\nint main(void) { return add(1, 2) - 3; }\n")
				.write("src/add.cpp", "extern \"C\" int add(int a, int b) { return a + b; }\n")
				.write("src/skip/broken.c", "not C at all")
				.write(aExtraFile, aContent);
	}

	@Test
	public void gccCompilesAndLinksLeavingOutFilters() throws Exception {
		Workspace ws = gcc("src/util/twice.c", "int twice(int a) { return 2 * a; }\n");
		BasicReport report = ws.run(PKG + "GCCBuilder", "GCCcompile");

		assertEquals(0, report.getFail().size());
		// Object files mirror their source paths under bin.
		assertTrue(ws.file("bin/src/util/twice.o").exists());
		assertTrue(ws.file("bin/hello").canExecute());
		// The link step is recorded in xmlresult.txt as a g++ command.
		assertTrue(ws.read("report/GCCcompile/derived/xmlresult.txt").contains("g++ -o hello"));
		String html = ws.read("report/GCCcompile/derived/index.html");
		// Compile commands run from bin, so the source paths begin with ../src.
		assertTrue(html.contains("gcc -c -o src/main.o ../src/main.c"));
		// Nothing from the filtered folder appears in the page.
		assertFalse(html.contains("broken"));
	}

	@Test
	public void gccCompileErrorMarksFailed() throws Exception {
		// x is never declared, so this file fails to compile.
		Workspace ws = gcc("src/bad.c", "int bad(void) { return x; }\n");
		BasicReport report = ws.run(PKG + "GCCBuilder", "GCCcompile");

		// The failure entry is the plain string "Fail".
		assertEquals("Fail", report.getFail().get(0));
		assertTrue(ws.read("report/GCCcompile/derived/index.html").contains("undeclared"));
	}

	@Test
	public void gccMakefileErrorReachesReport() throws Exception {
		// With a makefile at the project root the job runs make, as the GoodMessage entry shows,
		// and the compiler error from inside make still reaches the XML.
		Workspace ws = gcc("makefile", "hello: src/bad.c\n\tgcc -o hello src/bad.c\n")
				.write("src/bad.c", "int main(void) { return x; }\n");
		BasicReport report = ws.run(PKG + "GCCBuilder", "GCCcompile");

		assertEquals("Fail", report.getFail().get(0));
		String xml = ws.read("report/GCCcompile/derived/xmlresult.txt");
		assertTrue(xml.contains("<GoodMessage>make</GoodMessage>"));
		assertTrue(xml.contains("undeclared"));
	}

	@Test
	public void gccReportCountsErrorsBeforeAnyCommand() throws Exception {
		// The build result holds only an error line and no command line.
		Workspace ws = new Workspace("gcc").write("buildresult.txt", "src/bad.cpp:1:24: error: 'x' was not declared\n");
		XMLGCCReport report = new XMLGCCReport();
		report.setExecuteTime(new Date(), new Date(), "0:00:00.000");
		report.CreateGCCReport(ws.file("buildresult.txt").getPath(), "xsl/GCCcompileBuilderReport.xsl",
				ws.file("index.html").getPath(), ws.file("xmlresult.txt").getPath());

		// That one error line is enough for the report to be marked unsuccessful.
		assertFalse(report.getSuccess());
		assertTrue(ws.read("index.html").contains("was not declared"));
	}

	/**
	 * aParameters is passed to the executable. aXmlFile is a list separated by semicolons, and
	 * null leaves that preference out.
	 */
	private Workspace cppunit(String aParameters, String aXmlFile) throws Exception {
		Workspace ws = new Workspace("cpp").projectXml(PROJECT)
				.builderXml("Cppunit", PKG + "CppunitBuilder", "index.html",
						"<preference key=\"Cppunit.executeFile\" value=\"/bin/tests\"/>"
						+ "<preference key=\"Cppunit.parameters\" value=\"" + aParameters + "\"/>"
						+ (aXmlFile == null ? "" : "<preference key=\"Cppunit.XmlFile\" value=\"" + aXmlFile + "\"/>"))
				.write("src/tests.cpp", CPPUNIT_MAIN);
		ws.file("bin").mkdirs();
		// The tests are built in the project folder and linked against the CppUnit library, and
		// the compiler's output goes to the test's own console.
		Process gpp = new ProcessBuilder("g++", "-o", "bin/tests", "src/tests.cpp", "-lcppunit")
				.directory(ws.project).inheritIO().start();
		assertEquals(0, gpp.waitFor());
		return ws;
	}

	@Test
	public void cppunitReportsMergedXmlResults() throws Exception {
		// results.xml is written, while none.xml never is, yet the missing file's name still shows
		// on the page.
		Workspace ws = cppunit("results.xml", "/bin/results.xml;/bin/none.xml");
		BasicReport report = ws.run(PKG + "CppunitBuilder", "Cppunit");

		assertEquals(0, report.getFail().size());
		String html = ws.read("report/Cppunit/derived/index.html");
		assertTrue(html.contains("MathTest::adds"));
		assertTrue(html.contains("none.xml"));
	}

	@Test
	public void cppunitFailingTestMarksFailed() throws Exception {
		// "broken" makes the test fail, and the empty XmlFile means the page is built from the
		// text output.
		Workspace ws = cppunit("broken", "");
		BasicReport report = ws.run(PKG + "CppunitBuilder", "Cppunit");

		assertEquals("Fail", report.getFail().get(0));
		String html = ws.read("report/Cppunit/derived/index.html");
		assertTrue(html.contains("!!!FAILURES!!!"));
		assertTrue(html.contains("MathTest::adds"));
	}

	@Test
	public void cppunitWithoutXmlFileReportsOutputAndKeepsExecutableOwnerOnly() throws Exception {
		Workspace ws = cppunit("", null);
		BasicReport report = ws.run(PKG + "CppunitBuilder", "Cppunit");

		assertEquals(0, report.getFail().size());
		// Without an XmlFile preference the page shows the runner's text summary.
		assertTrue(ws.read("report/Cppunit/derived/index.html").contains("OK (1 tests)"));
		Set<PosixFilePermission> rights = Files.getPosixFilePermissions(ws.file("bin/tests").toPath());
		assertTrue(rights.contains(PosixFilePermission.OWNER_EXECUTE));
		// The executable stays runnable by its owner, and neither group nor others can write to
		// it.
		assertFalse(rights.contains(PosixFilePermission.GROUP_WRITE) || rights.contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void cppunitMissingExecutableIsFailure() throws Exception {
		// executeFile names a binary that is never built.
		Workspace ws = new Workspace("cpp").projectXml(PROJECT)
				.builderXml("Cppunit", PKG + "CppunitBuilder", "index.html",
						"<preference key=\"Cppunit.executeFile\" value=\"/bin/none\"/>"
						+ "<preference key=\"Cppunit.parameters\" value=\"\"/><preference key=\"Cppunit.XmlFile\" value=\"\"/>");
		BasicReport report = ws.run(PKG + "CppunitBuilder", "Cppunit");

		assertEquals("Fail", report.getFail().get(0));
	}

	@Test
	public void ratsReportsRiskyCalls() throws Exception {
		Workspace ws = new Workspace("rats").projectXml(PROJECT)
				.builderXml("RATS", PKG + "RATSBuilder", "rats.html", "")
				.write("src/copy.c", "#include <string.h>\nvoid copy(char *d, const char *s) {\n\tstrcpy(d, s);\n}\n")
				.write("src/safe.cpp", "int my_strcpy(int a) { return a; }\n");
		BasicReport report = ws.run(PKG + "RATSBuilder", "RATS");

		assertEquals("Success!", report.getSuccess().get(0));
		String html = ws.read("report/RATS/derived/rats.html");
		assertTrue(html.contains("<td>High</td><td>strcpy</td><td>" + ws.file("src/copy.c").getPath() + "</td><td>3</td>"));
		assertTrue(html.contains("calls found: 1"));
	}

	@Test
	public void nantRunsScriptAndReportsMissingMsbuild() throws Exception {
		Workspace ws = new Workspace("nant").projectXml(PROJECT)
				.builderXml("NAnt", PKG + "NAntBuilder", "nant.html",
						"<preference key=\"NAnt.slnPath\" value=\"nant/Demo.sln\"/>"
						+ "<preference key=\"NAnt.metadataPath\" value=\"nant/Demo.vsmdi\"/>"
						+ "<preference key=\"NAnt.target\" value=\"AllTests\"/>");
		BasicReport report = ws.run(PKG + "NAntBuilder", "NAnt");

		// No registry keys here, so msbuild.exe is looked for at the root and cannot start.
		assertEquals("Build failed!", report.getFail().get(0));
		// default.build is written at the project root, and its command line keeps only the file
		// name of slnPath, joined to the project path.
		assertTrue(ws.read("default.build").contains("commandline=\"" + ws.project.getPath() + "/Demo.sln\""));
		assertTrue(ws.read("build_log.xml").contains("/msbuild.exe"));
		String html = ws.read("report/NAnt/derived/nant.html");
		assertTrue(html.contains("Build failed"));
		assertTrue(html.contains("Target build"));
	}

	@Test
	public void eclipsePluginRunsLauncherOnProject() throws Exception {
		// EclipsePath is a startup jar under the libs folder.
		Workspace ws = new Workspace("ecl").projectXml(PROJECT)
				.builderXml("EclipsePlugin", PKG + "EclipsePluginBuilder", "apt.txt",
						"<preference key=\"EclipsePlugin.EclipsePath\" value=\"libs/eclipse/startup.jar\"/>")
				.write("src/demo/A.java", "package demo; public class A { }");
		BasicReport report = ws.run(PKG + "EclipsePluginBuilder", "EclipsePlugin");

		assertEquals("Success!", report.getSuccess().get(0));
		String text = ws.read("report/EclipsePlugin/derived/apt.txt");
		assertTrue(text.contains("org.eclipse.jdt.apt.core.aptBuild"));
		// The launcher's text output names the APT build and the project's source file.
		assertTrue(text.contains(ws.file("src/demo/A.java").getPath()));
	}
}
