/*
 * Builds a jar for a project by writing an Ant build file, running Ant on it in the project
 * folder, and recording the outcome in the builder's report. setPreferenceStore fills the derived
 * report locations and reads the manifest, jar-name and source-folder settings. run then calls
 * createAntScript, which also fixes the dated jar name, and passes Ant's output to generateReport.
 * On success the jar is checked, copied under the user's name when one is set, and an XML and HTML
 * derived report is written beside a copy of the jar. Any exception inside run ends as a failure
 * entry in the report.
 */
package ntut.csie.jcis.builder.core.internal;

import agile.exception.RL;
import agile.exception.Robustness;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

import ntut.commons.util.FileUtility;
import ntut.csie.jcis.builder.core.internal.support.CommandUtil;
import ntut.csie.jcis.builder.core.internal.support.ParseXmlToHtml;
import ntut.csie.jcis.builder.core.internal.support.PathUtilException;
import ntut.csie.jcis.builder.core.internal.support.ant.AntJarXmlGenerator;
import ntut.csie.jcis.builder.core.internal.support.ant.IAntScriptGenerator;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.CloseStreamUtil;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.internal.Classpath;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class AntJarBuilder extends AbstractBuilder {

	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(AntJarBuilder.class);

	/**
	 * Returned by getName; it also selects the XSL file for the derived report and prefixes each
	 * preference key read in setPreferenceStore.
	 */
	private String BUILDER_NAME = "antJar";
	
	/**
	 * Replaced by each createAntScript call; getArgements reads its build file name, so it relies
	 * on createAntScript having run first.
	 */
	IAntScriptGenerator m_antScriptGenerator = null;
	
	/**
	 * Set by getJarPath during createAntScript; the existence check, the user copy, the derived
	 * XML and the report-folder copy all read this one value.
	 */
	private String m_jarFileName = "";

	/**
	 * The jarName preference; when non-empty the built jar is also copied to this name under the
	 * project folder.
	 */
	private String m_userSettingJarFileName = "";

	/**
	 * The sourceDirName preference; empty selects the generator constructor that takes no source
	 * folder.
	 */
	private String m_SourceDirName = "";
	
	/**
	 * The manifestFileName preference, relative to the project folder; empty means no manifest
	 * path is passed to the generator.
	 */
	private String m_manifestFileName = "";

	private String [] m_generatePathList = null;
	
	/**
	 * Both are set in setPreferenceStore and stay empty until then, in which case the report XML
	 * path would be just /derivedReport.xml.
	 */
	private String m_derivedResourceFolder = "";
	private String m_derivedResourceUrl = "";	
	
	@Override
	public void run() throws BuilderException {
		log.info("AntJarBuilder start...");
		try {
			createAntScript();
			String ant = CommandUtil.getAntCommand();
			IExecutor theExecutor = new Executor();
			theExecutor.setWorkingFolder(getProjectPath());
			theExecutor.setExecutorName(ant);
			// The executor returns an array; its first element is treated as Ant's normal output
			// and its second, when not empty, as failure text.
			String output[] = invokeExecutor(theExecutor, getArgements());
			generateReport(output);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e);
			// e.getMessage() may be null, and createFailureReport then records a generic failure
			// text instead.
			createFailureReport(e.getMessage());
		}
		log.info("AntJarBuilder end...");
	}

	private void generateReport(String output[]) throws Exception {
		// A non-empty second element adds a failure entry, but execution still continues into
		// createSuccessReport, which throws if the jar is missing.
		if (!output[1].isEmpty()) {
			createFailureReport(output[1]);
		}
		createSuccessReport(output[0]);
	}

	private void createSuccessReport(String output) throws Exception {
		//-- 檢查產出物是否存在
		// The name createAntScript gave the jar, so a build that passes midnight still finds it.
		String jarPath = getProjectPath() + "/" + m_jarFileName;
		File file = new File(jarPath);
		// A missing jar throws, so run records a failure and neither the user copy nor the derived
		// report is made.
		if(!file.exists()){
			String message = "The ant result not be producted.[" + jarPath + "]";
			log.info(message);
			throw new Exception(message);
		}
		copyJarToSettingPath(jarPath);
		createDerivedReport();
		getReport().addSuccess("Success!");		
	}

	/**
	 * Copies the built jar to the jarName preference under the project folder only when that
	 * preference is non-empty; with no name set, nothing is copied.
	 */
	@Robustness(@RL(level = 1, exception = PathUtilException.class))
	private void copyJarToSettingPath(String jarPath) throws PathUtilException, Exception {
		String outputJarPath = getProjectPath();
		if (m_userSettingJarFileName != null
				&& !m_userSettingJarFileName.isEmpty()) {
			outputJarPath += "/" + m_userSettingJarFileName;
			log.info("Copy " + jarPath + " to " + outputJarPath);
			FileUtil.createFile(outputJarPath);
			FileUtil.delete(outputJarPath);
			FileUtil.copyFile(jarPath, outputJarPath);
		} else {
			outputJarPath += "/" + m_jarFileName;
		}
	}

	private void createFailureReport(String output) {
		// Null or empty text still yields a failure entry, using the fixed message in the else
		// branch.
		if (output != null && !output.isEmpty()) {
			getReport().addFail(output);
		} else {
			getReport().addFail("Failure-RuntimeException.");
		}
	}
	
	/**
	 * 產生DR，如果產生失敗則丟出Exception
	 * 
	 * @throws Exception
	 */
	private void createDerivedReport() throws Exception {
		// The XML has to be written before the XSL step reads it; the HTML goes to
		// m_derivedResourceUrl, and both paths come from setPreferenceStore.
		String xmlFilePath = m_derivedResourceFolder + "/derivedReport.xml";
		// 建立Xml的Derived Resource
		createDerivedReportXml(xmlFilePath);
		// 建立Html的Derived Resource
		String xslPath = getXslFilePath();
		try {
			ParseXmlToHtml.translateXmltoHtml(xmlFilePath, xslPath,
					m_derivedResourceUrl);
		} catch (Exception e) {
			throw new Exception(
					"Generate derived report failure. Cause by "
							+ e.getMessage());
		}
		// 移動產生的*.jar
		if (!(FileUtil.copyFile(getProjectPath() + "/" + m_jarFileName,
				m_derivedResourceFolder + "/" + m_jarFileName))) {
			// This copy fails only after both reports are written, so run records a failure even
			// though the report files exist.
			throw new Exception(
					"Copy " + m_jarFileName + " to report folder error.");
		}
	}

	@Robustness(@RL(level = 1, exception = Exception.class))
	private void createDerivedReportXml(String xmlFilePath)
			throws Exception {
		// Produces a single-entry document such as
		// <Report><FileLocation>Demo_build.5_yyMMdd.jar</FileLocation></Report>, written
		// pretty-printed.
		Document doc = new Document();
		Element report = new Element("Report");
		Element downloadLocation = new Element("FileLocation");
		downloadLocation.addContent(m_jarFileName);
		report.addContent(downloadLocation);
		doc.addContent(report);
		Format format = Format.getPrettyFormat();
		XMLOutputter outputter = new XMLOutputter(format);
		FileOutputStream output_file = null;
		try {
			output_file = new FileOutputStream(new File(xmlFilePath));
			outputter.output(doc, output_file);
		} catch (IOException e) {
			e.printStackTrace();
			// Only an IOException is wrapped with this message; the stream is closed in the
			// finally block whether or not writing succeeded.
			throw new Exception(
					"Can't create download *.jar xml file. Cause by "
							+ e.getMessage());
		} finally {
			CloseStreamUtil.close(output_file);
		}
	}

	private String getXslFilePath() {
		StringBuffer sb = new StringBuffer();
		// System.getProperty returns null when the property is unset, and StringBuffer appends
		// that as the text null; with the property /xsl the result is /xsl, a separator and
		// antJar.xsl, passed through trimDuplicateSlash.
		sb.append(System.getProperty("ntut.csie.jcis.builderReport.xslPath"));
		sb.append(File.separatorChar);
		sb.append(getName());
		sb.append(".xsl");
		log.info("xsl file path: " + sb.toString());
		return FileUtility.trimDuplicateSlash(sb.toString());
	}
	
	private Map<String, String> getArgements() {
		String buildFilePath = getProjectPath() + "/"+ m_antScriptGenerator.getBuildFileName();
		// TreeMap orders arguments by key as strings, so a key 10 would sort before 2; here only
		// key 0 holds the buildfile argument.
		Map<String, String> theArgsMap = new TreeMap<String, String>();
		theArgsMap.put("0", CommandUtil.getArgumentPathSring("buildfile",
				buildFilePath));
		return theArgsMap;
	}

	@Robustness(@RL(level = 1, exception = Exception.class))
	private void createAntScript() throws Exception {
		String projectName = getProjectName();
		String projectPath = getProjectPath();
		String outputPath = getOutputPath();
		String classPath = getProjectClassPath();
		// getJarPath has to run here, because it sets m_jarFileName, which every later step of the
		// build reads.
		String jarPath = getJarPath();
		String sourceDirPath = getSourceDirPath();
		String manifestFilePath = projectPath + "/" + m_manifestFileName;
		// An unset manifest gives an empty path instead of the project folder followed by a slash.
		if(m_manifestFileName.isEmpty())
			manifestFilePath = "";
		// An empty source folder name selects the six-argument constructor; otherwise the
		// seven-argument one also receives the project path joined to that name.
		if(!m_SourceDirName.equals(""))
			m_antScriptGenerator = new AntJarXmlGenerator(projectName, projectPath, outputPath,
					classPath, jarPath, manifestFilePath,sourceDirPath);
		else
			m_antScriptGenerator = new AntJarXmlGenerator(projectName, projectPath, outputPath,
					classPath, jarPath, manifestFilePath);
		
			// Called before createScript and SaveBuildXmlFile, so a configured but missing
			// manifest stops the build before any build file is written.
			checkManifest(manifestFilePath);

		m_antScriptGenerator.createScript();
		String buildFilePath = getProjectPath() + "/"
				+ m_antScriptGenerator.getBuildFileName();
		// Saved under the project folder with the generator's build file name; getArgements
		// rebuilds the same path when passing it to Ant.
		m_antScriptGenerator.SaveBuildXmlFile(buildFilePath);
	}
	
	private String getSourceDirPath(){
		return getProjectPath() + "/" + m_SourceDirName;
	}

	@Robustness(@RL(level = 1, exception = Exception.class))
	private void checkManifest(String manifestFilePath) throws Exception {
		// Checks the field, not the parameter, so a null or empty manifest name skips the
		// existence check.
		if (m_manifestFileName == null || m_manifestFileName.isEmpty()) {
			return;
		} else {
			File file = new File(manifestFilePath);
			if (!file.exists()) {
				throw new Exception("manifest file: [" + m_manifestFileName + "] is not exist.");
			}
		}
	}

	private String getJarPath() {
		// 1. Jar檔名使用專案名稱
		// 2. Jar的 Build number
		int count = getProject().getProjectBuildInfo().getBuildCount() + 1;
		// The number is the project's recorded build count plus one and the date is today's in
		// yyMMdd, so project Demo with build count 4 gets Demo_build.5_, the six-digit date, then
		// .jar.
		DateFormat theDateformat = new SimpleDateFormat("yyMMdd");
		String date = theDateformat.format(new Timestamp(new java.util.Date()
				.getTime()));
		m_jarFileName = getProjectName() + "_build." + count + "_" + date
				+ ".jar";
		return getProjectPath() + "/" + m_jarFileName;
	}

	private String getProjectClassPath() {
		IClasspath classpath = new Classpath();
		String systemClassPath = classpath.getSystemClasspath();
		// Order is project classpath, the platform path separator, then the system classpath; the
		// referenced projects' classpath is appended as returned, with no separator added here.
		String projectClasspath = getClassPath(getWorkspaceRoot(),
				getProjectName())
				+ File.pathSeparatorChar + systemClassPath;
		projectClasspath += getReferProjectClassPath();
		return projectClasspath;
	}

	/**
	 * run reads every field set here, so this needs to be called first for the configured values
	 * to apply; keys are the builder name plus a suffix, for example antJar.jarName.
	 */
	@Override
	@Robustness(@RL(level = 1, exception = RuntimeException.class))
	public void setPreferenceStore() {
		IPreferenceStore thePreferenceStore = new PreferenceStore();
		try {
			String id = m_builderID;
			String builderName = getName();
			String classPath = getBuilderClassPath();
			IProject project = getProject();
			String reportFolder = ProjectBuilderUtil.getReportFolder(id,
					classPath, builderName, project);
			String reportURL = ProjectBuilderUtil.getReportURL(id, classPath,
					builderName, project);
			String DerivedResourceFolder = ProjectBuilderUtil
					.getDerivedReportFolder(id, classPath, builderName, project);
			String DerivedResourceUrl = ProjectBuilderUtil
					.getDerivedReportURL(id, classPath, builderName, project);

			// The store keeps the configured values, while the fields hold the folder prefixed by
			// the project path and a URL built from that folder, a slash and the configured URL.
			m_derivedResourceFolder = getProjectPath()
					+ DerivedResourceFolder;
			m_derivedResourceUrl = m_derivedResourceFolder + "/"
					+ DerivedResourceUrl;

			thePreferenceStore.setReportFolder(reportFolder);
			thePreferenceStore.setReportUrl(reportURL);
			thePreferenceStore.setDerivedResourceFolder(DerivedResourceFolder);
			thePreferenceStore.setDerivedResourceUrl(DerivedResourceUrl);
			setPreferenceStore(thePreferenceStore);

			// 取得Command建構參數
			final String MANIFESTFILE_NAME_KEY = builderName + "."
					+ "manifestFileName";
			m_manifestFileName = ProjectBuilderUtil.getPreferenceByKey(id,
					classPath, project, MANIFESTFILE_NAME_KEY);

			final String JARNAME_KEY = builderName + "."
					+ "jarName";
			m_userSettingJarFileName = ProjectBuilderUtil.getPreferenceByKey(
					id, classPath, project, JARNAME_KEY);
			
			final String SOURCE_DIR_NAME =builderName + "."+ "sourceDirName";
			m_SourceDirName = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, SOURCE_DIR_NAME);
	
		} catch (Exception e) {
			// Wrapping keeps the signature free of checked exceptions while keeping the original
			// as the cause.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getName() {
		return BUILDER_NAME;
	}
}
