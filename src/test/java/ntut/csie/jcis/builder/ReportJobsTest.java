/*
 * These tests run the Statistics, PPQA and TaskBoard builders on a project with no source files.
 * Each checks the extra map of the returned report, and Statistics also checks the files it writes
 * under report/Statistics.
 */
package ntut.csie.jcis.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ntut.testingspace.predicate.imp.BasicReport;

import org.junit.Test;

/**
 * The Statistics, PPQA and TaskBoard builders run through BuilderExecutor.
 */
public class ReportJobsTest {
	private static final String PACKAGE = "ntut.csie.jcis.builder.core.internal.";

	/**
	 * Both _metadata files are written before Workspace.run starts BuilderExecutor; the derived
	 * URL is always index.html.
	 */
	private BasicReport run(String aClass, String aId, Workspace aWorkspace) throws Exception {
		aWorkspace.projectXml("<src path=\"/src\"/><output path=\"/bin\"/>")
				.builderXml(aId, PACKAGE + aClass, "index.html", "");
		return aWorkspace.run(PACKAGE + aClass, aId);
	}

	@Test
	public void statisticsWritesXmlAndHtml() throws Exception {
		Workspace ws = new Workspace("demo");
		BasicReport report = run("StatisticsBuilder", "Statistics", ws);

		assertEquals("demo", report.getExtra().get("ProjectName"));
		// index.html in /report/Statistics holds only the title, while the derived folder gets
		// Statistics.xml and its own index.html.
		assertEquals("Statistics Builder Process Report", ws.read("report/Statistics/index.html"));
		String xml = ws.read("report/Statistics/derived/Statistics.xml");
		assertTrue(xml, xml.contains("<Name>Statistics</Name>"));
		assertTrue(xml, xml.contains("<ProjectName>demo</ProjectName>"));
		String html = ws.read("report/Statistics/derived/index.html");
		assertTrue(html, html.contains("<h1>Statistics</h1>"));
		assertTrue(html, html.contains("Project: demo"));
	}

	@Test
	public void ppqaWritesEmptyReport() throws Exception {
		BasicReport report = run("PPQABuilder", "PPQA", new Workspace("demo"));

		// The literal 0 is boxed to Integer, so the stored count must be an Integer; a Long 0
		// would not be equal.
		assertEquals(0, report.getExtra().get("TotalCount"));
	}

	@Test
	public void taskBoardWritesEmptyReport() throws Exception {
		BasicReport report = run("TaskBoardBuilder", "TaskBoard", new Workspace("demo"));

		assertEquals(0, report.getExtra().get("TotalCount"));
	}
}
