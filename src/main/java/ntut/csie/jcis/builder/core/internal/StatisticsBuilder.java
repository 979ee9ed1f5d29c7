/*
 * Builds a statistics report for a project in two steps on each run. First it writes a plain-text
 * process report at the report folder and URL. Then it writes a small XML document naming the
 * builder and project and transforms it into an HTML page with an XSL stylesheet found under a
 * directory given by a system property. All paths come from the preference store that
 * setPreferenceStore fills, so that must happen first.
 */
package ntut.csie.jcis.builder.core.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import ntut.commons.util.FileUtility;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.util.CloseStreamUtil;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.core.util.XmlFileUtil;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;

public class StatisticsBuilder extends AbstractBuilder{
	private static Log log = LogFactory.getLog(StatisticsBuilder.class);
	private static final long serialVersionUID = -4349800407518360490L;
	private final String NAME = "Statistics";
	private final String RESULT_FOLDER = "Result";
	private final String NAME_TAG = "Name";
	private final String PROJECT_TAG = "ProjectName";
	private final String RULE_NUMS_TAG = "RuleNums";
	private final String TOTAL_NUMS_TAG = "TotalNums";
	public static final String LINK_JSP_TAG = "JSPLink";
	public static final String LINK_TAG = "Link";
	public static final String INDEX_ATTR = "index";
	public static final String XML_RESULT_FILE="Statistics.xml";

	@Override
	public void run() throws BuilderException {
		createReport();
	}
	
	private void createReport()
	{
		createProcessReport();
		createDerivedReport();
	}
	
	private void createProcessReport()
	{
		// Example: project path /ws/proj, report folder /report and URL stat.html give
		// /ws/proj/report/stat.html where the separator is '/'. The folder is appended without a
		// separator.
		String reportPath = 
			getProjectPath() + 
			getPreferenceStore().getReportFolder() + 
			File.separator + 
			getPreferenceStore().getReportUrl();
		// Only a fixed line of text is written here; the XML and HTML go to the derived folder.
		FileUtil.create("Statistics Builder Process Report", reportPath);
	}
	
	private void createDerivedReport()
	{
		String derivedPath = 
			getProjectPath() +
			getPreferenceStore().getDerivedResourceFolder() +
			File.separator +
			getPreferenceStore().getDerivedResourceUrl();
		String derivedXmlPath =
			getProjectPath() +
			getPreferenceStore().getDerivedResourceFolder() +
			File.separator +
			StatisticsBuilder.XML_RESULT_FILE;
		String xslPath = getXslFilePath();
		// Created before the XML is written, since the XML file and the HTML output both live in
		// this folder.
		FileUtil.createFolder(getProjectPath() + getPreferenceStore().getDerivedResourceFolder());
		
		generateXmlReport(derivedXmlPath);
		
		FileReader reader = null;
		// Any failure in loading the stylesheet or transforming is printed and swallowed, so run
		// completes without a BuilderException. The reader is closed in finally either way.
		try
		{
			TransformerFactory tf = TransformerFactory.newInstance();
			StreamSource xsltSource = new StreamSource(new File(xslPath));
			Transformer transform = tf.newTransformer(xsltSource);
			reader = new FileReader(derivedXmlPath);
			Source xmlSource = new StreamSource(reader);
			Result htmlResult = new StreamResult(new File(derivedPath));
			
			transform.transform(xmlSource, htmlResult);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			CloseStreamUtil.close(reader);
		}
	}
	
	/**
	 * Example: with the property set to /opt/xsl this builds /opt/xsl/Statistics/Statistics.xsl
	 * before trimDuplicateSlash. If the property is unset, append(null) inserts the text "null" in
	 * its place.
	 */
	private String getXslFilePath()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(System.getProperty("ntut.csie.jcis.builderReport.xslPath"));
		sb.append(File.separatorChar);
		sb.append(getName());
		sb.append(File.separatorChar);
		sb.append(getName());
		sb.append(".xsl");  
		return FileUtility.trimDuplicateSlash(sb.toString());
	}
	
	/**
	 * Writes the builder's name and the project's name under a root named after the builder.
	 */
	private void generateXmlReport(String path)
	{
		Element root = new Element(getName());
		root.addContent(new Element(NAME_TAG).setText(getName()));
		root.addContent(new Element(PROJECT_TAG).setText(getProjectName()));
		try
		{
			// A FileNotFoundException is only logged. The transformation then fails to open the
			// XML unless an earlier run left one there.
			XmlFileUtil.SaveXmlFile(path, new Document(root), Format.getPrettyFormat());
		}
		catch (FileNotFoundException e)
		{
			log.error("cannot write " + path, e);
		}
	}

	/**
	 * A failing lookup prints its trace and skips installing the store.
	 */
	public void setPreferenceStore() {
		IPreferenceStore thePreferenceStore = new PreferenceStore();
		try
		{
			String id = m_builderID;
			String builderName = getName();
			String classPath = getBuilderClassPath();
			IProject project = getProject();
			String reportFolder = 
				ProjectBuilderUtil.getReportFolder(
					id, classPath, builderName, project
				);
			String reportURL = 
				ProjectBuilderUtil.getReportURL(
					id, classPath, builderName, project
				);
			String DerivedResourceFolder = 
				ProjectBuilderUtil.getDerivedReportFolder(
					id, classPath, builderName, project
				);
			String DerivedResourceUrl = 
				ProjectBuilderUtil.getDerivedReportURL(
					id, classPath, builderName, project
				);
			thePreferenceStore.setReportFolder(reportFolder);
			thePreferenceStore.setReportUrl(reportURL);
			thePreferenceStore.setDerivedResourceFolder(DerivedResourceFolder);
			thePreferenceStore.setDerivedResourceUrl(DerivedResourceUrl);
			setPreferenceStore(thePreferenceStore);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public String getName() {
		return NAME;
	}
}
