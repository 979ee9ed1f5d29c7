/*
 * Builds a war for a project by writing an Ant build file, running Ant in the project folder, and
 * turning the outcome into report entries. createAntScript fixes the dated war name and points the
 * generator at a servlet library folder under the public repository. createSuccessReport then
 * checks that the war exists, optionally copies it to a configured folder, and writes an XML and
 * HTML derived report next to a copy of the war. setPreferenceStore supplies the report locations
 * and the copy folder that run later reads.
 */
package ntut.csie.jcis.builder.core.internal;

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
import ntut.csie.jcis.builder.core.internal.support.PathUtil;
import ntut.csie.jcis.builder.core.internal.support.ant.AntWarXmlGenerator;
import ntut.csie.jcis.builder.core.internal.support.ant.IAntScriptGenerator;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.CloseStreamUtil;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IPath;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.internal.Classpath;
import ntut.csie.jcis.resource.core.internal.Path;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class AntWarBuilder extends AbstractBuilder {

	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(AntWarBuilder.class);

	/**
	 * Returned by getName; it selects the XSL file name and is the antWar prefix of the
	 * generatePath preference key.
	 */
	private String BUILDER_NAME = "antWar";

	/**
	 * Replaced on each createAntScript call and read by getArgements for the build file name.
	 */
	IAntScriptGenerator m_antScriptGenerator = null;
	
	/**
	 * Set by getWarPath during createAntScript; the existence check, the optional copy and the
	 * derived report all read this one name.
	 */
	private String m_warFileName = "";
	/**
	 * The generatePath preference; empty means the war is copied only to the derived report
	 * folder.
	 */
	private String m_generatePath = "";
	
	/**
	 * Set in setPreferenceStore to the project path plus the configured folder, and to that
	 * folder, a slash and the configured URL; both stay empty until then.
	 */
	private String m_derivedResourceFolder = "";
	private String m_derivedResourceUrl = "";

	@Override
	public void run() throws BuilderException {
		log.info("AntWarBuilder start...");
		try {
			
			createAntScript();
			
			String ant = CommandUtil.getAntCommand();
			IExecutor theExecutor = new Executor();
			theExecutor.setWorkingFolder(getProjectPath());
			theExecutor.setExecutorName(ant);
			// The first array element is treated as Ant's output and a non-empty second element as
			// failure text.
			String output[] = invokeExecutor(theExecutor, getArgements());
			generateReport(output);
		} catch (Exception e) {
			e.printStackTrace();
			// Only the stack trace is printed here; the message, or a generic text when it is null
			// or empty, becomes a failure entry.
			createFailureReport(e.getMessage());
		}
		log.info("AntWarBuilder end...");
	}
	
	private void createAntScript() throws Exception {
		String projectName = getProjectName();
		String projectPath = getProjectPath();
		String outputPath = getOutputPath();
		String classPath = getProjectClassPath();
		// getWarPath also stores m_warFileName, which the later report steps need.
		String warPath = getWarPath();
		
		IClasspath path =new Classpath(); 
		// The appended separator is the platform one, so a Windows path such as .\\ ends in a
		// backslash before the forward-slash subfolder is added.
		String libraryPath = path.getPublicRepositoryPath()+ File.separatorChar;
 
		// a relative repository path is resolved against the working directory
    	if(!libraryPath.startsWith("/") &&!libraryPath.contains(":"))
    	{
    		// new File("").getAbsolutePath() is the process working directory; with repository lib
    		// on a Unix-like system the result is that directory, /lib/, then tomcat server/tomcat
    		// 5.5.
    		File file=new File(""); 

    		// A leading "./" loses its dot, so "./repo/" becomes "/repo/" before it is joined to the
    		// working directory; "../repo/" is kept as it is.
    		if(libraryPath.startsWith("./") || libraryPath.startsWith(".\\"))
    		{
    			libraryPath =libraryPath.substring(1);
    		}
    		libraryPath = file.getAbsolutePath()+ "/"+ libraryPath;
 
    	} 
		// The servlet libraries lie in this subfolder of a relative or absolute repository path.
		libraryPath += "tomcat server/tomcat 5.5";
		
		m_antScriptGenerator = new AntWarXmlGenerator(projectName, projectPath, outputPath, classPath, warPath,libraryPath);
		// The script is built in memory and then saved under the project folder with the
		// generator's build file name, which getArgements recomputes for Ant.
		m_antScriptGenerator.createScript();
		
		String buildFilePath = getProjectPath() + "/" + m_antScriptGenerator.getBuildFileName();
		m_antScriptGenerator.SaveBuildXmlFile(buildFilePath);
		
	}

	private String getProjectClassPath() {
		IClasspath classpath = new Classpath();
		String systemClassPath = classpath.getSystemClasspath();
		
		// Order is project classpath, the platform path separator, the system classpath, then the
		// referenced projects' classpath appended as returned.
		String projectClasspath = getClassPath(getWorkspaceRoot(), getProjectName())
		+ File.pathSeparatorChar
		+ systemClassPath;
		 
		projectClasspath += getReferProjectClassPath();
		return projectClasspath;
	}
	
	private String getWarPath() {
		// 1. WAR Name =  "ProjectName_build.BuildNumber_BuildDate.war"
		int count = getProject().getProjectBuildInfo().getBuildCount() + 1;
		// The number is the recorded build count plus one, so a project with build count 9 gets
		// _build.10_ followed by today's yyMMdd date and .war.
		DateFormat theDateformat = new SimpleDateFormat("yyMMdd");
		String date = theDateformat.format(
				new Timestamp(new java.util.Date().getTime()));
		m_warFileName = getProjectName() + "_build." + count + "_" + date + ".war";
		return getProjectPath() + "/" + m_warFileName;
	}
	
	private Map<String, String> getArgements() {
		String buildFilePath = getProjectPath() + "/"+ m_antScriptGenerator.getBuildFileName();
		// TreeMap sorts keys as strings, so any added key must keep that order in mind; only key 0
		// is used here.
		Map<String, String> theArgsMap = new TreeMap<String, String>();
		theArgsMap.put("0", CommandUtil.getArgumentPathSring("buildfile",
				buildFilePath));
		return theArgsMap;
	}

	private void generateReport(String output[]) throws Exception {
		// A non-empty second element adds a failure entry, yet createSuccessReport still runs and
		// may add more.
		if (!output[1].isEmpty()) {
			createFailureReport(output[1]);
		}
		createSuccessReport(output[0]);
	}
	
	private void createSuccessReport(String output) throws Exception {

		//-- 檢查產出物是否存在
		// The name createAntScript gave the war, so a build that passes midnight still finds it.
		String warPath = getProjectPath() + "/" + m_warFileName;
		File file = new File(warPath);
		// A missing war throws before any copy or report is made, and run records the message as a
		// failure.
		if(!file.exists()){
			String message = "The ant result not be producted.[" + warPath + "]";
			log.info(message);
			throw new Exception(message);
		}
		
		// The copy folder is resolved against the project folder by PathUtil and created first;
		// the war keeps its dated name there, and a failed copy throws before the derived report
		// and success entry.
		if(!m_generatePath.isEmpty()){
			String full_generatePath = PathUtil.getAbsolutePath(getProjectPath(), m_generatePath);
			FileUtil.createFolder(full_generatePath);
			IPath copyPath = new Path(full_generatePath);
			copyPath = copyPath.append(m_warFileName);
			log.info("Generate File Path:" + full_generatePath);
			if(!FileUtil.copyFile(warPath, copyPath.getPathString())){
				String message = "The ant result can't copy.[" + copyPath.getPathString() + "]";
				log.info(message);
				throw new Exception(message);
			}
		}
		
		createDerivedReport();
		
		getReport().addSuccess("Success!");		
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

	
	private void createDerivedReport() throws Exception {
		// Depends on m_derivedResourceFolder from setPreferenceStore; the XML is written before
		// the XSL step reads it, and the HTML goes to m_derivedResourceUrl.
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
		// copy the built file to the derived folder
		if (!(FileUtil.copyFile(getProjectPath() + "/" + m_warFileName,
				m_derivedResourceFolder + "/" + m_warFileName))) {
			// Fails only after both reports exist, so run records a failure although the report
			// files remain.
			throw new Exception(
					"Copy " + m_warFileName + " to report folder error.");
		}
	}

	private void createDerivedReportXml(String xmlFilePath)
			throws Exception {
		// Produces one entry, <Report><FileLocation> holding the war name, written pretty-printed;
		// the stream is closed in finally whether or not writing succeeded.
		Document doc = new Document();
		Element report = new Element("Report");
		Element downloadLocation = new Element("FileLocation");
		downloadLocation.addContent(m_warFileName);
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
		// that as the text null before antWar.xsl.
		sb.append(System.getProperty("ntut.csie.jcis.builderReport.xslPath"));
		sb.append(File.separatorChar);
		sb.append(getName());
		sb.append(".xsl");
		log.info("xsl file path: " + sb.toString());
		return FileUtility.trimDuplicateSlash(sb.toString());
	}

	/**
	 * Reads the report locations and the antWar.generatePath preference; an exception is only
	 * printed and the method returns normally, so fields assigned before the failure keep their
	 * new values and the rest keep earlier ones.
	 */
	@Override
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
			
			// The store keeps the configured values, while the fields hold them prefixed by the
			// project path, with the URL built from the prefixed folder.
			m_derivedResourceFolder = getProjectPath()
					+ DerivedResourceFolder;
			m_derivedResourceUrl = m_derivedResourceFolder + "/"
					+ DerivedResourceUrl;
			
			thePreferenceStore.setReportFolder(reportFolder);
			thePreferenceStore.setReportUrl(reportURL);
			thePreferenceStore.setDerivedResourceFolder(DerivedResourceFolder);
			thePreferenceStore.setDerivedResourceUrl(DerivedResourceUrl);
			setPreferenceStore(thePreferenceStore);

			
			final String GENERATEPATH_KEY = builderName + "."
					+ "generatePath";
			m_generatePath = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, GENERATEPATH_KEY);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getName() {
		return BUILDER_NAME;
	}
}
