/*
 * Runs FindBugs in text mode over a project and records the outcome in the builder report.
 * setPreferenceStore must run first, since it fills the report locations, the platform string and
 * the style, include and exclude settings that run reads later. run packs the referenced-project
 * classes and the project libraries into two jars and builds the numbered argument map with those
 * jars as aux classpaths. It then launches the platform-specific findbugs script. The tool's
 * outputs decide success or failure, and the HTML report is rewritten with a heading naming the
 * project and platform.
 */
package ntut.csie.jcis.builder.core.internal;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import ntut.csie.jcis.builder.core.internal.support.JarClassPath;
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

public class FindBugBuilder extends AbstractBuilder {
	private static final long serialVersionUID = -1918942217262552630L;
	private Log log = LogFactory.getLog(this.getClass());
	private String BUILDER_NAME = "findbug";
	/**
	 * Filled from the builder preferences in setPreferenceStore; these stay null until then, or if
	 * a lookup throws first.
	 */
	private String includeXMLPath;
	private String excludeXMLPath;
	private String reportStyle;
	/**
	 * Holds the two jar paths built by initAuxClassPaths; getAuxClassPaths reads it, so it must be
	 * filled before the arguments are built.
	 */
	private String[] classPaths = null;
	// 暫存lib資料夾
	private final String tempLibFolder = "/tmp_libs";
	
	/**
	 * Platform string for the report heading; stays empty if setPreferenceStore fails before
	 * reading it.
	 */
	private String builderEnvironment = "";

	@Override
	public void run() throws BuilderException {
		log.info("FindBug builder running....");
		//初始化專案的auxClassas
		initAuxClassPaths();
		// FindBugs writes its -output file into the derived folder.
		FileUtil.createFolder(getProjectPath() + getPreferenceStore().getDerivedResourceFolder());
		String findbug = this.getCommand();
		IExecutor theExecutor = new Executor(findbug);
		log.info("FindBug execute....");
		// 下指令
		String output[] = invokeExecutor(theExecutor, this.getArgements());
		// 建立報告
		createReport(output);
		// Must follow the tool run, because it reads the HTML report FindBugs just wrote to the
		// derived path.
		createMergeReport();
		
		//刪除暫時性的lib資料夾
		FileUtil.delete(this.tempLibFolder);
		
		log.info("FindBug builder ending....");
	}
	
	
	/**
	 * Adds a heading by writing it plus every original line to a temp file, then copying that over
	 * the report. Errors are printed and swallowed, so a failure before the copy leaves the report
	 * unchanged.
	 */
	private void createMergeReport() {
		String derivedPath = getProjectPath() + 
				  		  		 getPreferenceStore().getDerivedResourceFolder() + File.separator + 
				  		  		 getPreferenceStore().getDerivedResourceUrl();
		
		File derivedFile = new File(derivedPath);
		//先把原本的資料讀出來
		BufferedReader br = null;
		BufferedWriter bw = null;
		
		// The temp file sits beside the report, and the finally block deletes it whether or not the
		// copy happened.
		String tempReportFilePath = derivedFile.getParent() + File.separatorChar + "tempReport.html";
		File tempReportFile = new File(tempReportFilePath);
		
		try {
			tempReportFile.createNewFile();
			br = new BufferedReader(new FileReader(derivedFile));
			bw = new BufferedWriter(new FileWriter(tempReportFile));
			//先寫入標題，再寫入原版的內容
			bw.append("<h1>" + this.getProjectName() + " - " + builderEnvironment + "</h1>" );
			String str = "";
			// The heading has no line break, so the first original line lands on the same line as
			// it; every line is rewritten ending in "\n".
			while((str = br.readLine()) != null) {
				bw.append(str + "\n");
			}
			bw.flush();
			//用新檔案覆蓋舊檔案
			FileUtil.copyFile(tempReportFile, derivedFile);
		}
		catch(FileNotFoundException ex) {
			ex.printStackTrace();
		}
		catch(IOException ex) {
			ex.printStackTrace();
		} finally {
			CloseStreamUtil.close(bw);
			CloseStreamUtil.close(br);
			tempReportFile.delete();
		}
	}

	/**
	 * Fills classPaths[0] with a jar of the referenced projects' classes and classPaths[1] with a
	 * jar of the project's libraries, both under the project folder.
	 */
	private void initAuxClassPaths(){
		/*將reference的classpath與專案的Library各自包成jar*/
		classPaths = new String[2];
		//把相依專案的classpath抓起來包成jar
		String referenceClassPath = getReferProjectClassRelatedPath();
		
		String jar_path = getProjectPath() + "/" + RELATED_PROJECTJAR_FILE;
		String manifest_path = getProjectPath() + "/" + "manifest.mf";
		
		JarClassPath jarClassPath = new JarClassPath();
		//先查詢有沒有把relate專案的classpath找出來，如果有的話就不再產生了
		File file = new File(jar_path);
		// The referenced-project jar is reused whenever it already exists, while the library jar
		// below is rebuilt on every run.
		if(!file.exists()) {
			jarClassPath.setJar_path(jar_path);
			jarClassPath.setManifest_path(manifest_path);
			jarClassPath.addClassStringPath(referenceClassPath);	
			//將相依的Library包起來
			jarClassPath.doJar();
		}
		
		//存下來
		classPaths[0] = jar_path;
		
		//建立專案的classpath引用
		IClasspath theClasspath = new Classpath(getWorkspaceRoot(), getProjectName());
		String[] libraryPaths = theClasspath.getLibraryPaths();
		jar_path = getProjectPath() + "/" + "projectClassPath.jar";
		jarClassPath.clear();
		jarClassPath.setJar_path(jar_path);
		for(String path : libraryPaths) {
			jarClassPath.addClassPath(path);
		}
		//進行打包動作
		jarClassPath.doJar();
		//存下來
		classPaths[1] = jar_path;
	}

	/**
	 * Keys are strings in a TreeMap, so entries are ordered as text: "0" to "4" sort like numbers,
	 * but a key "10" would fall between "1" and "2".
	 */
	private Map<String, String> getArgements() {
		Map<String, String> theArgsMap = new TreeMap<String, String>();
		String derivedPath = getProjectPath() + 
							 getPreferenceStore().getDerivedResourceFolder() + File.separator + 
							 getPreferenceStore().getDerivedResourceUrl();
		
		theArgsMap.put("0", "-textui"); // argv[0]
		
		theArgsMap.put("1", getReportArgement()); // argv[1]

		theArgsMap.put("2", getAuxClassPaths()); // argv[2]
		
		// The include and exclude parts each start with a space and are empty when their path is
		// rejected; with neither, this entry is just " -output <derivedPath>".
		theArgsMap.put("3", getIncludeXMLArgement() + getExcludeXMLArgement()
							+" -output " + derivedPath);
		theArgsMap.put("4", getProjectPath());
		return theArgsMap;
	}

	/**
	 * Joins the configured path to the project folder; the -include option appears only when
	 * isValidPath accepts the result.
	 */
	private String getIncludeXMLArgement() {
		IPath path = new Path(this.getProjectPath());
		path = path.append(this.includeXMLPath);
		if (path.isValidPath()) {
			return " -include " + path.getPathString();
		} else
			return "";
	}

	private String getExcludeXMLArgement() {
		IPath path = new Path(this.getProjectPath());
		path = path.append(this.excludeXMLPath);
		if (path.isValidPath()) {
			return " -exclude " + path.getPathString();
		} else
			return "";
	}

	/**
	 * A reportStyle of plain gives findbugs/src/xsl/plain.xsl under the public repository; if that
	 * path is not valid, fancy.xsl is used. A null reportStyle becomes the text null in the file
	 * name.
	 */
	private String getReportArgement() {
		IClasspath path = new Classpath();

		IPath defaultReportStylePath = new Path(path.getPublicRepositoryPath());
		defaultReportStylePath = defaultReportStylePath
				.append("findbugs/src/xsl/fancy.xsl");

		IPath reportStylePath = new Path(path.getPublicRepositoryPath());
		reportStylePath = reportStylePath.append("findbugs/src/xsl/"
				+ this.reportStyle + ".xsl");

		if (reportStylePath.isValidPath())
			return "-html:" + reportStylePath.getPathString();
		else
			return "-html:" + defaultReportStylePath.getPathString();
	}

	/**
	 * Emits one -auxclasspath option per classPaths entry plus one for junit.jar, so three options
	 * with the two jars.
	 */
	private String getAuxClassPaths() {
		String auxclasspath = "";
		IClasspath theClasspath = new Classpath(getWorkspaceRoot(), getProjectName());
		String JUNIT_JAR_FILE = "junit.jar";
		
		for(int i = 0; i < classPaths.length; i++){
			auxclasspath += " -auxclasspath " + this.classPaths[i];
		}
		auxclasspath += " -auxclasspath " + theClasspath.getPublicRepositoryPath()
				+ File.separatorChar + JUNIT_JAR_FILE;
		return auxclasspath;
	}

	@Override
	public void setPreferenceStore() {
		IPreferenceStore thePreferenceStore = new PreferenceStore();
		try {
			String id = this.m_builderID;
			String builderName = this.getName();
			String classPath = this.getBuilderClassPath();
			IProject project = this.getProject();
			String reportFolder = ProjectBuilderUtil.getReportFolder(
					id, classPath, builderName, project);
			String reportURL = ProjectBuilderUtil.getReportURL(
					id, classPath, builderName, project);

			String DerivedResourceFolder = ProjectBuilderUtil
					.getDerivedReportFolder(id, classPath, builderName, project);

			String DerivedResourceUrl = ProjectBuilderUtil
					.getDerivedReportURL(id, classPath, builderName, project);

			thePreferenceStore.setReportFolder(reportFolder);
			thePreferenceStore.setReportUrl(reportURL);
			thePreferenceStore.setDerivedResourceFolder(DerivedResourceFolder);
			thePreferenceStore.setDerivedResourceUrl(DerivedResourceUrl);
			
			builderEnvironment = ProjectBuilderUtil.getProjectBuilderEnvironment(project, classPath, id).getPlatformString();
			
			this.setPreferenceStore(thePreferenceStore);

			// 讀取報告樣式與include/exclude設定
			final String REPORT_STYLE_KEY = builderName + "."
					+ "reportStyle(default,fancy,fancy-hist,plain,summary)";
			// Keys are prefixed with the builder name, as in findbug.includeXml; the style key
			// keeps its parenthesized list of style names literally.
			this.reportStyle = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project,
					REPORT_STYLE_KEY);

			final String INCLUDEXML_PATH_KEY = builderName + "."
					+ "includeXml";
			this.includeXMLPath = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project,
					INCLUDEXML_PATH_KEY);

			final String EXCLUDEXML_PATH_KEY = builderName + "." + "excludeXml";
			this.excludeXMLPath = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project,
					EXCLUDEXML_PATH_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getName() {
		return BUILDER_NAME;
	}

	/**
	 * Needs at least two entries: non-blank output[1] fails the build with that text; otherwise
	 * output[0] is the success message, or "Success!" when blank.
	 */
	private void createReport(String[] output) {
		if (!(output[1].trim().isEmpty())) {
			this.getReport().addFail(new String(output[1]));
		} else {
			if (output[0].trim().isEmpty()) {
				this.getReport().addSuccess("Success!");
			} else {
				this.getReport().addSuccess(output[0]);
			}
		}
	}
	
	/**
	 * Matches os.name by substring: Windows gives findbugs/bin/findbugs.bat and Linux gives
	 * findbugs/bin/findbugs, both under the public repository.
	 */
	private String getCommand()
	{
		String osName= System.getProperty("os.name");
		IClasspath path = new Classpath();
		// Any other operating system keeps this bare script name with no directory.
		String command= "findbugs.bat";
		if(osName.contains("Windows")) {
			command = path.getPublicRepositoryPath() + 
			File.separatorChar + "findbugs" + 
			File.separatorChar + "bin" + 
			File.separatorChar + "findbugs.bat";
		} else if (osName.contains("Linux")) {
			command = path.getPublicRepositoryPath() + 
			File.separatorChar + "findbugs" + 
			File.separatorChar + "bin" + 
			File.separatorChar + "findbugs";
		}
		return command;
	}
}
