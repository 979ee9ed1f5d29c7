/*
 * Runs a project's Ant script through an external executor, records the trimmed output on the
 * builder's report as a success or a failure, and turns the XML log from Ant's XmlLogger into an
 * HTML derived report with an XSL file. The run method relies on setPreferenceStore having already
 * filled the preference store that createDerivedReport reads, and having set the script location
 * that getArgements joins to the project path. getArgements also sets build_log, which
 * createDerivedReport later uses as the XSL input.
 */
package ntut.csie.jcis.builder.core.internal;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import ntut.commons.util.FileUtility;
import ntut.csie.jcis.builder.core.internal.support.CommandUtil;
import ntut.csie.jcis.builder.core.internal.support.ParseXmlToHtml;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * AntBuilder shall be used for Invoking the system Ant command tool to run the Ant Script file of
 * the project. The generated ANT XML log files can be also transformed to HTML format
 * for user viewing.
 * </p>
 */
public class AntBuilder extends AbstractBuilder {
	private static final long serialVersionUID = 4225915350149771836L;
	private Log log= LogFactory.getLog(this.getClass());

	private String BUILDER_NAME = "antScript";
	private String buildXmlPath = "/build.xml";
	private String build_log;

	@Override
	public void run() throws BuilderException {
		log.info("AntScript builder running....");
		try {
			IExecutor theExecutor = new Executor();
			theExecutor.setExecutorName(CommandUtil.getAntCommand());
			String[] output = invokeExecutor(theExecutor, getArgements());
			// Any text in the second output element makes the build a failure, and that text is
			// reported alone; otherwise the first element is reported as success. The derived
			// report is produced in both cases.
			if (!output[1].isEmpty()) {
				output[1] = output[1].trim();
				getReport().addFail(output[1]);
			} else {
				output[0] = output[0].trim();
				getReport().addSuccess(output[0]);
			}
			createDerivedReport();
		} catch (Exception e) {
			// Errors from the executor or from the XSL transform are recorded on the report as a
			// failure and are not rethrown.
			getReport().addFail(e.getMessage());
		}
		log.info("AntScript builder ending....");
	}

	private Map<String, String> getArgements() {
		// The TreeMap keeps the arguments in string order of their keys, which matches numeric
		// order only for single digits; a key "10" would sort before "2".
		Map<String, String> theArgsMap = new TreeMap<String, String>();
		{
			// With project path /work/app and scriptLocation "/ant/build.xml", the stripped
			// location gives /work/app/ant/build.xml.
			String buildfile = this.getProjectPath() + File.separator
					+ this.buildXmlPath;
			log.info(buildfile);
			theArgsMap.put("0", CommandUtil.getArgumentPathSring("buildfile",
					buildfile));
		}
		// XmlLogger listens beside Ant's console logger, which prints a failed build to standard
		// error (with -logfile Ant sends that to the file).
		theArgsMap.put("1", "-listener org.apache.tools.ant.XmlLogger");
		theArgsMap.put("2", "-verbose");

		// The log path is kept in a field so that createDerivedReport can read the same file after
		// Ant finishes.
		build_log = this.getProjectPath() + File.separator + "build_log.xml";
		theArgsMap.put("3",
				"-DXmlLogger.file=" + CommandUtil.getArgumentPathSring(build_log));

		return theArgsMap;
	}

	/**
	 * Set the Preference of builder from exiting builder preference store
	 */
	@Override
	public void setPreferenceStore() {
		IPreferenceStore thePreferenceStore = new PreferenceStore();
		try {
			String id = m_builderID;
			String builderName = getName();
			String classPath = getBuilderClassPath();
			String artifactPath = "/artifact";
			IProject project = getProject();

			String reportFolder = ProjectBuilderUtil.getReportFolder(id,
					classPath, builderName, project);
			String reportURL = ProjectBuilderUtil.getReportURL(id, classPath,
					builderName, project);
			String DerivedResourceFolder = ProjectBuilderUtil
					.getDerivedReportFolder(id, classPath, builderName, project);
			String DerivedResourceUrl = ProjectBuilderUtil
					.getDerivedReportURL(id, classPath, builderName, project);

			thePreferenceStore.setReportFolder(reportFolder);
			thePreferenceStore.setReportUrl(reportURL);
			thePreferenceStore.setDerivedResourceFolder(DerivedResourceFolder);
			thePreferenceStore.setDerivedResourceUrl(DerivedResourceUrl);

			// For this builder the key is "antScript.artifactPath", and its value replaces the
			// "/artifact" default.
			String ARTIFACT_PATH_KEY = builderName + "." + "artifactPath";
			artifactPath = ProjectBuilderUtil.getPreferenceByKey(id, classPath,
					project, ARTIFACT_PATH_KEY);
			thePreferenceStore.setArtifactPath(artifactPath);

			setPreferenceStore(thePreferenceStore);

			// For Ant Builder specifically
			String BUILDXMLPATH_KEY = builderName + "." + "scriptLocation";
			this.buildXmlPath = ProjectBuilderUtil.getPreferenceByKey(id,
					classPath, project, BUILDXMLPATH_KEY);
			// Only one leading separator is removed, so "\build.xml" becomes "build.xml" and is
			// then joined after the separator in getArgements.
			if (buildXmlPath.startsWith("/") || buildXmlPath.startsWith("\\")) {
				this.buildXmlPath = this.buildXmlPath.substring(1);
			}
		} catch (Exception e) {
			// Failures are printed and then swallowed, so any values set before the error stay in
			// place.
			e.printStackTrace();
		}
	}

	private void createDerivedReport() throws Exception {
		// The path is built as project path, then derived folder, then a separator, then derived
		// URL.
		final String derivedPath = getProjectPath()
				+ this.getPreferenceStore().getDerivedResourceFolder()
				+ File.separator
				+ this.getPreferenceStore().getDerivedResourceUrl();
		final String xslPath = getXslFilePath();
		ParseXmlToHtml.translateXmltoHtml(build_log, xslPath, derivedPath);
	}

	private String getXslFilePath() {
		StringBuffer sb = new StringBuffer();
		sb.append(System.getProperty("ntut.csie.jcis.builderReport.xslPath"));
		sb.append(File.separatorChar);
		sb.append(this.getName());
		sb.append(".xsl");
		// Produces the system-property folder plus the builder name, for example
		// ".../antScript.xsl", with doubled slashes collapsed.
		return FileUtility.trimDuplicateSlash(sb.toString());
	}

	@Override
	public String getName() {
		return this.BUILDER_NAME;
	}
}
