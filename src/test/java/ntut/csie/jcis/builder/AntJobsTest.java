/*
 * Runs the Ant-based builders (script, JUnit, jar, war, Cobertura) end to end on small projects
 * written to disk, then checks the BasicReport from Workspace.run and the files each job leaves
 * behind. The project helper writes a builder entry whose report and derived report folders are
 * both /report/<id>. It also adds a Calc class and a CalcTest whose expected sum is a parameter,
 * and compiles both into bin so the jobs find classes already built. Passing 3 gives a passing
 * test because 1 + 2 = 3, and 4 gives a failing one. The war tests start from webProject, which
 * adds web folders on top of that project.
 */
package ntut.csie.jcis.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.jar.JarFile;

import javax.tools.ToolProvider;

import ntut.csie.jcis.builder.core.internal.support.ant.AntJarXmlGenerator;
import ntut.testingspace.predicate.imp.BasicReport;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** The Ant jobs run as the start command runs them, on projects written here. */
public class AntJobsTest {
	/**
	 * Joined with a simple class name, this gives the builder class written into builder.xml and
	 * passed to run.
	 */
	private static final String PKG = "ntut.csie.jcis.builder.core.internal.";
	private static final String CALC = "package demo; public class Calc { public int add(int a, int b) { return a + b; } }";
	/**
	 * The %d is filled by String.format in project with the value expected from add(1, 2), so 3
	 * passes and any other number fails.
	 */
	private static final String CALC_TEST = "package demo; import org.junit.Test; import static org.junit.Assert.*;\n"
			+ "public class CalcTest { @Test public void adds() { assertEquals(%d, new Calc().add(1, 2)); } }";

	/** A project with src/ and test/ compiled for Java 8 into bin/, and one builder entry whose derived page is in its report folder. */
	private Workspace project(String aId, String aClass, String aPreferences, int aExpectedSum) throws Exception {
		// The id names the report folder, and aPreferences goes into the builder element as it
		// stands; callers prefix each key with the same id.
		Workspace ws = new Workspace("demo")
				.projectXml("<src path=\"/src\"/><src path=\"/test\"/><output path=\"/bin\"/>")
				.write("_metadata/builder.xml", "<builders><builder id=\"" + aId + "\" class=\"" + PKG + aClass
						+ "\"><reportFolder>/report/" + aId + "</reportFolder><reportURL>index.html</reportURL>"
						+ "<derivedReportFolder>/report/" + aId + "</derivedReportFolder>"
						+ "<derivedReportURL>index.html</derivedReportURL>" + aPreferences + "</builder></builders>")
				.write("src/demo/Calc.java", CALC)
				.write("test/demo/CalcTest.java", String.format(CALC_TEST, aExpectedSum));
		// The output folder is made before the compiler is pointed at it with -d.
		ws.file("bin").mkdirs();
		// The compiler returns 0 only when both files compile. --release 8 targets Java 8, and
		// libs/junit.jar is resolved against the working directory, so the tests must run from the
		// folder that holds libs.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-cp",
				"libs/junit.jar", "-d", ws.file("bin").getPath(), ws.file("src/demo/Calc.java").getPath(),
				ws.file("test/demo/CalcTest.java").getPath()));
		return ws;
	}

	/**
	 * Values are joined in without escaping, so keys and values must not contain a double quote.
	 */
	private static String pref(String aKey, String aValue) {
		return "<preference key=\"" + aKey + "\" value=\"" + aValue + "\"/>";
	}

	@Test
	public void antScriptRunsTheProjectScriptAndWritesItsLogPage() throws Exception {
		// The script at /ci.xml has one target that copies Calc.java into dist, and the artifact
		// path names that folder.
		Workspace ws = project("antScript", "AntBuilder", pref("antScript.scriptLocation", "/ci.xml")
				+ pref("antScript.artifactPath", "/dist"), 3)
				.write("ci.xml", "<project default=\"all\"><target name=\"all\">"
						+ "<copy file=\"src/demo/Calc.java\" todir=\"dist\"/></target></project>");

		BasicReport report = ws.run(PKG + "AntBuilder", "antScript");

		assertEquals(1, report.getSuccess().size());
		assertEquals(0, report.getFail().size());
		// The copied file under the project's dist shows that the script's target actually ran.
		assertTrue(ws.file("dist/Calc.java").exists());
		// The raw Ant log is kept at the project root as build_log.xml, with one element for each
		// target.
		assertTrue(ws.read("build_log.xml").contains("<target name=\"all\""));
		String page = ws.read("report/antScript/index.html");
		// The HTML page is derived from that log, so it shows both the outcome line and a heading
		// for each target.
		assertTrue(page.contains("BUILD SUCCESSFUL"));
		assertTrue(page.contains("Target all"));
	}

	@Test
	public void failingAntScriptIsAFailure() throws Exception {
		// The script's only target is a fail task, and the artifact path is left empty.
		Workspace ws = project("antScript", "AntBuilder", pref("antScript.scriptLocation", "/build.xml")
				+ pref("antScript.artifactPath", ""), 3)
				.write("build.xml", "<project default=\"all\"><target name=\"all\"><fail message=\"broken\"/></target></project>");

		BasicReport report = ws.run(PKG + "AntBuilder", "antScript");

		assertEquals(0, report.getSuccess().size());
		// The first failure entry carries Ant's own failure text.
		assertTrue(report.getFail().get(0).toString().contains("BUILD FAILED"));
		// The page is still written when the build fails.
		assertTrue(ws.read("report/antScript/index.html").contains("BUILD FAILED: "));
	}

	@Test
	public void antJUnitRunsTheTestsIntoTheFramesPage() throws Exception {
		Workspace ws = project("antJUnit", "AntJUnitBuilder", pref("antJUnit.testCaseDir", "test"), 3);

		BasicReport report = ws.run(PKG + "AntJUnitBuilder", "antJUnit");

		assertEquals(0, report.getFail().size());
		// The JUnit summary line ends up in the success entry's text.
		assertTrue(report.getSuccess().get(0).toString().contains("Tests run: 1, Failures: 0"));
		// Each test class gets its own TEST-<class>.xml in the report folder.
		assertTrue(ws.file("report/antJUnit/TEST-demo.CalcTest.xml").exists());
		assertTrue(ws.read("report/antJUnit/index.html").contains("<frame src=\"builder-frame.htm\""));
		// The frame file holds exactly one heading: the project name and the os.name system
		// property.
		assertEquals("<h2>demo - " + System.getProperty("os.name") + "</h2>",
				ws.read("report/antJUnit/builder-frame.htm"));
	}

	@Test
	public void failingTestIsAFailure() throws Exception {
		// The remote test builders only rename the Ant JUnit job: preferences are read under their name.
		Workspace ws = project("remoteLinuxTest", "RemoteLinuxTestBuilder", pref("remoteLinuxTest.testCaseDir", "test"), 4);

		BasicReport report = ws.run(PKG + "RemoteLinuxTestBuilder", "remoteLinuxTest");

		assertEquals(0, report.getSuccess().size());
		// With expected sum 4 the assertion fails, and the failure entry names the failing test
		// class.
		assertTrue(report.getFail().get(0).toString().contains("Test demo.CalcTest FAILED"));
		assertTrue(ws.read("report/remoteLinuxTest/index.html").contains("builder-frame.htm"));
	}

	@Test
	public void antJarPackagesTheClassesWithTheManifest() throws Exception {
		// The manifest is read from the project root, and the jar is named demo.jar.
		Workspace ws = project("antJar", "AntJarBuilder", pref("antJar.manifestFileName", "MANIFEST.MF")
				+ pref("antJar.jarName", "demo.jar") + pref("antJar.sourceDirName", ""), 3)
				.write("MANIFEST.MF", "Manifest-Version: 1.0\nMain-Class: demo.Calc\n");

		BasicReport report = ws.run(PKG + "AntJarBuilder", "antJar");

		// The success list holds exactly one entry, "Success!".
		assertEquals("[Success!]", report.getSuccess().toString());
		// The (?s) flag lets .* cross line breaks, so the regex keeps only the text between the
		// FileLocation tags.
		String jar = ws.read("report/antJar/derivedReport.xml").replaceAll("(?s).*<FileLocation>(.*)</FileLocation>.*", "$1");
		// The copy in the report folder gets a generated name that must match this fixed pattern
		// ending in six digits.
		assertTrue(jar.matches("demo_build\\.8_\\d{6}\\.jar"));
		assertTrue(ws.read("report/antJar/index.html").contains("<a href=\"" + jar + "\">"));
		// The jar named by jarName also stays at the project root next to the report copy.
		assertTrue(ws.file("demo.jar").exists());
		// The report copy must carry the project's manifest and the compiled class.
		JarFile file = new JarFile(ws.file("report/antJar/" + jar));
		try {
			assertEquals("demo.Calc", file.getManifest().getMainAttributes().getValue("Main-Class"));
			assertTrue(file.getEntry("demo/Calc.class") != null);
		} finally {
			file.close();
		}
	}

	@Test
	public void emptyManifestPathLeavesTheManifestOut() throws Exception {
		// An empty path made at run time, not the literal "" itself.
		AntJarXmlGenerator generator = new AntJarXmlGenerator("demo", "/p", "/p/bin", "", "/p/demo.jar", new String(""));
		// createScript builds the script that SaveBuildXmlFile then writes out, so it is called
		// first.
		generator.createScript();
		File file = File.createTempFile("AntJarBuild", ".xml");
		generator.SaveBuildXmlFile(file.getPath());
		// With an empty manifest path the jar task gets no manifest attribute at all.
		assertFalse(FileUtils.readFileToString(file, "UTF-8").contains("manifest="));
	}

	@Test
	public void missingManifestIsAFailure() throws Exception {
		// MANIFEST.MF is named in the preferences but never written, and jarName is empty.
		Workspace ws = project("antJar", "AntJarBuilder", pref("antJar.manifestFileName", "MANIFEST.MF")
				+ pref("antJar.jarName", "") + pref("antJar.sourceDirName", ""), 3);

		BasicReport report = ws.run(PKG + "AntJarBuilder", "antJar");

		// The failure list holds exactly this one message.
		assertEquals("[manifest file: [MANIFEST.MF] is not exist.]", report.getFail().toString());
		// No AntJarBuild.xml appears at the project root, so the job stops before writing its
		// script.
		assertFalse(ws.file("AntJarBuild.xml").exists());
	}

	/**
	 * tools and java are not in project.xml's source list, yet antWarPackagesTheWebProject expects
	 * both Tool and Hello under WEB-INF/classes. aServlet is the source written for Hello.
	 */
	private Workspace webProject(String aServlet) throws Exception {
		Workspace ws = project("antWar", "AntWarBuilder", pref("antWar.generatePath", "dist"), 3)
				.write("WebContent/WEB-INF/web.xml", "<web-app/>")
				.write("tools/demo/Tool.java", "package demo; public class Tool { }")
				.write("java/demo/Hello.java", aServlet);
		// Both lib folders are created empty.
		ws.file("WebContent/WEB-INF/lib").mkdirs();
		ws.file("lib").mkdirs();
		return ws;
	}

	@Test
	public void antWarPackagesTheWebProject() throws Exception {
		Workspace ws = webProject("package demo; public class Hello extends javax.servlet.http.HttpServlet { }");

		BasicReport report = ws.run(PKG + "AntWarBuilder", "antWar");

		assertEquals("[Success!]", report.getSuccess().toString());
		String[] copied = ws.file("dist").list();
		// dist must hold exactly one file, the generated war.
		assertEquals(1, copied.length);
		assertTrue(copied[0].matches("demo_build\\.8_\\d{6}\\.war"));
		assertTrue(ws.file("report/antWar/" + copied[0]).exists());
		assertTrue(ws.read("report/antWar/index.html").contains("<a href=\"" + copied[0] + "\">"));
		JarFile war = new JarFile(new File(ws.file("dist"), copied[0]));
		try {
			assertTrue(war.getEntry("WEB-INF/classes/demo/Hello.class") != null);
			assertTrue(war.getEntry("WEB-INF/classes/demo/Tool.class") != null);
			assertTrue(war.getEntry("WEB-INF/web.xml") != null);
		} finally {
			war.close();
		}
	}

	@Test
	public void antWarTakesTheServletLibrariesFromAnAbsoluteRepositoryPath() throws Exception {
		Workspace ws = webProject("package demo; public class Hello extends javax.servlet.http.HttpServlet { }");
		BuilderExecutor executor = new BuilderExecutor();
		// setProperty returns the earlier value, and the finally block puts it back, or clears the
		// property if there was none.
		String libPath = System.setProperty("ntut.csie.jcis.LibPath", new File("libs").getAbsolutePath());
		try {
			// The executor is driven directly so that the property is set only around
			// generateBuilder and execute.
			executor.generateBuilder(ws.root.getPath(), "demo", PKG + "AntWarBuilder", "antWar");
			executor.execute();
		} finally {
			if (libPath == null) System.clearProperty("ntut.csie.jcis.LibPath");
			else System.setProperty("ntut.csie.jcis.LibPath", libPath);
		}

		// With the property set, the generated script names the tomcat folder under that libs
		// path.
		assertTrue(ws.read("AntWarBuild.xml").contains("libs/tomcat server/tomcat 5.5\""));
	}

	@Test
	public void failingAntBuildOfTheWarIsAFailure() throws Exception {
		// Hello extends a class that does not exist, so compiling the war fails.
		Workspace ws = webProject("package demo; public class Hello extends Missing { }");

		BasicReport report = ws.run(PKG + "AntWarBuilder", "antWar");

		assertEquals(0, report.getSuccess().size());
		// There are two failures: the Ant output first, then the note that no war was produced.
		assertEquals(2, report.getFail().size());
		assertTrue(report.getFail().get(0).toString().contains("BUILD FAILED"));
		assertTrue(report.getFail().get(1).toString().startsWith("The ant result not be producted."));
	}

	@Test
	public void coberturaMeasuresTheTestsCoverageWithSources() throws Exception {
		Workspace ws = project("cobertura", "CoberturaBuilder", pref("cobertura.testCaseDir", "test"), 3);

		BasicReport report = ws.run(PKG + "CoberturaBuilder", "cobertura");

		assertEquals(0, report.getFail().size());
		assertTrue(ws.read("report/cobertura/index.html").contains("<frame src=\"builder-frame.htm\""));
		String page = ws.read("report/cobertura/demo.Calc.html");
		// Without that text the class page found its source, and nbHitsCovered shows that per-line
		// hit counts are shown.
		assertFalse(page.contains("Unable to locate"));
		assertTrue(page.contains("nbHitsCovered"));
		// The one test calls add, so every line counts as covered.
		assertTrue(ws.read("report/cobertura-xml/coverage.xml").contains("line-rate=\"1.0\""));
		// The JUnit XML results go to a junit-xml folder beside the report folder.
		assertTrue(ws.file("report/junit-xml/TEST-demo.CalcTest.xml").exists());
	}

	@Test
	public void coberturaCompilesTestsNotYetCompiled() throws Exception {
		Workspace ws = project("cobertura", "CoberturaBuilder", pref("cobertura.testCaseDir", "test"), 3);
		// The compiled test class is removed, so the job has to compile it again before measuring.
		assertTrue(ws.file("bin/demo/CalcTest.class").delete());

		BasicReport report = ws.run(PKG + "CoberturaBuilder", "cobertura");

		assertEquals(0, report.getFail().size());
		assertTrue(ws.file("bin/demo/CalcTest.class").exists());
	}
}
