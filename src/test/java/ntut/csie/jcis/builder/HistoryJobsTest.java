/*
 * Runs StatSVN, StatCVS, LOC per revision, EzLOC and FindBugs against real repositories and
 * projects built here with the svn, svnadmin and cvs command-line tools. sh runs each tool and
 * fails the test with its output when the exit code is not 0. svnProject makes three revisions and
 * leaves the project as the working copy, and several tests start from it. NO_REPOSITORY points at
 * /none for the cases with no working copy or checkout.
 */
package ntut.csie.jcis.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import ntut.testingspace.predicate.imp.BasicReport;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * StatSVN, StatCVS, LOC per revision, EzLOC and FindBugs on repositories and projects made here.
 */
public class HistoryJobsTest {
	private static final String PACKAGE = "ntut.csie.jcis.builder.core.internal.";
	private static final String STATSVN = PACKAGE + "StatSvnBuilder";
	private static final String STATCVS = PACKAGE + "StatCvsBuilder";
	private static final String LOC = PACKAGE + "LOCBuilder";
	private static final String EZLOC = PACKAGE + "EzLOCBuilder";
	private static final String FINDBUG = PACKAGE + "FindBugBuilder";
	/**
	 * The repository path /none holds no repository.
	 */
	private static final String NO_REPOSITORY = "<src path=\"/src\"/><cvs connectionType=\"file\" host=\"\" repositoryPath=\"/none\""
			+ " module=\"demo\" user=\"\" password=\"\"/>";
	/**
	 * Only .java files are counted, _metadata is left out, and the title, tags and root path are
	 * left empty.
	 */
	private static final String STATSVN_PREFERENCES = "<preference key=\"statsvn.include\" value=\"**/*.java\"/>"
			+ "<preference key=\"statsvn.exclude\" value=\"_metadata/**\"/><preference key=\"statsvn.title\" value=\"\"/>"
			+ "<preference key=\"statsvn.tags\" value=\"\"/><preference key=\"statsvn.rootpath\" value=\"\"/>";

	/**
	 * The folder is created first so that commands can run in it.
	 */
	private static void sh(File aFolder, String... aCommand) throws Exception {
		aFolder.mkdirs();
		// stderr is merged into stdout, and all output is read before waitFor, so the assertion
		// message shows everything the tool printed.
		Process process = new ProcessBuilder(aCommand).directory(aFolder).redirectErrorStream(true).start();
		String output = IOUtils.toString(process.getInputStream(), "UTF-8");
		assertEquals(Arrays.toString(aCommand) + output, 0, process.waitFor());
	}

	/** A repository with revisions 1 (the module folder), 2 (A.java) and 3 (B.java); the project is its working copy. */
	private static Workspace svnProject() throws Exception {
		Workspace ws = new Workspace("demo");
		String url = "file://" + ws.root.getPath() + "/svnrepo/demo";
		sh(ws.root, "svnadmin", "create", "svnrepo");
		sh(ws.root, "svn", "mkdir", "-m", "module", url);
		sh(ws.root, "svn", "checkout", url, "demo");
		// A.java has 6 lines, one of them a comment, and it is the whole count at revision 2.
		ws.write("src/demo/A.java", "package demo;\n\n// a class\npublic class A {\n\tint f() { return 1; }\n}\n");
		sh(ws.project, "svn", "add", "src");
		// The two commits use different user names, so the log has two authors.
		sh(ws.project, "svn", "commit", "-m", "A", "--username", "alice");
		ws.write("src/demo/B.java", "package demo;\npublic class B {\n}\n");
		sh(ws.project, "svn", "add", "src/demo/B.java");
		sh(ws.project, "svn", "commit", "-m", "B", "--username", "bob");
		// The working copy is updated to the latest revision before the jobs read its log.
		sh(ws.project, "svn", "update");
		return ws.projectXml("<src path=\"/src\"/><output path=\"/bin\"/><cvs connectionType=\"file\" host=\"\" repositoryPath=\""
				+ ws.root.getPath() + "/svnrepo\" module=\"demo\" user=\"\" password=\"\"/>");
	}

	@Test
	public void statSvnMakesPagesWithHeading() throws Exception {
		Workspace ws = svnProject().builderXml("statsvn", STATSVN, "statsvn.html", STATSVN_PREFERENCES);

		BasicReport report = ws.run(STATSVN, "statsvn");

		// The failure list serves as the message if the check fails.
		assertEquals(report.getFail().toString(), "[Success!]", report.getSuccess().toString());
		assertTrue(ws.read("svnlog.txt").contains("<author>bob</author>"));
		String page = ws.read("report/statsvn/derived/statsvn.html");
		assertTrue(page.startsWith("<h1>demo - "));
		// 9 lines of code is A.java's 6 plus B.java's 3.
		assertTrue(page.contains("Total Lines of Code:</dt>    <dd>9"));
		// Only the page named in builder.xml is written; there is no index.html.
		assertFalse(ws.file("report/statsvn/derived/index.html").exists());
	}

	@Test
	public void statSvnOnNoWorkingCopyFails() throws Exception {
		Workspace ws = new Workspace("demo").projectXml(NO_REPOSITORY)
				.builderXml("statsvn", STATSVN, "statsvn.html", STATSVN_PREFERENCES);

		BasicReport report = ws.run(STATSVN, "statsvn");

		assertEquals(0, report.getSuccess().size());
		assertEquals("Get SvnLog Error!", report.getFail().get(0));
		// No derived folder is made when the log cannot be read.
		assertFalse(ws.file("report/statsvn/derived").exists());
	}

	@Test
	public void statCvsMakesPagesFromLog() throws Exception {
		Workspace ws = new Workspace("demo");
		String cvsroot = ws.root.getPath() + "/cvsroot";
		sh(ws.root, "cvs", "-d", cvsroot, "init");
		FileUtils.writeStringToFile(new File(ws.root, "import/src/demo/A.java"), "package demo;\npublic class A {\n}\n", "UTF-8");
		// Importing from a separate folder makes the first revision, and the commit below makes
		// the second.
		sh(new File(ws.root, "import"), "cvs", "-d", cvsroot, "import", "-m", "first", "demo", "vendor", "start");
		sh(ws.root, "cvs", "-d", cvsroot, "checkout", "demo");
		ws.write("src/demo/A.java", "package demo;\npublic class A {\n\tint x;\n}\n");
		sh(ws.project, "cvs", "commit", "-m", "second");
		// The project still points at /none, yet the job succeeds, so the log comes from the
		// checked-out copy.
		ws.projectXml(NO_REPOSITORY).builderXml("statcvs", STATCVS, "index.html", "");

		BasicReport report = ws.run(STATCVS, "statcvs");

		assertEquals(report.getFail().toString(), "[Success!]", report.getSuccess().toString());
		assertTrue(ws.read("cvslog.txt").startsWith("\nRCS file: " + cvsroot + "/demo/src/demo/A.java,v"));
		assertTrue(ws.read("report/statcvs/derived/index.html").contains("StatCVS"));
	}

	@Test
	public void statCvsOnNoCheckoutFails() throws Exception {
		Workspace ws = new Workspace("demo").projectXml(NO_REPOSITORY).builderXml("statcvs", STATCVS, "index.html", "");
		// The executor is used directly because this failure is thrown as a
		// BuilderExecutorException rather than returned in a report.
		BuilderExecutor executor = new BuilderExecutor();
		executor.generateBuilder(ws.root.getPath(), "demo", STATCVS, "statcvs");
		try {
			executor.execute();
			// Reaching this line means no exception was thrown.
			fail();
		} catch (BuilderExecutorException e) {
			assertTrue(e.getMessage().contains("Get CVSLog Error!"));
		}
		// No log file is left behind after the failure.
		assertFalse(ws.file("cvslog.txt").exists());
	}

	@Test
	public void locCountsEveryRevision() throws Exception {
		Workspace ws = svnProject().builderXml("loc", LOC, "loc.html", "");

		BasicReport report = ws.run(LOC, "loc");

		assertEquals(report.getFail().toString(), "[Success]", report.getSuccess().toString());
		String xml = ws.read("report/loc/LOCresult.xml");
		assertTrue(xml.contains("<Non_Formatted_Total_Lines>9</Non_Formatted_Total_Lines>"));
		// 1 comment line out of 9 total is 11.11%.
		assertTrue(xml.contains("<Non_Formatted_Total_Comment_Lines>1(11.11%)</Non_Formatted_Total_Comment_Lines>"));
		assertTrue(xml.contains("<Formatted_Total_Lines>14</Formatted_Total_Lines>"));
		// Counts are stored per revision in _metadata/_locdata, so revision 2 holds A.java's 6
		// lines.
		assertTrue(ws.read("_metadata/_locdata/2.xml").contains("nonFormatTotalLOC=\"6\""));
		assertTrue(ws.read("_metadata/_locdata/3.xml").contains("nonFormatTotalLOC=\"9\""));
		assertTrue(ws.file("report/loc/derived/chartGraphic.jpg").length() > 0);
		String page = ws.read("report/loc/derived/loc.html");
		assertTrue(page.contains("<td>9</td>"));
		assertTrue(page.contains("<img src=\"chartGraphic.jpg\""));
		assertFalse(new File(ws.root.getPath() + "LOCBuilder_tmp").exists());
	}

	@Test
	public void locTakesStoredRevisionAsItIs() throws Exception {
		// Revision 3 is stored in advance with 100 and 120 lines, and the job reports those
		// numbers instead of counting again.
		Workspace ws = svnProject().builderXml("loc", LOC, "loc.html", "")
				.write("_metadata/_locdata/3.xml", "<LOCBuilderData nonFormatTotalLOC=\"100\" formatTotalLOC=\"120\""
						+ " nonFormatTotalBlank=\"0\" formatTotalBlank=\"0\" nonFormatTotalComments=\"0\" formatTotalComments=\"0\"/>");

		BasicReport report = ws.run(LOC, "loc");

		assertEquals(report.getFail().toString(), "[Success]", report.getSuccess().toString());
		String xml = ws.read("report/loc/LOCresult.xml");
		assertTrue(xml.contains("<Non_Formatted_Total_Lines>100</Non_Formatted_Total_Lines>"));
		assertTrue(xml.contains("<Formatted_Total_Lines>120</Formatted_Total_Lines>"));
		// Revision 2 has no stored file, so it is still counted and gives 6.
		assertTrue(ws.read("_metadata/_locdata/2.xml").contains("nonFormatTotalLOC=\"6\""));
	}

	@Test
	public void ezLocCountsProjectFiles() throws Exception {
		// A.java has 9 lines: 4 comment lines, 4 code lines and 1 blank line, so 4 of 9 is 44.44%
		// for each. notes.txt is not counted.
		Workspace ws = new Workspace("demo").projectXml("<src path=\"/src\"/>").builderXml("ezloc", EZLOC, "ezloc.html", "")
				.write("src/demo/A.java", "package demo;\n\n/**\n * doc\n */\npublic class A {\n\t// one\n\tint x;\n}\n")
				.write("src/demo/notes.txt", "not counted\n");

		BasicReport report = ws.run(EZLOC, "ezloc");

		assertEquals(report.getFail().toString(), "[Success]", report.getSuccess().toString());
		String xml = ws.read("report/ezloc/EzLOCresult.xml");
		assertTrue(xml.contains("<Non_Formatted_Total_Lines>9</Non_Formatted_Total_Lines>"));
		assertTrue(xml.contains("<Non_Formatted_Total_NCLOC>4(44.44%)</Non_Formatted_Total_NCLOC>"));
		assertTrue(xml.contains("<Non_Formatted_Total_Comment_Lines>4(44.44%)</Non_Formatted_Total_Comment_Lines>"));
		assertTrue(xml.contains("<Formatted_Total_Lines>10</Formatted_Total_Lines>"));
		assertTrue(ws.read("report/ezloc/derived/ezloc.html").contains("<h1>demo - "));
	}

	/** Attach brackets (a) set, break brackets (b) "no", Linux brackets (l) empty: astyle gets --style=attach after gnu. */
	private static String attachBrackets(String aBuilder) {
		// The key spellings are kept as they stand, and each key is prefixed with the builder name
		// passed in.
		return "<preference key=\"" + aBuilder + ".breackBracketsFormPre-blockStatements(b)\" value=\"no\"/>"
				+ "<preference key=\"" + aBuilder + ".attchBracketsToPre-blockStatements(a)\" value=\"yes\"/>"
				+ "<preference key=\"" + aBuilder + ".breackBracketsFromClassAndFunction,butAttachToCommandStatements(l)\" value=\"\"/>";
	}

	@Test
	public void locAndEzLocPassAstyleOptions() throws Exception {
		// With the attach option the formatted count drops to 11, against 14 with no options.
		Workspace loc = svnProject().builderXml("loc", LOC, "loc.html", attachBrackets("LOCBuilder"));
		assertEquals("[Success]", loc.run(LOC, "loc").getSuccess().toString());
		assertTrue(loc.read("report/loc/LOCresult.xml").contains("<Formatted_Total_Lines>11</Formatted_Total_Lines>"));

		Workspace ez = new Workspace("demo").projectXml("<src path=\"/src\"/>")
				.builderXml("ezloc", EZLOC, "ezloc.html", attachBrackets("EzLOCBuilder"))
				.write("src/demo/A.java", "package demo;\npublic class A {\n\tint f() { return 1; }\n}\n");
		assertEquals("[Success]", ez.run(EZLOC, "ezloc").getSuccess().toString());
		assertTrue(ez.read("report/ezloc/EzLOCresult.xml").contains("<Formatted_Total_Lines>6</Formatted_Total_Lines>"));
	}

	@Test
	public void findBugsReportsBugWithHeading() throws Exception {
		// The project lists a library jar and a reference to the sibling project util.
		Workspace ws = new Workspace("demo").projectXml("<src path=\"/src\"/><output path=\"/bin\"/>"
				+ "<library path=\"/lib/l.jar\"/><reference artifactId=\"util\"/>")
				.builderXml("findbug", FINDBUG, "findbugs.html",
						"<preference key=\"findbug.reportStyle(default,fancy,fancy-hist,plain,summary)\" value=\"plain\"/>")
				.write("src/demo/Bad.java", "package demo;\npublic class Bad {\n\tpublic boolean same(String a) { return a == \"x\"; }\n"
						+ "\tpublic record R(int y) { }\n}\n");
		// The referenced project's metadata puts its output in util/bin, where util.jar is placed.
		FileUtils.writeStringToFile(new File(ws.root, "util/_metadata/project.xml"),
				"<project displayName=\"Util\" version=\"1.0\" buildCount=\"1\"><src path=\"/src\"/><output path=\"/bin\"/></project>", "UTF-8");
		new File(ws.root, "util/bin").mkdirs();
		// Empty jars are enough for the class path entries.
		new JarOutputStream(new FileOutputStream(new File(ws.root, "util/bin/util.jar"))).close();
		ws.file("lib").mkdirs();
		new JarOutputStream(new FileOutputStream(ws.file("lib/l.jar"))).close();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", ws.file("bin").getPath(),
				ws.file("src/demo/Bad.java").getPath()));

		BasicReport report = ws.run(FINDBUG, "findbug");

		// The failure list must be empty.
		assertEquals("[]", report.getFail().toString());
		String page = ws.read("report/findbug/derived/findbugs.html");
		assertTrue(page.startsWith("<h1>demo - "));
		assertTrue(page.contains("<title>SpotBugs Report</title>"));
		assertTrue(page.contains("ES_COMPARING_PARAMETER_STRING_WITH_EQ"));
		// The related project's jar appears as a relative Class-Path entry in relatedProject.jar's
		// manifest.
		assertEquals("../util/bin/util.jar", classPath(ws.file("relatedProject.jar")));
		// The library's path appears in the Class-Path of projectClassPath.jar.
		assertTrue(classPath(ws.file("projectClassPath.jar")).endsWith("demo/lib/l.jar"));
	}

	/**
	 * Returns the manifest's Class-Path attribute and closes the jar even when the read fails.
	 */
	private static String classPath(File aJar) throws Exception {
		JarFile jar = new JarFile(aJar);
		try {
			return jar.getManifest().getMainAttributes().getValue("Class-Path");
		} finally {
			jar.close();
		}
	}
}
