/*
 * Writes a build report as an XML file: a Builder_data section with start, end and elapsed time,
 * chart name and code style, and a Project_data section with project name, environment and the
 * line counts of two LOCCounter objects. The setters store the values createXML reads, so
 * setStartTime and setEndTime must be called first; the other fields default to empty text. Counts
 * come from the counters' running totals, each shown as a number followed by its share of the
 * total lines.
 */
package ntut.csie.jcis.builder.core.internal.support.loc;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.core.util.XmlFileUtil;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;

public class XMLLOCReport {
	private Date start = null;
	private Date end = null;
	private String projectName = "";
	private String chartName = "";
	/**
	 * Null until setCodeStyle is called, in which case createXML writes a fixed message instead of
	 * a style.
	 */
	private String codeStyle = null;
	private String builderEnvironment = "";

	public void createXML(List<LOCData> noFormatList,
			List<LOCData> formatList, LOCCounter nonFormatCounter,
			LOCCounter formatCounter, String strFileName) throws IOException
	{
		// Shows a fraction as a percentage with two decimals, so 0.5 formats as 50.00%.
		final String pctFormat = "0.00%";
		NumberFormat pctFormater = new DecimalFormat(pctFormat);
		Element root = new Element("LOC_report");
		Document docJDOM = new Document(root);
		Element item = null;
		Element projectNameElem = null;
		Element chartPath = null;
		Element formattedTLine = null;
		Element nonFormattedTLine = null;
		Element formattedNCLOC = null;
		Element nonFormattedNCLOC = null;
		Element formattedTLOComm = null;
		Element nonFormattedTLOComm = null;
		Element formattedTLOB = null;
		Element nonFormattedTLOB = null;
		Element builderEnvironmentElem = null;

		// start time, end time , Diff time, chart path
		item = new Element(XMLLOCTag.BUILD_DATA);

		Element startTime = new Element(XMLLOCTag.START_TIME);
		startTime.addContent(start.toString());
		item.addContent(startTime);

		Element endTime = new Element(XMLLOCTag.END_TIME);
		endTime.addContent(end.toString());
		item.addContent(endTime);

		// Elapsed milliseconds as HH:mm:ss, e.g. start 10:00:00 and end 11:02:05 give 3725000 ms
		// and 01:02:05; with no day field, hours keep counting past 24.
		long diff = end.getTime() - start.getTime();
		Element diffTime = new Element(XMLLOCTag.DIFF_TIME);
		diffTime.addContent(DurationFormatUtils
				.formatDuration(diff, "HH:mm:ss"));
		item.addContent(diffTime);

		chartPath = new Element(XMLLOCTag.CHART_PATH);
		// chartName defaults to empty text, giving an empty ChartPath element when it was never
		// set.
		chartPath.addContent(this.chartName);
		item.addContent(chartPath);

		Element codeStyle = new Element(XMLLOCTag.CODE_FORMAT_STYLE);
		if (this.codeStyle == null)
			codeStyle.addContent("Style of Code Format didn't set");
		else
			codeStyle.addContent(this.codeStyle);
		item.addContent(codeStyle);
		root.addContent(item);

		// Running totals of each counter, summed over every file or string it counted since its
		// last reset.
		LOCData noFormatData = nonFormatCounter.getAllLOC();
		LOCData formatData = formatCounter.getAllLOC();

		item = new Element(XMLLOCTag.PROJECT_DATA);
		projectNameElem = new Element(XMLLOCTag.PROJECT_NAME);
		projectNameElem.addContent(this.projectName);
		item.addContent(projectNameElem);

		builderEnvironmentElem = new Element(XMLLOCTag.BUILDER_ENVIRONMENT);
		builderEnvironmentElem.addContent(this.builderEnvironment);
		item.addContent(builderEnvironmentElem);

		// Non Format Total Line
		nonFormattedTLine = new Element(XMLLOCTag.NON_FORMAT_TOTALLINES);
		nonFormattedTLine.addContent(Integer.toString(noFormatData
				.getTotalLine()));
		item.addContent(nonFormattedTLine);
		// Non Format Total NCLOC
		nonFormattedNCLOC = new Element(XMLLOCTag.NON_FORMAT_TOTAL_NCLOC);
		// Written as count(percent of total lines), e.g. total 200, blank 20 and comments 30 give
		// 150(75.00%).
		nonFormattedNCLOC.addContent(noFormatData.getCodeLine() + "("
				+ noFormatData.getCodePct() + ")");
		item.addContent(nonFormattedNCLOC);

		// Non_Format Total Comment Lines
		nonFormattedTLOComm = new Element(
				XMLLOCTag.NON_FORMAT_TOTAL_COMMENTLINES);
		nonFormattedTLOComm.addContent(noFormatData.getCommentLine() + "("
				+ noFormatData.getCommentsPct() + ")");
		item.addContent(nonFormattedTLOComm);

		// Non_Format Total Blank Lines
		nonFormattedTLOB = new Element(XMLLOCTag.NON_FORMAT_TOTAL_BLANKLINES);
		nonFormattedTLOB.addContent(noFormatData.getBlankLine() + "("
				+ noFormatData.getBlanksPct() + ")");
		item.addContent(nonFormattedTLOB);

		// The formatted counts and the four ratio elements appear only when the format counter's
		// totals are non-null.
		if (formatData != null) {
			// Format Total Line
			formattedTLine = new Element(XMLLOCTag.FORMAT_TOTALLINES);
			formattedTLine.addContent(Integer.toString(formatData
					.getTotalLine()));
			item.addContent(formattedTLine);

			// Format Total NCLOC
			formattedNCLOC = new Element(XMLLOCTag.FORMAT_TOTAL_NCLOC);
			formattedNCLOC.addContent(formatData.getCodeLine() + "("
					+ formatData.getCodePct() + ")");
			item.addContent(formattedNCLOC);

			// Format Total Comment Lines
			formattedTLOComm = new Element(XMLLOCTag.FORMAT_TOTAL_COMMENTLINES);
			formattedTLOComm.addContent(formatData.getCommentLine() + "("
					+ formatData.getCommentsPct() + ")");
			item.addContent(formattedTLOComm);

			// Format Total Blank Lines
			formattedTLOB = new Element(XMLLOCTag.FORMAT_TOTAL_BLANKLINES);
			formattedTLOB.addContent(formatData.getBlankLine() + "("
					+ formatData.getBlanksPct() + ")");
			item.addContent(formattedTLOB);

			double doublePct = 0.0;
			String stringPct = "";

			// percentage
			Element tLinepercentage = new Element(
					XMLLOCTag.TOTAL_LINE_PERCENTAGE);
			// Each ratio divides a formatted figure by the matching non-formatted one, e.g. 220
			// formatted and 200 non-formatted total lines give 110.00%, so values above 100% mean
			// formatting added lines.
			doublePct = (double) formatData.getTotalLine()
					/ noFormatData.getTotalLine();
			stringPct = pctFormater.format(doublePct);
			tLinepercentage.addContent(stringPct);
			item.addContent(tLinepercentage);

			// NCLOC Percentage
			Element NCLOCpercentage = new Element(XMLLOCTag.NCLOC_PERCENTAGE);
			doublePct = (double) formatData.getCodeLine()
					/ noFormatData.getCodeLine();
			stringPct = pctFormater.format(doublePct);
			NCLOCpercentage.addContent(stringPct);
			item.addContent(NCLOCpercentage);

			// Comment Percentage
			Element tLOCommpercentage = new Element(
					XMLLOCTag.TOTAL_COMMENT_PERCENTAGE);
			doublePct = (double) formatData.getCommentLine()
					/ noFormatData.getCommentLine();
			stringPct = pctFormater.format(doublePct);
			tLOCommpercentage.addContent(stringPct);
			item.addContent(tLOCommpercentage);

			// Blank Percentage
			Element tLOBpercentage = new Element(
					XMLLOCTag.TOTAL_BLANK_PERCENTAGE);
			doublePct = (double) formatData.getBlankLine()
					/ noFormatData.getBlankLine();
			stringPct = pctFormater.format(doublePct);
			tLOBpercentage.addContent(stringPct);
			item.addContent(tLOBpercentage);
		}
		root.addContent(item);

		Format f = Format.getPrettyFormat();
		f.setEncoding("big5");
		f.setLineSeparator("\r\n");
		// After a first FileNotFoundException the file is created and saving is tried once more. A
		// second one is thrown.
		int times = 2;
		for (int i = 0; i < times; i++) {
			try {
				XmlFileUtil.SaveXmlFile(strFileName, docJDOM, f);
				// Leaves the loop after the first successful save so the file is written once.
				break;
			} catch (FileNotFoundException e) {
				if (i == times - 1)
					throw e;
				FileUtil.createFile(strFileName);
			}
		}
	}

	public void setStartTime(Date startTime) {
		this.start = startTime;
	}

	public void setEndTime(Date endTime) {
		this.end = endTime;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setChartName(String chartName) {
		this.chartName = chartName;
	}

	public void setCodeStyle(String codeStyle) {
		this.codeStyle = codeStyle;
	}

	/**
	 * Stored text becomes the Builder_Environment element under Project_data, not under
	 * Builder_data.
	 */
	public void setBuilderEnvironment(String builderEnvironment) {
		this.builderEnvironment = builderEnvironment;
	}

	/**
	 * @return the builderEnvironment
	 */
	public String getBuilderEnvironment() {
		return builderEnvironment;
	}
}
