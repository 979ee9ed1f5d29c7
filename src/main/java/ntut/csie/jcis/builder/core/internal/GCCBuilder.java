/*
 * Compiles a C/C++ project with GCC and produces a report from the tool output. run first has the
 * SCM layer generate a log. If the configured makefile folder holds a file named makefile, run
 * uses make. Otherwise it visits the project's sources, compiles each one to an object under the
 * output folder, and links those objects, plus the objects of referenced projects, with g++. Every
 * command and its error text are appended to ResultMessage, which createReport writes to
 * buildresult.txt before the XML report is built. The options and the preference store both come
 * from setPreferenceStore, so it has to run before run.
 */
package ntut.csie.jcis.builder.core.internal;

import agile.exception.RL;
import agile.exception.Robustness;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ntut.commons.util.FileUtility;
import ntut.csie.jcis.builder.core.internal.support.report.XMLGCCReport;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.exception.ExecutorException;
import ntut.csie.jcis.core.util.DateUtil;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.project.core.IProjectDescription;
import ntut.csie.jcis.project.core.IProjectReference;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IContainer;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.IResource;
import ntut.csie.jcis.resource.core.Utility;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;
import ntut.csie.jcis.resource.visitor.CCPPVisitor;
import ntut.csie.jcis.scm.core.ISCMCommand;
import ntut.csie.jcis.scm.core.ISCMProperty;
import ntut.csie.jcis.scm.core.SCMErrorException;
import ntut.csie.jcis.scm.core.internal.SCMProperty;
import ntut.csie.jcis.scm.core.internal.SvnGenLog;

import org.apache.commons.io.FilenameUtils;

public class GCCBuilder extends AbstractBuilder {
	
	private String BUILDER_NAME = "GCCcompile";
	
	/**
	 * Grows during a run: each executed command is added after "OUTPUT>\t", followed by its error
	 * text, and createReport prints the whole string as buildresult.txt.
	 */
	private String ResultMessage="";
	/**
	 * Option strings read from preferences: CompilerPara sits between the compiler name and -o,
	 * and LinkerPara comes after all object files in the link command.
	 */
	private String CompilerPara="";
	private String LinkerPara="";
	/**
	 * Name of the linked executable; when it is empty, GCCLinker uses the project name and stores
	 * that here.
	 */
	private String ExecuteFileName="";
	/**
	 * Passed to CCPPVisitor only when it is non-empty.
	 */
	private String Filters="";
	/**
	 * Becomes false only when the withLinker preference is exactly "false"; otherwise
	 * compile_by_automake links after compiling.
	 */
	private boolean Linker=true;
	
	
	/**
	 * Set around the build in run; their difference in milliseconds is formatted into the report's
	 * execution time.
	 */
	Date runStart, runStop;
	long runDiff;
	private String projectPath = "";//project path
	/**
	 * Appended to the project path, both to find the makefile and as make's working folder.
	 */
	private String makefilePath=""; //makefile Folder path
	IProject m_project;
	
	/**
	 * Object paths relative to the output folder, collected by compile_by_automake and handed to
	 * GCCLinker.
	 */
	List<String> AllBytes = new ArrayList<String>();
	
	
	/**
	 * Any exception from a step is recorded as a report failure instead of being thrown, so a
	 * failure before createReport leaves no buildresult.txt.
	 */
	@Robustness(@RL(level=1,exception=BuilderException.class))
	public void run() throws BuilderException {	
		System.out.println("GCC builder running....");
		try {
			saveLog("");
			runStart = new Date();
			// Picks the build mode: a makefile in <project path><makefilePath> selects make;
			// without one, the sources are compiled one by one.
			File makefile=new File(getProjectPath()+this.makefilePath+"/makefile");
			if(makefile.exists()){
				compile_by_makefile();
			}else{
				compile_by_automake();
			}
			runStop = new Date();
			runDiff = runStop.getTime() - runStart.getTime();
			createReport();
		} catch (Exception e) {
			getReport().addFail(e.getMessage());
		}
	}
	
	/**
	 * Fills an SvnGenLog command with the login, password and module from the project's CVS
	 * settings and the project name, and runs it in the workspace root; on SCMErrorException it
	 * prints the message and returns false.
	 */
	private boolean saveLog(String aSvnFile) {
		ISCMProperty theProperty = new SCMProperty();
		theProperty.setLoginId(
				getProjectDescription().getCVS().getUserID());
		theProperty.setLoginPawd(
				getProjectDescription().getCVS().getPassword());
		theProperty.setModuleName(
				getProjectDescription().getCVS().getModuleName());
		theProperty.setAccessName(getProject().getName());
		
		ISCMCommand theSvn = new SvnGenLog();
		
		theSvn.setProperty(theProperty);
		theSvn.setLocalRootDirectory(getWorkspaceRoot().getFullPath().toString());
		
		try {
			theSvn.execute();
		} catch (SCMErrorException se) {
			System.out.println(se.getMessage());
			return false;
		}
		return true;
	}
	/**
	 * Runs make in the makefile folder with the map from getArgements and appends element 1 of the
	 * result, the slot JarBuilder treats as error text, to ResultMessage; a NullPointerException
	 * is reported as "Fail".
	 */
	private void compile_by_makefile(){
		IExecutor theExecutor = new Executor();
		theExecutor.setExecutorName("make");
		theExecutor.setWorkingFolder(getProjectPath()+this.makefilePath);
		try{
			//store log to builder result page
			ResultMessage+="OUTPUT>\tmake\n";
			ResultMessage+=invokeExecutor(theExecutor,getArgements())[1];
		}catch(NullPointerException e){
			getReport().addFail( "Fail" );
		}
	}
	//internal compile
	private void compile_by_automake(){
		// Removes any three-letter extension such as "cpp" from a name like src/a.cpp, leaving
		// "src/a." so that "o" can be appended.
		int extensionLength= 3;
		CCPPVisitor visitor = new CCPPVisitor();
		if(Filters.length() != 0){
			visitor.setFilters(Filters, getProjectName());
		}
		// m_project is set here and read again by GCCLinker for its working folder.
		m_project = getWorkspaceRoot().getProject(getProjectName());
		m_project.accept(visitor);
		IResource[] files =visitor.getFilters();
		//create output Folder
		String OutputPath=m_project.getProjectDesc().getOutput().getPathString();
		// deep counts the output path's segments so that deepPath climbs back to the project root;
		// for "/bin/obj", split gives ["", "bin", "obj"], the leading slash subtracts one, deep is
		// 2 and deepPath is "../../". The path must be non-empty, since charAt(0) is read.
		int deep=0;
		if(OutputPath.charAt(0)=='/')deep--;
		if(OutputPath.charAt(OutputPath.length()-1)=='/')deep--;
		deep+=OutputPath.split("/").length;
		String deepPath="";
		for(int i=0;i<deep;i++) deepPath+="../";
		
		File OutputFolder = new File(getProjectPath().toString()+OutputPath);
		if(!OutputFolder.exists()){
			OutputFolder.mkdirs();
		}
		//length of the project name prefix to strip from source paths
		int  replace_length=getProjectName().length()+1;
		projectPath=getProject().getFullPath().getPathString();
		//build source code
		IExecutor executor = new Executor();
		// Every compile runs inside the output folder, so -o paths land under it and source paths
		// need the deepPath prefix.
		executor.setWorkingFolder(m_project.getFullPath().toString()+OutputPath);
		try{
			
			for(int i=0;i<files.length;i++){
				//create output byte code folder				
				String filePathString=files[i].getPath().getPathString();
				// Drops one leading slash so that cutting replace_length characters removes
				// exactly "<project>/"; for example, "/Proj/src/a.cpp" becomes "Proj/src/a.cpp"
				// and rawPath becomes "src/a.cpp".
				if(filePathString.charAt(0) == '\\' || filePathString.charAt(0) == '/')
					filePathString=filePathString.substring(1);
				String rawPath = filePathString.substring(replace_length);
				IContainer parent=files[i].getParent();
				String parentPath=parent.getPath().getPathString();
				if(parentPath.charAt(0)=='\\'|| parentPath.charAt(0)=='/') 
					parentPath=parentPath.substring(1);
				// Keeps the slash after the project name: "Proj/src" gives "/src", so the object
				// folder is <project>/bin/obj/src, which is created before the compiler writes
				// into it.
				String parentRawPath=parentPath.substring(getProjectName().length());
				String bytePath=projectPath+OutputPath+parentRawPath;
				System.out.println("bytePath="+bytePath);
				File byteFolder= new File(bytePath);
				if(!byteFolder.exists())byteFolder.mkdirs();
				// Reaches the source from the output folder, for example "../../src/a.cpp".
				String CppPath=deepPath+rawPath;
				
				String compiler="";
				String OPath="";
				String withoutExtension="";
				String MFPath="";
				String MTPath="";
				// A .c file loses only its final "c" and goes to gcc; any other file loses three
				// characters and goes to g++, so both src/a.c and src/a.cpp give src/a.o.
				if(files[i].getFileExtension().equals(".c")){
					withoutExtension= rawPath.substring(0,rawPath.length()-1);
					compiler="gcc";
				}else{
					withoutExtension=rawPath.substring(0,rawPath.length()-extensionLength);
					compiler="g++";
				}
				OPath="-o "+withoutExtension+"o";
				MFPath="-MF"+"\""+withoutExtension+"d"+"\"";
				MTPath="-MT"+"\""+withoutExtension+"d"+"\"";
				
				AllBytes.add(withoutExtension+"o");
				// With CompilerPara "-Wall" this gives "g++ -Wall -o src/a.o ../../src/a.cpp".
				String command=compiler+" "+CompilerPara +" "+ OPath+" "+CppPath;
				executor.setExecutorName(command);
				
				//store log to builder result page
				ResultMessage+="OUTPUT>\t"+command+"\n";
				executor.run();
				// Only the error stream is logged, and that is where gcc writes its warnings and
				// errors.
				ResultMessage+=executor.getErrorString();
				
			}
			
		}catch(ExecutorException e){
			// An ExecutorException ends the loop, so later files are not compiled, but linking
			// below still runs when Linker is set.
			e.printStackTrace();
			getReport().addFail(e.getMessage());
		}
		if(Linker){
			GCCLinker(AllBytes,OutputPath);
		}
	}
	/**
	 * Links inside the output folder: first the collected objects, then every .o file under each
	 * referenced project's output folder, made relative to this folder, then LinkerPara, as in
	 * "g++ -o Proj src/a.o <relative path>/x.o -lm".
	 */
	private void GCCLinker(List<String> ByteList,String OutputPath){
		String workingFolder=m_project.getFullPath().toString()+OutputPath;
		StringBuffer ByteFiles = new StringBuffer();
		for(String byteName : ByteList){
			ByteFiles.append(byteName+" ");
		}
		IProjectReference[] referenceProjects
			= getProject().getProjectDesc().getProjectReferences();
		for(IProjectReference referenceProject : referenceProjects){
			IProject ref=getWorkspaceRoot().getProject(referenceProject.getProjectName());
			IProjectDescription refDes=ref.getProjectDesc();
			String outputPath=ref.getFullPath().append(refDes.getOutput().getPathString()).getPathString();
			for(String result : findAllByteFile(outputPath)){
				String relativePath=Utility.createRelativePath(result, workingFolder);
				ByteFiles.append(relativePath+" ");
			}
		}
		if(ExecuteFileName.length()==0)ExecuteFileName=getProjectName();
		String command="g++ -o "+ExecuteFileName+" "+ByteFiles.toString()+" "+LinkerPara;
		//store log to builder result page
		ResultMessage+="OUTPUT>\t"+command+"\n";
		try{
			IExecutor executor = new Executor();
			executor.setWorkingFolder(workingFolder);
			executor.setExecutorName(command);
			executor.run();
			ResultMessage+=executor.getErrorString();
		}catch (ExecutorException e) {
			e.printStackTrace();
			getReport().addFail(e.getMessage());
		}
	}
	/**
	 * Returns every file with extension o under outputPath, found depth-first; the zero-length
	 * array only gives toArray the element type, and toArray then allocates an array of the right
	 * size.
	 */
	public String[] findAllByteFile(String outputPath){
		List<String> fileList=new ArrayList<String>();	
		String[] result=new String[fileList.size()];
		recursionFind(outputPath,fileList);
		return fileList.toArray(result);
	}
	private void recursionFind(String path, List<String> fileList){
		File file= new File(path);
		// A path that does not exist adds nothing, so a referenced project with no built objects
		// contributes no files.
		if(file.exists()) 
			if(file.isDirectory()){
				for(String name : file.list()){
					recursionFind(file.getPath()+"/"+name,fileList);
				}
			}else{
				if(FilenameUtils.getExtension(path).equals("o"))
					fileList.add(path);
			}
		
	}
	
	/**
	 * Creates the derived resource folder and writes ResultMessage to buildresult.txt.
	 * XMLGCCReport then turns that file, with the XSL from getXslFilePath, into the page at the
	 * derived URL and into xmlresult.txt. An unsuccessful report or any exception is recorded as a
	 * failure.
	 */
	private void createReport(){
		FileUtil.createFolder(getProjectPath()+getPreferenceStore().getDerivedResourceFolder());
		File result = new File(getProjectPath()+getPreferenceStore().getDerivedResourceFolder()+"//"+"buildresult.txt");
		try{
			PrintStream resultwriter = new PrintStream(result);
			resultwriter.print(ResultMessage);
			resultwriter.close();
			XMLGCCReport report = new XMLGCCReport();
			report.setExecuteTime(runStart, runStop, DateUtil.formatTime(runDiff));
			String raw_file=getProjectPath()+getPreferenceStore().getDerivedResourceFolder()+"//"+"buildresult.txt";
			String xsl_file=getXslFilePath();
			String report_file=getProjectPath()+getPreferenceStore().getDerivedResourceFolder()+"//"+getPreferenceStore().getDerivedResourceUrl();
			String xml_report_file=getProjectPath()+getPreferenceStore().getDerivedResourceFolder()+"//"+"xmlresult.txt";
			report.CreateGCCReport(raw_file,xsl_file , report_file, xml_report_file);
			if( !report.getSuccess() ){				
				getReport().addFail( "Fail" );
			}
		}catch(Exception e){
			System.out.println(e.getMessage());
			getReport().addFail(e.getMessage());
		}
	}

	/**
	 * Returns an empty map, which compile_by_makefile hands to invokeExecutor as make's arguments.
	 */
	private Map getArgements() {
		Map theArgsMap = new HashMap();
		return theArgsMap;
	}

	/**
	 * Builds the store from the report and derived-report settings, then reads each option under
	 * the key <builder name>.<option>, for example "GCCcompile.Compiler".
	 */
	public void setPreferenceStore() {
		IPreferenceStore thePreferenceStore = new PreferenceStore();			
		String id = m_builderID, builderName = getName(), classPath = getBuilderClassPath();
		IProject project = getProject();
		String reportFolder = ProjectBuilderUtil.getReportFolder(id, classPath, builderName, project);
		String reportURL = ProjectBuilderUtil.getReportURL(id, classPath, builderName, project);
		String DerivedResourceFolder=ProjectBuilderUtil.getDerivedReportFolder(id, classPath, builderName, project);
		String DerivedResourceUrl=ProjectBuilderUtil.getDerivedReportURL(id, classPath, builderName, project);
		thePreferenceStore.setReportFolder(reportFolder);
		thePreferenceStore.setReportUrl(reportURL);
		thePreferenceStore.setDerivedResourceFolder(DerivedResourceFolder);
		thePreferenceStore.setDerivedResourceUrl(DerivedResourceUrl);
		
		setPreferenceStore(thePreferenceStore);
		//read builder Preference argument
		makefilePath=ProjectBuilderUtil.getPreferenceByKey(
				id, classPath, project, builderName+"."+"makefilePath");
		CompilerPara=ProjectBuilderUtil.getPreferenceByKey(
				id, classPath, project, builderName+"."+"Compiler");
		LinkerPara=ProjectBuilderUtil.getPreferenceByKey(
				id, classPath, project, builderName+"."+"Linker");
		ExecuteFileName=ProjectBuilderUtil.getPreferenceByKey(
				id, classPath, project, builderName+"."+"executeFileName");
		String linkerTemp=ProjectBuilderUtil.getPreferenceByKey(
				id, classPath, project, builderName+"."+"withLinker");
		if(linkerTemp != null && linkerTemp.equals("false")) Linker=false;
		Filters=ProjectBuilderUtil.getPreferenceByKey(
				id, classPath, project, builderName+"."+"filters");
	}

	/**
	 * Joins the ntut.csie.jcis.builderReport.xslPath system property, a separator and
	 * "GCCcompileBuilderReport.xsl", then collapses doubled slashes.
	 */
	private String getXslFilePath() {
		StringBuffer sb = new StringBuffer();
		sb.append(System.getProperty("ntut.csie.jcis.builderReport.xslPath"));
		sb.append(File.separatorChar);
		sb.append(getName());
		sb.append("BuilderReport.xsl");
		return FileUtility.trimDuplicateSlash(sb.toString());
	}

	public String getName() {
		return BUILDER_NAME;
	}
}
