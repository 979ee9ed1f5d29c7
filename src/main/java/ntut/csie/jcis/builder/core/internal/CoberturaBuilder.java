/*
 * Generates a Cobertura Ant build file for the current project and runs Ant on it in the project
 * folder. It then records Ant's error output as a failure, or its standard output as a success,
 * and wraps the derived HTML report in a frameset whose top row shows the project name and builder
 * environment. setPreferenceStore has to run before run(), because it fills the preference store,
 * builderEnvironment and testCaseDir. CompileBuildXml and createMergeReport read those values, and
 * initialProjectInfo fills srcDir and outputDir just before the build file is generated.
 */
package ntut.csie.jcis.builder.core.internal;

import agile.exception.RL;
import agile.exception.Robustness;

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
import ntut.csie.jcis.builder.core.internal.support.ant.CoberturaBuildXmlGenerator;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.CloseStreamUtil;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.project.core.IProjectDescription;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.internal.Classpath;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CoberturaBuilder extends AbstractBuilder {
	private static final long serialVersionUID = -6134496589613777044L;
	
	private Log log = LogFactory.getLog(getClass());
	private String BUILDER_NAME = "cobertura";
	private String buildXml  = "build.xml";
	/**
	 * Stays empty, so Ant is pointed at project path + separator + "build.xml", the file
	 * CompileBuildXml writes under the project location.
	 */
	private String buildXmlPath = "";
	private String build_log = "";
	
	/**
	 * Empty until setPreferenceStore reaches its last lines; there it becomes the project path,
	 * "/" and the configured test folder.
	 */
	private String testCaseDir = "";
	private String[] srcDir = new String[0];
	private String outputDir = "";
	
	//////////HTML Report///////////
	private String builderEnvironment;
	
	@Override
	@Robustness({
        @RL(level = 1, exception = BuilderException.class)})
	public void run() throws BuilderException {
		log.info("code coverage builder run!");
		try {
			CompileBuildXml() ;
			String ant = CommandUtil.getAntCommand();
			IExecutor theExecutor = new Executor() ;
			theExecutor.setWorkingFolder(getProjectPath());
			theExecutor.setExecutorName(ant) ;
			// Index 1 holds error output and index 0 standard output. Any error text, even
			// whitespace only, since it is tested before trimming, makes the run a failure.
			// Otherwise the trimmed output, or "Success!" when it is empty, is recorded.
			String[] output = invokeExecutor(theExecutor, getArgements());
			if(!output[1].isEmpty()){
				output[1] = output[1].trim();
				getReport().addFail(output[1]);
			} else {
				output[0] = output[0].trim();
				if(output[0].isEmpty()) getReport().addSuccess("Success!");
				else getReport().addSuccess(output[0]);
			}
			// Runs after either branch has added its entry; it catches its own I/O errors, so a
			// broken report page does not reach the catch below.
			createMergeReport();
		} catch(Exception e) {
			log.error(this, e);
			// Clearing first drops an entry already added above, leaving only the exception
			// message in the report.
			getReport().clear();
			getReport().addFail(e.getMessage());
		}
		
		log.info("Cobertura builder ending....");
	}
	
	private void createMergeReport(){
		String fileName = "builder-frame.htm";
		createEnvironmentPage(fileName);
		// Nothing is inserted between the project path and the derived folder, so that folder
		// value has to carry its own leading separator.
		String derivedPath = getProjectPath() + getPreferenceStore().getDerivedResourceFolder() + 
												File.separatorChar + getPreferenceStore().getDerivedResourceUrl();
		File derivedFile = new File(derivedPath);
		BufferedReader br = null;
		BufferedWriter bw = null;
		
		// The page is rewritten into this temporary file beside it and then copied back over the
		// original. The finally block deletes the temporary file whether or not the copy succeeded.
		String tempReportFilePath = derivedFile.getParent() + File.separatorChar + "tempReport.html" ;
		File tempReportFile = new File(tempReportFilePath);
		
		try {
			tempReportFile.createNewFile();
			br = new BufferedReader(new FileReader(derivedFile));
			bw = new BufferedWriter(new FileWriter(tempReportFile));
			
			appendFrame(fileName, br, bw);
			// bw has been flushed inside appendFrame, so the temporary file is complete before it
			// is copied back over the original.
			FileUtil.copyFile(tempReportFile, derivedFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CloseStreamUtil.close(bw);
			CloseStreamUtil.close(br);
			tempReportFile.delete();
		}
	}

	/**
	 * Copies every line of br to bw. Just before the first line containing "<frameset", it writes
	 * an outer frameset with rows 5% and 95% and a frame loading fileName, so the original
	 * frameset becomes the second row. Later framesets are copied unchanged.
	 */
	private void appendFrame(String fileName, BufferedReader br,
			BufferedWriter bw) throws IOException {
		String str = "";
		boolean addedFrame = false;
		while((str = br.readLine()) != null){
			if(str.contains("<frameset") && !addedFrame){
				bw.append("<frameset rows=\"5%,95%\">\n");
				bw.append("<frame src=\"" + fileName
						+ "\" name=\"builderEvironmentFrame\">" + "\n");
				addedFrame = true;
			} 
			bw.append(str + "\n");
		}
		bw.flush();
	}
	
	/**
	 * Writes a single h2 heading into the derived folder; FileWriter truncates, so an earlier page
	 * is replaced rather than appended to.
	 */
	private void createEnvironmentPage(String fileName) {
		String builderEnvFilePath =  getProjectPath() + 
					getPreferenceStore().getDerivedResourceFolder() + File.separatorChar +  fileName;
		File builderEnvFile = new File(builderEnvFilePath);
		BufferedWriter bw = null;
		try {
			builderEnvFile.createNewFile();
			bw = new BufferedWriter(new FileWriter(builderEnvFile));
			bw.append("<h2>" + getProjectName() + " - " + builderEnvironment + "</h2>");
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CloseStreamUtil.close(bw);
		}
	}
	
	/**
	 * Reads the source and output folders of the project.
	 */
	private void initialProjectInfo() {
		String projectName = getProjectName();
		String srcString = getSourcePath(getWorkspaceRoot(),projectName);
		// getSourcePath joins the folders with File.pathSeparator. An empty source path gives one
		// empty entry, not an empty array.
		srcDir = srcString.split(File.pathSeparator); 
		outputDir =  getOutputPath(getWorkspaceRoot(),projectName);
	}
	
	private void CompileBuildXml() {
		initialProjectInfo();
        IProject project = getProject() ;  //Project

        IProjectDescription desc = getProjectDescription() ;  
        
        desc.getInternalReferences();  
        
        IClasspath classpath = new Classpath(); 
        
        classpath.getSystemClasspath() ; 
        
        // Builds the project's own classpath, a path separator, and the referenced projects'
        // classpath. Backslashes become forward slashes for the Ant file, e.g. "C:\lib\a.jar"
        // becomes "C:/lib/a.jar".
        String projectClasspath = getClassPath(getWorkspaceRoot(),getProjectName());
        projectClasspath = projectClasspath + File.pathSeparatorChar + getReferProjectClassPath(); 
        projectClasspath =  projectClasspath.replace("\\", "/"); 
        
        // The generator takes "." as the base directory, so paths in the saved file resolve
        // against the folder Ant runs in, which run() sets to the project path. Each create call
        // below adds one section, and SaveBuildXmlFile writes them all out.
        CoberturaBuildXmlGenerator cbuildfilegenerator = new CoberturaBuildXmlGenerator (project.getName(), ".", 
        																					projectClasspath, srcDir, testCaseDir, 
        																					outputDir, getPreferenceStore().getReportFolder());
		
        //////// Properties ////////
        cbuildfilegenerator.createProperties();
        
        ////////sourceCodePath////////
        cbuildfilegenerator.createSourceCodePath();
        
        ////////testCodePath////////
        cbuildfilegenerator.createTestCodePath();
        
        ////////taskDef////////
        cbuildfilegenerator.createTaskDef();
        
        ////////initTarget////////
        cbuildfilegenerator.createInitTarget();
        
        ////////compileTarget////////
        cbuildfilegenerator.createCompileTarget();
        
        ////////instrumentTarget////////
        cbuildfilegenerator.createInstrumentTarget();
        
        ////////testTarget////////
        cbuildfilegenerator.createTestTarget();
        
        ////////coverageCheckTarget////////
        cbuildfilegenerator.createCoverageCheckTarget();
        
        ////////coverageReportTarget////////
        cbuildfilegenerator.createCoverageReportTarget();
        
        ////////alternativeReportTarget////////
        cbuildfilegenerator.createAlternativeReportTarget();
        
        ////////coverageTarget////////
        cbuildfilegenerator.createCoverageTarget();
        
		String build_xml = project.getLocation().toString() + "/"
				+ buildXml;
		cbuildfilegenerator.SaveBuildXmlFile(build_xml);
	} 
	
	/**
	 * Keys are compared as strings by the TreeMap, so "0" to "3" keep their order. A key "10"
	 * would sort before "2".
	 */
	private Map<String, String> getArgements() {
		Map<String,String> theArgsMap = new TreeMap<String,String>();
		String buildfile = getProjectPath() + File.separator + buildXmlPath + buildXml;
		log.info(buildfile) ;
		theArgsMap.put("0","-buildfile " + buildfile);
		// XmlLogger listens beside Ant's console logger, which prints failures to standard error
		// (with -logfile Ant sends them to the file).
		theArgsMap.put("1","-listener org.apache.tools.ant.XmlLogger");
		theArgsMap.put("2","-verbose");
		// Assigned here as a side effect, so build_log only names build_log.xml in the project
		// folder after the arguments have been built.
		build_log =  getProjectPath() + File.separator + "build_log.xml";
		theArgsMap.put("3","-DXmlLogger.file=" + build_log);
		
		return theArgsMap;
	}
	
	@Override
	public void setPreferenceStore() {
		
		// Loads report and derived-report locations via ProjectBuilderUtil, keyed by builder id,
		// builder class path, name and project. Any exception is printed and swallowed. If it
		// happens before setPreferenceStore(thePreferenceStore), the store is never installed and
		// testCaseDir stays empty.
		IPreferenceStore thePreferenceStore = new PreferenceStore();
		
		try {
			String id = m_builderID;
			String builderName = getName();
			String classPath = getBuilderClassPath();
			IProject project = getProject();
			String reportFolder = ProjectBuilderUtil.getReportFolder(id, classPath, builderName, project);
			String reportURL = ProjectBuilderUtil.getReportURL(id, classPath, builderName, project);
			String DerivedResourceFolder = ProjectBuilderUtil.getDerivedReportFolder(id, classPath, builderName, project);
			String DerivedResourceUrl = ProjectBuilderUtil.getDerivedReportURL(id, classPath, builderName, project);
			thePreferenceStore.setReportFolder(reportFolder);
			thePreferenceStore.setReportUrl(reportURL);
			thePreferenceStore.setDerivedResourceFolder(DerivedResourceFolder);
			thePreferenceStore.setDerivedResourceUrl(DerivedResourceUrl);
			
			builderEnvironment = ProjectBuilderUtil.getProjectBuilderEnvironment(project, classPath, id).getPlatformString(); 
			
			setPreferenceStore(thePreferenceStore);
			
			// With the name "cobertura" the key is "cobertura.testCaseDir".
			String TESTCASEDIR_KEY = builderName + "." + "testCaseDir";
			
			testCaseDir =  ProjectBuilderUtil.getPreferenceByKey(id,classPath,project,TESTCASEDIR_KEY);
			testCaseDir = getProjectPath() + "/" + testCaseDir; 
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	public String getName() {
		return BUILDER_NAME;
	}

}
