/*
 * Produces statistics for a Subversion-managed project with statsvn.jar. setPreferenceStore fills
 * the report folders and the include, exclude, title, tags and rootpath settings, and run depends
 * on them. rootpath chooses between the two saveLog overloads, and the other settings become jar
 * arguments. After SvnGenLog runs, java is launched with the ordered arguments, and
 * generateDefaultReport checks for the jar's index.html, prefixes it with a heading and renames it
 * to the derived report URL. Any Exception in run is caught and recorded as a report failure
 * rather than rethrown.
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

import ntut.csie.jcis.builder.core.internal.support.CommandUtil;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.CloseStreamUtil;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.project.core.ICVS;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.internal.Classpath;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;
import ntut.csie.jcis.scm.core.ISCMCommand;
import ntut.csie.jcis.scm.core.ISCMProperty;
import ntut.csie.jcis.scm.core.internal.SCMProperty;
import ntut.csie.jcis.scm.core.internal.SvnGenLog;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatSvnBuilder extends AbstractBuilder
{
	private Log log = LogFactory.getLog(getClass()); 
	private static final long serialVersionUID = -8429982127273194790L;
	private static final String SVN_LOG_FILE = "svnlog.txt";
	private static final String STATSVN_JAR = "statsvn.jar";
	private String BUILDER_NAME = "statsvn";
	/**
	 * A single space until setPreferenceStore loads the preference, so the -include and -exclude
	 * arguments always carry some value.
	 */
	private String include = " ";
	private String exclude = " ";
	private String title = "";
	private String tags = "";
	/**
	 * Empty selects saveLog without a path; any other value is passed to
	 * SvnGenLog.execute(String).
	 */
	private String rootpath  = "";
	/**
	 * Platform string set in setPreferenceStore and shown in the heading that generateMergeReport
	 * adds.
	 */
	private String builderEnvironment = "";
	
	public StatSvnBuilder(){
		
	}

	public void run() throws BuilderException
	{
		log.info("StatSVN builder running....");
		try
		{
			
			String theSvnFile = getProject().getFullPath().toString() + File.separator + SVN_LOG_FILE;

			boolean isLog = false;
			if(rootpath.length()==0){
				isLog = saveLog(theSvnFile);
			}else{
				isLog=saveLog(theSvnFile,this.rootpath);
			}			
			String err = "";
			
			if(isLog == false){
				err = "Get SvnLog Error!";
				getReport().addFail(err);
				// This exception is caught by the catch below, which adds its message to the
				// report as well, so run itself never throws it.
				throw new BuilderException("Get SvnLog Error!" );
			}

			IExecutor theExecutor = new Executor();
			theExecutor.setExecutorName( "java" );
			String[] output = invokeExecutor( theExecutor, getArgements( theSvnFile ) );
			generateDefaultReport(output);
			
		} catch (Exception e) {
			getReport().addFail(e.getMessage());
		}
	}

	
	/**
	 * Decides the result from the file the jar writes, not from the exit output. If index.html is
	 * missing, output[1] becomes the failure text, or "Failure!!" when it is empty; whitespace
	 * still counts as text here because isEmpty does not trim.
	 */
	private void generateDefaultReport(String[] output) {
		String defaultReportName = "index.html";//Statsvn Jar file default report
		String reportFolder = getPreferenceStore().getDerivedResourceFolder();
		String reportURL = getPreferenceStore().getDerivedResourceUrl();
		File defaultReportFile = new File(getProjectPath()+reportFolder+"/"+defaultReportName);
		if(!defaultReportFile.exists()){
			if(!output[1].isEmpty()){
				getReport().addFail(new String(output[1]));
			}else{
				getReport().addFail("Failure!!");
			}
		}
		else{
			generateMergeReport(defaultReportFile);
			// Renames within the same folder, giving the report the name held as the derived
			// resource URL.
			defaultReportFile.renameTo(new File(getProjectPath()+reportFolder+"/"+reportURL));
			getReport().addSuccess("Success!");
		}
	}
	/**
	 * Rewrites the report in place: a heading with the project name and builderEnvironment goes
	 * into tempReport.htm, followed by every line of the original, and the temp file is then
	 * copied back over the original. readLine drops line terminators, so the merged HTML ends up
	 * on a single line. I/O errors are printed, not rethrown.
	 */
	private void generateMergeReport(File defaultReportFile) {
		BufferedReader br = null;
		BufferedWriter bw = null;
		String tempReportFilePath = defaultReportFile.getParent()+File.separatorChar+"tempReport.htm";
		File tempReportFile = new File(tempReportFilePath);
		try
		{
			tempReportFile.createNewFile();
			br = new BufferedReader(new FileReader(defaultReportFile));
			bw = new BufferedWriter(new FileWriter(tempReportFile));
			bw.append("<h1>" + getProjectName() + " - " + builderEnvironment + "</h1><br/>");
			String line = "";
			while((line = br.readLine())!=null){
				bw.append(line);
			}
			// Flushing before the copy puts all buffered text on disk before FileUtil.copyFile
			// reads the temp file.
			bw.flush();
			FileUtil.copyFile(tempReportFile, defaultReportFile);
			tempReportFile.deleteOnExit();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			CloseStreamUtil.close(bw);
			CloseStreamUtil.close(br);
		}
		
		
	}

	private Map<String, String> getArgements( String aSvnFile )
	{
		// TreeMap orders keys as strings, so the single-digit keys "0" to "7" keep argument order;
		// a key "10" would sort between "1" and "2".
		Map<String, String> theArgsMap = new TreeMap<String, String>();
		IClasspath path = new Classpath();
		String jarFile = path.getPublicRepositoryPath() + File.separator + STATSVN_JAR;
		theArgsMap.put("0",CommandUtil.getArgumentPathSring("jar",jarFile));
		theArgsMap.put("1" , " " +CommandUtil.getArgumentPathSring(aSvnFile));
		theArgsMap.put("2", " " + CommandUtil.getArgumentPathSring(getProjectPath()));
		// Concatenated with no separator: a full path /ws/proj with derived folder /statsvn gives
		// /ws/proj/statsvn.
		String deriveReportPath = getProject().getFullPath()+ getPreferenceStore().getDerivedResourceFolder();
		theArgsMap.put("3", CommandUtil.getArgumentPathSring("output-dir", deriveReportPath));
		theArgsMap.put("4", "-include " + include);
		theArgsMap.put("5", "-exclude " + exclude);
		// An empty title falls back to the project's display name. Tags are added only when set,
		// so key "7" may be absent.
		if(title.isEmpty()){
			theArgsMap.put("6", "-title " + getProject().getProjectDesc().getDisplayName());
		}else{
			theArgsMap.put("6", "-title " + title);
		}
		if(!tags.isEmpty()){
			theArgsMap.put("7", "-tags " + tags);
		}
		return theArgsMap;
	}
	protected ISCMProperty initSCMProperty(String userID,String passWd,String moduleName,String projectName){
		ISCMProperty theProperty = new SCMProperty();
		theProperty.setLoginId( userID );
		theProperty.setLoginPawd( passWd );
		theProperty.setModuleName( moduleName );
		theProperty.setAccessName( projectName );
		return theProperty;
	}
	/**
	 * Both saveLog overloads build their command here, and the two-argument one casts the result
	 * to SvnGenLog, so an override must keep returning that type.
	 */
	protected ISCMCommand initSVNGenLog(ISCMProperty theProperty,String workSpaceRoot){
		ISCMCommand theSvn = new SvnGenLog();
		theSvn.setProperty( theProperty );
		theSvn.setLocalRootDirectory( workSpaceRoot );
		return theSvn;
	}
	/**
	 * Any Exception from execute is printed and turned into false, which run reports as "Get
	 * SvnLog Error!".
	 */
	private boolean saveLog( String aSvnFile )
	{
		ICVS cvs = getProjectDescription().getCVS();
		ISCMProperty theProperty = initSCMProperty(cvs.getUserID(),cvs.getPassword(),cvs.getModuleName(),getProjectName());
		

		ISCMCommand theSvn = initSVNGenLog(theProperty,getWorkspaceRoot().getFullPath().toString());

		try
		{
			theSvn.execute();
			
		} catch ( Exception se ) {
			System.out.println(se.getMessage());
			return false;
		}

		return true;
	}
	private boolean saveLog( String aSvnFile, String path )
	{
		ICVS cvs = getProjectDescription().getCVS();
		ISCMProperty theProperty = initSCMProperty(cvs.getUserID(),cvs.getPassword(),cvs.getModuleName(),getProjectName());
	
		// The cast sits outside the try, so a ClassCastException here reaches run's catch instead
		// of making this method return false.
		SvnGenLog theSvn = (SvnGenLog) initSVNGenLog(theProperty,getWorkspaceRoot().getFullPath().toString());
	
		try
		{
			theSvn.execute(path);
			
		} catch ( Exception se ) {
			System.out.println(se.getMessage());
			return false;
		}
	
		return true;
	}
	
	/**
	 * The store is installed before the five preference fields are read. A failing key lookup
	 * therefore leaves the store set but keeps defaults for that key and every later one.
	 */
	@Override
	public void setPreferenceStore() {
		IPreferenceStore thePreferenceStore = new PreferenceStore();
		try
		{
			String id = 
				m_builderID;
			String builderName = getName();
			String classPath = getBuilderClassPath();
			IProject project = 
				getProject();
			System.out.println(
				"id="+id+", "+
				"name="+builderName+", "+
				"classPath="+classPath+", "+				
				"project="+project.getName()
			);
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
			// Read before the store is installed, so if this throws, neither the store nor any
			// preference field is updated.
			this.builderEnvironment = ProjectBuilderUtil.getProjectBuilderEnvironment(project,classPath,id).getPlatformString();
			setPreferenceStore(thePreferenceStore);
			String INCLUDE_KEY=builderName + "." + "include";
			include =  ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, INCLUDE_KEY);
			String EXCLUDE_KEY=builderName + "." + "exclude";
			exclude =  ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, EXCLUDE_KEY);
			String TITLE_KEY=builderName + "." + "title";
			title = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, TITLE_KEY);
			String TAGS_KEY=builderName + "." + "tags";
			tags = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, TAGS_KEY);
			String ROOTPATH_KEY = builderName + "." + "rootpath";
			rootpath = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, ROOTPATH_KEY);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String getName() {
		return BUILDER_NAME;
	}
}
