/*
 * Base for builders that work on one workspace project. The workspace root and project name must
 * be set first. execute then clones that project into m_project and applies the paths from its
 * filter.xml. Next it calls the subclass's setPreferenceStore() and creates the report and
 * artifact folders, then calls run(). It finishes by recording timing and success/fail counts in
 * the report and serializing the report to disk. The other helpers build output paths, source
 * paths and class paths for the project and its referenced projects, using the workspace root and
 * project descriptions.
 */
package ntut.csie.jcis.builder.core.internal;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ntut.csie.jcis.builder.core.IBuilder;
import ntut.csie.jcis.builder.core.IBuilderListener;
import ntut.csie.jcis.builder.core.IDescription;
import ntut.csie.jcis.builder.core.IRuntimeEnvironment;
import ntut.csie.jcis.builder.core.internal.support.filter.BuilderFilterParser;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.exception.ExecutorException;
import ntut.csie.jcis.core.util.DateUtil;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.core.util.ObjectSerializer;
import ntut.csie.jcis.exception.log.internal.ExceptionLogger;
import ntut.csie.jcis.project.core.IProjectDescription;
import ntut.csie.jcis.project.core.IProjectReference;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IFolder;
import ntut.csie.jcis.resource.core.IPath;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.IResource;
import ntut.csie.jcis.resource.core.IResourceVisitor;
import ntut.csie.jcis.resource.core.IWorkspaceRoot;
import ntut.csie.jcis.resource.core.internal.Classpath;
import ntut.csie.jcis.resource.visitor.JarVisitor;
import ntut.testingspace.predicate.IReport;
import ntut.testingspace.predicate.imp.BasicReport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractBuilder implements IBuilder, Serializable {
	/**
	 * Static, so it is not part of the serialized builder state.
	 */
	private static final Log log = LogFactory.getLog(AbstractBuilder.class);
	/**
	 * getClassPath appends this jar from the public repository after the project's output path.
	 */
	private static String JUNIT_JAR_FILE = "junit.jar";
	/**
	 * Under the workspace root, _metadata holds builder.xml. Under a project, it holds filter.xml,
	 * and its Builder subfolder holds the per-builder XML files.
	 */
	public static final String METADATA_FOLDER = "_metadata";
	public static final String METADATA_BUILDER_FOLDER = METADATA_FOLDER
			+ "/Builder";
	public static final String METADATA_FILE = "builder.xml";
	public static final String FILTER_FILE = "filter.xml";
	protected final String RELATED_PROJECTJAR_FILE = "relatedProject.jar";

	private IWorkspaceRoot m_workspaceRoot = null;
	private IPreferenceStore m_preferenceStore = null;
	private String m_projectName = null;
	/**
	 * Each builder owns one report. execute reads its success and fail lists after run() returns
	 * to compute the counts, and then serializes it.
	 */
	private IReport m_report = new BasicReport();

	// for builder integration
	private String m_integrationID = null;

	protected String m_builderID = null;
	/**
	 * Stays null until setProjectExecutedPath runs, which happens inside both execute variants.
	 */
	protected IProject m_project = null;

	@Override
	public String getIntegrationID() {
		return this.m_integrationID;
	}

	@Override
	public void setIntegrationID(String aIntegrationID) {
		this.m_integrationID = aIntegrationID;
	}

	@Override
	public IDescription getRequireEnvironmentDesc() {
		return null;
	}

	@Override
	public void getRequireEnvironmentDesc(IDescription aDesc) {
	}

	@Override
	public IWorkspaceRoot getWorkspaceRoot() {
		return this.m_workspaceRoot;
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		return this.m_preferenceStore;
	}

	@Override
	public String getProjectName() {
		return this.m_projectName;
	}

	public IProjectDescription getProjectDescription() {
		return getProject().getProjectDesc();
	}

	/**
	 * Returns null before execute has run. Calling getProjectDescription, getProjectPath,
	 * getSourcePathList or getReferencedProjects earlier therefore throws a NullPointerException.
	 */
	public IProject getProject() {
		return m_project;
	}

	protected String getClassPath() {
		return getClassPath(getWorkspaceRoot(), getProjectName());
	}

	public String getSysMetadataPath() {
		return getWorkspaceRoot().getFolder(METADATA_FOLDER).getFile(
				METADATA_FILE).getFullPath().toString();
	}

	/**
	 * Combines the builder name and ID. For example, name "Compile" with ID "b1" gives
	 * projectPath/_metadata/Builder/Compile_b1.xml. An unset ID gives "Compile_null.xml".
	 */
	public String getUsrMetadataPath() {
		String fileName = getName() + "_" + m_builderID + ".xml";
		return getProjectPath() + "/" + METADATA_BUILDER_FOLDER + "/" + fileName;
	}

	protected String getProjectPath() {
		return getProject().getFullPath().toString();
	}

	protected String getProjectPath(String aProjectName) {
		return getWorkspaceRoot().getProject(aProjectName).getFullPath()
				.toString();
	}

	/**
	 * Builds a Classpath for the given project, appends the project's output directory and then
	 * junit.jar from the public repository, and returns the combined library class path string.
	 */
	protected String getClassPath(IWorkspaceRoot aWorkspaceRoot,
			String aProjectName) {
		IClasspath theClasspath = new Classpath(aWorkspaceRoot, aProjectName);
		theClasspath.appendUsrDefinedClasspath(getOutputPath(aWorkspaceRoot,
				aProjectName));
		theClasspath.appendUsrDefinedClasspath(theClasspath
				.getPublicRepositoryPath()
				+ File.separatorChar + JUNIT_JAR_FILE);
		return theClasspath.getLibraryClasspath();
	}

	protected String getOutputPath() {
		return getOutputPath(getWorkspaceRoot(), getProjectName());
	}
	
	/**
	 * Walks the output path one "/" segment at a time, removing ";" from each segment. For
	 * example, "bin/classes" becomes project.getFolder("bin").getFolder("classes"). It returns
	 * null only if the split yields no segments, and callers then visit the whole project instead.
	 */
	protected IFolder getOutputFolder(IProject theProject){
		String outputPath = theProject.getProjectDesc().getOutput().toString();
		String[] folderList = outputPath.split("/");
		IFolder folder = null;
		for (int i = 0; i < folderList.length; i++) {
			String folderName = folderList[i].replace(";","");
			if (folder == null)
				folder = theProject.getFolder(folderName);
			else
				folder = folder.getFolder(folderName);
		}
		return folder;
	}

	/**
	 * Appends the output path directly to the project's full path with no separator in between, so
	 * the output string must supply its own leading separator. Its '/' characters are converted to
	 * the platform separator.
	 */
	protected String getOutputPath(IWorkspaceRoot aWorkspaceRoot,
			String aProjectName) {
		IProject theProject = aWorkspaceRoot.getProject(aProjectName);
		return theProject.getFullPath().toString()
				+ theProject.getProjectDesc().getOutput().toString().replace(
						'/', File.separatorChar);
	}

	/**
	 * Returns {output, error} from the executor. If ExecutorException is thrown, it is only
	 * logged, and any entry not yet assigned stays null. Any other exception gives "" and an error
	 * text instead.
	 */
	public String[] invokeExecutor(IExecutor aExecutor, Map aArgsMap) {
		aExecutor.setArguments(aArgsMap);
		String[] output = new String[2];

		try {
			aExecutor.run();
			output[0] = aExecutor.getOutputString();
			output[1] = aExecutor.getErrorString();

		} catch (ExecutorException ee) {
			ExceptionLogger logger = new ExceptionLogger();
			logger.addLog(this, ee, "invokeExecutor", new Object[] { aExecutor,
					aArgsMap });
		} catch (Exception e) {
			// Appends the message only when there is one. A failure with message "boom" gives
			// "executor occur error: class=" plus the exception's toString and " message=boom".
			String message = "";
			if (e.getMessage() != null) {
				message = " message=" + e.getMessage();
			}
			output[0] = "";
			output[1] = "executor occur error: class=" + e + message;
		}

		return output;
	}

	protected String getSourcePath() {
		return getSourcePath(getWorkspaceRoot(), getProjectName());
	}

	protected IPath[] getSourcePathList() {
		return getProjectDescription().getSrc();
	}

	protected IPath[] getSourcePathList(String aProjectName) {
		return getWorkspaceRoot().getProject(aProjectName).getProjectDesc()
				.getSrc();
	}

	/**
	 * Joins every source folder of the project, each followed by the path separator. For example,
	 * project "/ws/P" with sources "/src" and "/test" on Unix gives "/ws/P/src:/ws/P/test:". A
	 * project with no source folders gives "".
	 */
	protected String getSourcePath(IWorkspaceRoot aWorkspaceRoot,
			String aProjectName) {
		IProject theProject = aWorkspaceRoot.getProject(aProjectName);

		StringBuffer theSourcePath = new StringBuffer();
		for (int i = 0; i < theProject.getProjectDesc().getSrc().length; i++) {
			theSourcePath.append(theProject.getFullPath().toString()
					+ theProject.getProjectDesc().getSrc()[i]
							.toString().replace('/', File.separatorChar));
			theSourcePath.append(File.pathSeparatorChar);
		}
		return theSourcePath.toString();
	}

	@Override
	public void execute() throws BuilderException {
		Map extraMap = new HashMap();
		Date fullStart = new Date();
		extraMap.put("StartDate", fullStart);

		// The order matters. m_project must be cloned before getProjectPath is used, and the
		// preference store must be set before createFolder reads the report and artifact folders
		// from it.
		setProjectExecutedPath();
		setPreferenceStore();
		createFolder();

		run();

		Date fullStop = new Date();
		// Measured in milliseconds and covers setup as well as run(). For example, a start at
		// 10:00:00.000 and a stop at 10:00:02.500 gives 2500.
		long fullDiff = (fullStop.getTime() - fullStart.getTime());
		extraMap.put("ProjectName", getProjectName());
		extraMap.put("EndDate", fullStop);
		extraMap.put("duration", new Long(fullDiff));
		// TotalCount is success plus fail, for example 7 + 2 = 9.
		extraMap.put("TotalCount", new Integer(getReport().getSuccess().size()
				+ getReport().getFail().size()));
		extraMap.put("SuccessCount", new Integer(getReport().getSuccess()
				.size()));
		extraMap
				.put("FailCount", new Integer(getReport().getFail().size()));
		getReport().setExtra(extraMap);

		getReport().setExtra(extraMap);
		log.info("In AbstractBuilder - osname: " + getBuildEnvironmentName());
		log.info("=============Total time: " + DateUtil.formatTime(fullDiff));

		try {
			// The report folder is appended straight after the project path, the same way
			// createFolder created it. An existing report.obj is overwritten by this run.
			ObjectSerializer.serializeToFile(getReport(), getProjectPath()
					+ getPreferenceStore().getReportFolder() + File.separator
					+ "report.obj");
		} catch (IOException ioe) {
			ExceptionLogger logger = new ExceptionLogger();
			logger.addLog(this, ioe, "execute", new Object[] {});
			ioe.printStackTrace();
			// The write failure is logged and printed, then rethrown as a BuilderException, so the
			// builder's work is finished but its report is not saved.
			throw new BuilderException(ioe);
		}
	}

	/**
	 * Variant that takes the start time from the caller. It creates only the report folder, not
	 * the artifact folders, and also stores BuildEnvironmentName in the report.
	 */
	public Date execute(Date date) throws BuilderException {
		Map extraMap = new HashMap();
		extraMap.put("StartDate", date);

		setProjectExecutedPath();
		setPreferenceStore();

		FileUtil.createFolder(getProjectPath()
				+ getPreferenceStore().getReportFolder());

		// Times only run(). The project clone and folder setup above are not counted.
		Date fullStart = new Date();
		run();
		Date fullStop = new Date();

		long fullDiff = (fullStop.getTime() - fullStart.getTime());

		// The end date is the supplied start plus run() time, not the wall clock. For example, a
		// start at 10:00:00 and a 5000 ms run gives 10:00:05.
		Date stop = new Date(date.getTime() + fullDiff);
		extraMap.put("ProjectName", getProjectName());
		extraMap.put("EndDate", stop);
		extraMap.put("duration", new Long(fullDiff));

		extraMap.put("TotalCount", new Integer(getReport().getSuccess().size()
				+ getReport().getFail().size()));
		extraMap.put("SuccessCount", new Integer(getReport().getSuccess()
				.size()));
		extraMap
				.put("FailCount", new Integer(getReport().getFail().size()));
		extraMap.put("BuildEnvironmentName", getBuildEnvironmentName());

		getReport().setExtra(extraMap);
		log.info("In AbstractBuilder - osname: " + getBuildEnvironmentName());
		log.info("=============Total time: " + DateUtil.formatTime(fullDiff));

		try {
			ObjectSerializer.serializeToFile(getReport(), getProjectPath()
					+ getPreferenceStore().getReportFolder() + File.separator
					+ "report.obj");
		} catch (IOException ioe) {
			ExceptionLogger logger = new ExceptionLogger();
			logger.addLog(this, ioe, "execute", new Object[] {});
			ioe.printStackTrace();
			throw new BuilderException(ioe);
		}

		// Returns the computed end date, so a caller can pass it as the start date of the next
		// builder and keep the time line continuous.
		return stop;

	}

	@Override
	public void setRuntimeEnvironment(IRuntimeEnvironment aRuntimeEnv) {
	}

	@Override
	public void setPreferenceStore(IPreferenceStore aPreferenceStore) {
		this.m_preferenceStore = aPreferenceStore;
	}

	@Override
	public void setWorkspaceRoot(IWorkspaceRoot aWorkspaceRoot) {
		this.m_workspaceRoot = aWorkspaceRoot;
	}

	@Override
	public void setProjectName(String aProjectName) {
		this.m_projectName = aProjectName;
	}

	@Override
	public IReport getReport() {
		return m_report;
	}

	@Override
	public void addListener(IBuilderListener aListener) {

	}

	@Override
	public void removeListener(IBuilderListener aListener) {

	}

	@Override
	public IBuilderListener[] getListeners() {
		return null;
	}
	
	@Override
	public void asyncExecute() {
		
	}

	/**
	 * Both execute variants call this after the project is cloned and before any folder is
	 * created. It must leave getPreferenceStore() non-null, because the report folder is read from
	 * it right after, and execute() also reads the artifact path.
	 */
	public abstract void setPreferenceStore();

	/**
	 * Does the builder's own work, once per execute call. The counts written to the report come
	 * from what this leaves in getReport().
	 */
	public abstract void run() throws BuilderException;

	private void setProjectExecutedPath() {
		// Every execute call takes a fresh clone of the named project, replacing the earlier
		// m_project.
		m_project = getWorkspaceRoot().cloneProject(m_projectName);

		String separator = File.separator;
		String filterXmlLocation = getProjectPath() + separator + METADATA_FOLDER
				+ separator + FILTER_FILE;
		File file = new File(filterXmlLocation);

		// Without projectPath/_metadata/filter.xml, no executed paths are added to the project.
		if (file.exists()) {
			BuilderFilterParser parser = new BuilderFilterParser(file);
			// Picks the entries from filter.xml for this builder's name, prints each one to
			// standard output, then registers each on the cloned project.
			List<String> executedPath = parser.getBuilderPath(this.getName());
			for(int i = 0;i < executedPath.size();i++){
				System.out.println(executedPath.get(i));
			}
			Iterator<String> iter = executedPath.iterator();
			while (iter.hasNext()) {
				m_project.addExecutedPath(iter.next());
			}

		}
	}
	
	/**
	 * For each referenced project, joins the workspace path, project name, "/" and output path,
	 * each result followed by the path separator. For example, "/ws", "Lib" and output "bin" give
	 * "/ws/Lib/bin:". No references gives "".
	 */
	protected String getReferencedProjectsOutputPath(){
		String[] refProjects = getReferencedProjects();
		String result = "";
		for(String projectName: refProjects){
			IProject project = getWorkspaceRoot().getProject(projectName);
			String outputPath = getWorkspaceRoot().getFullPath().append(projectName)
				.toString() + "/" + project.getProjectDesc().getOutput().toString();
			result = result + outputPath + File.pathSeparatorChar;
		}
		return result;
	}

	/**
	 * Returns the artifact IDs of the project's references, in declaration order. The array is
	 * empty when there are none.
	 */
	public String[] getReferencedProjects() {
		// Get project description first.
		IProjectDescription theProjDesp = getProjectDescription();

		// Get project references
		IProjectReference[] theReferences = theProjDesp.getProjectReferences();

		List<String> theWaitingProjects = new ArrayList<String>();
		for (int i = 0; i < theReferences.length; i++) {
			theWaitingProjects.add(theReferences[i].getAtrifactId());
		}

		return theWaitingProjects
				.toArray(new String[theWaitingProjects.size()]);
	}

	/**
	 * Finds jar resources in each referenced project's output folder, or in the whole project if
	 * there is none. Each path gets a "../" prefix and a trailing separator, so "lib/a.jar"
	 * becomes "../lib/a.jar:".
	 */
	protected String getReferProjectClassRelatedPath() {
		String classPathList = "";
		String[] theReferred = getReferencedProjects();
		for (int i = 0; i < theReferred.length; i++) {
			IProject project = getWorkspaceRoot().getProject(theReferred[i]);
			IFolder folder = getOutputFolder(project);
			IResourceVisitor visitor = new JarVisitor();
			if (folder == null) {
				project.accept(visitor);
			} else {
				folder.accept(visitor);
			}
			for (IResource resource : visitor.getFilters()) {
				String path = "../"+resource.getPath().getPathString();
				classPathList = classPathList + path
						+ File.pathSeparatorChar;
			}
		}
		return classPathList;
	}
	/**
	 * For each referenced project, adds that project's full class path from getClassPath, then the
	 * full path of each jar the JarVisitor finds.
	 */
	protected String getReferProjectClassPath() {
		String classPath = "";
		String[] theReferred = getReferencedProjects();
		for (int i = 0; i < theReferred.length; i++) {
			IProject project = getWorkspaceRoot().getProject(theReferred[i]);
			IFolder folder = getOutputFolder(project);
			IResourceVisitor visitor = new JarVisitor();
			if (folder == null) {
				project.accept(visitor);
			} else {
				folder.accept(visitor);
			}

			// Each entry is preceded by a path separator, so a non-empty result starts with one.
			// No references gives "".
			classPath = classPath + File.pathSeparatorChar
					+ getClassPath(getWorkspaceRoot(), theReferred[i]);
			for (IResource resource : visitor.getFilters()) {
				String path = resource.getFullPath().getPathString();
				classPath = classPath + File.pathSeparatorChar + path;
			}
		}
		return classPath;
	}

	@Override
	public void setBuilderID(String id) {
		m_builderID = id;
	}

	/**
	 * Reads the JVM's os.name property. It is logged by both execute variants and stored in the
	 * report only by execute(Date).
	 */
	private String getBuildEnvironmentName() {
		return System.getProperty("os.name");
	}

	/**
	 * Returns the fully qualified name of the concrete subclass, not of AbstractBuilder.
	 */
	public String getBuilderClassPath() {
		Class thisClass = this.getClass();
		return thisClass.getName();
	}

	/**
	 * Removes every space, including spaces inside names, then splits on ";". For example, "bin;
	 * dist" becomes {"bin", "dist"}.
	 */
	private String[] getArtifactPathToken() {
		String _artifactPath = getPreferenceStore().getArtifactPath();
		return _artifactPath.replace(" ", "").split(";");
	}

	/**
	 * Creates the report folder and then each artifact folder under the project path. Each name is
	 * appended directly to the path, with no separator added.
	 */
	private void createFolder() {
		String _projectAbsolutePath = getProjectPath();
		FileUtil.createFolder(_projectAbsolutePath
				+ getPreferenceStore().getReportFolder());
		String[] _artifactPathToken = getArtifactPathToken();

		for (String aPathToken : _artifactPathToken) {
			// Skips the empty tokens that ";;" or an empty artifact path produce, so the project
			// root itself is not passed to createFolder.
			if (!aPathToken.equals(""))
				FileUtil.createFolder(_projectAbsolutePath + aPathToken);
		}
	}
}
