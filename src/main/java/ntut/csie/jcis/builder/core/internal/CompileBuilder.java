/*
 * Serves as the base for compile builders. run() resolves the project's paths and classpath,
 * handles the referenced projects' classpath, makes sure the output folder exists and then calls
 * the subclass's doCompile. The protected m_ fields carry the values computed by initProjectPath
 * and jarClassPath to doCompile, so those two must run first, as run() does. setPreferenceStore
 * installs the report folder and URL plus an INewshawk object built through Reflection.
 */
package ntut.csie.jcis.builder.core.internal;

import agile.exception.RL;
import agile.exception.Robustness;

import java.io.File;

import ntut.csie.jcis.builder.core.internal.support.JarClassPath;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.builder.exception.ReadCompileResultException;
import ntut.csie.jcis.core.util.Reflection;
import ntut.csie.jcis.core.util.SystemOut;
import ntut.csie.jcis.project.core.IProjectDescription;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IFolder;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.ResourceException;
import ntut.csie.jcis.resource.core.internal.Classpath;
import ntut.csie.jcis.resource.core.internal.Path;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;
import ntut.testingspace.predicate.INewshawk;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class CompileBuilder extends AbstractBuilder {
	private static final long serialVersionUID = -4491750182344460813L;

	protected String m_targetPath = "";
	protected String m_projectPath= "";
	protected String m_projectSrcPath = "";
	protected String m_projectClasspath = "";
	
	protected IClasspath m_classpath = null;
	/**
	 * Empty unless a subclass fills it; it sits between the project classpath and the referenced
	 * outputs in m_projectClasspath.
	 */
	protected String m_systemClassPath = "";
	
	/**
	 * Holds a jar path on Windows, the joined referenced classpath on Linux, and "" when no
	 * projects are referenced.
	 */
	protected String m_relatedProjectClassPath = "";
	
	protected String BUILDER_NAME = "compile";
	
	private Log log = LogFactory.getLog(CompileBuilder.class);
	
	public CompileBuilder() {
		m_classpath = new Classpath();
	}

	/**
	 * The classpath is joined as project classpath, system classpath and referenced projects'
	 * output paths, then passed through Path.
	 */
	protected void initProjectPath(String aProjectName) {
		m_projectPath = getWorkspaceRoot().getFullPath().toString() 
							+ File.separator + aProjectName;
		
		m_classpath.setWorkspaceRoot(getWorkspaceRoot());
		m_classpath.setProjectName(aProjectName);
		
		m_targetPath = getOutputPath(getWorkspaceRoot(),aProjectName);
		m_projectSrcPath = getSourcePath(getWorkspaceRoot(),aProjectName);

		m_projectClasspath = getClassPath(
				getWorkspaceRoot(),aProjectName)
				+ File.pathSeparatorChar
				+ m_systemClassPath
				+ File.pathSeparatorChar
				+ getReferencedProjectsOutputPath();
		m_projectClasspath = new Path(m_projectClasspath).getPathString();
	}
	
	/**
	 * With no referenced projects the field is reset to "" and nothing else runs. On an OS name
	 * containing neither "Windows" nor "Linux", the field keeps whatever value it already had.
	 */
	private void jarClassPath(){
		String[] projects = getReferencedProjects();
		System.out.println("Reference projects: " + projects.length);
		if (projects.length == 0){
			m_relatedProjectClassPath = "";
			return ;
		}	
		String osName = System.getProperty("os.name");		

		if (osName.contains("Windows")){					// Windows
			m_relatedProjectClassPath = getReferProjectClassRelatedPath() ;
			
			JarClassPath jarClassPath = new JarClassPath();
			String jar_path = getProjectPath() + "/" + RELATED_PROJECTJAR_FILE;
			String manifest_path = getProjectPath() + "/" + "compile_manifest.mf";
			jarClassPath.setJar_path(jar_path);
			jarClassPath.setManifest_path(manifest_path);
			// The referenced classpath goes into a jar's manifest, and from here on the jar's own
			// path stands in for that whole classpath.
			jarClassPath.addClassStringPath(m_relatedProjectClassPath);
			jarClassPath.doJar();
			m_relatedProjectClassPath = jarClassPath.getJar_path();
		} else if (osName.contains("Linux")){				// Linux
			m_relatedProjectClassPath = getReferProjectClassPath() ;
		}
		
		// A result of only whitespace is turned into "" so callers can test for emptiness
		// directly.
		if(m_relatedProjectClassPath.trim().isEmpty())
			m_relatedProjectClassPath = "";
		
	}
	
	/**
	 * Finds the first source folder whose project path plus folder occurs in aPath and strips
	 * everything up to it. It then drops the leading separator and the separator before
	 * aClassName, and turns separators into dots. E.g. "/ws/p/src/a/b/Foo.java" with "/ws/p" +
	 * "/src" and "Foo.java" leaves "/a/b/Foo.java", and substring(1, 4) gives "a/b", which becomes
	 * "a.b". With no matching folder or any exception the result is "".
	 */
	protected String formatPackageName(String aPath, String aClassName,String aProjectName) {
		String returnSub = "";
		try{
			int i = -1;  
			int idx = -1; 
			for (i = 0; i < getSourcePathList(aProjectName).length; i++) {
				idx = aPath.indexOf(getProjectPath(aProjectName) + getSourcePathList(aProjectName)[i].toString());
				if (idx != -1)
					break;
			}
			String theSub = ""; 
			if (idx != -1) {
				theSub = aPath.substring(idx + getProjectPath(aProjectName).length()
								+ getSourcePathList(aProjectName)[i].toString().length());
				if (!(theSub.lastIndexOf(aClassName) == 0))
					theSub = theSub.substring(1, theSub.lastIndexOf(aClassName) - 1);
				else
					theSub = "";
			}
			
			returnSub = theSub.replace(File.separatorChar, '.').replace('/', '.');
			
		}catch(Exception e){
			SystemOut.println("cannot find package name!");
		}
		
		return returnSub;
	}
	
	@Override
	public void setPreferenceStore(){
		
		IPreferenceStore thePreferenceStore = new PreferenceStore();
		String id = m_builderID;
		String builderName = getName();
		String classPath = getBuilderClassPath();
		IProject project = getProject();
		String reportFolder = ProjectBuilderUtil.getReportFolder(id, classPath, builderName, project);
		String reportURL = ProjectBuilderUtil.getReportURL(id, classPath, builderName, project);
		String newshawk =  ProjectBuilderUtil.getNewShawkURL(id,classPath,builderName,project) ;
		
		log.info("reportFolder: " + reportFolder + ",\n" +
				"reportURL: " + reportURL + ",\n" +
				"newshawk: [" + newshawk + "]");
		
		thePreferenceStore.setReportFolder(reportFolder);
		thePreferenceStore.setReportUrl(reportURL);
	    // The value from getNewShawkURL goes to Reflection.invoke and the result is cast to
	    // INewshawk. A result of another type throws ClassCastException, which this method does
	    // not catch.
	    thePreferenceStore.setNewshawk(((INewshawk) Reflection.invoke(newshawk))) ;
		
		setPreferenceStore(thePreferenceStore);
	}
	
	@Override
	public String getName(){
		return BUILDER_NAME;
	}
	
	@Override
	@Robustness({
        @RL(level = 1, exception = BuilderException.class)})
	public void run() throws BuilderException {
		log.info("================================\n" +
				"Compile "+getProjectName()+"...("+getName()+")");
		// The order matters: paths and classpath first, then the referenced classpath, then the
		// output folder, so that doCompile finds everything set and a place to write.
		try {
			initProjectPath(getProjectName());	
			jarClassPath() ;
			checkOutputPath();
			doCompile();
		} catch (Exception e) {
			log.error(this, e);
			getReport().clear();
			getReport().addFail(e.getMessage());
		}
	}
	
	
	@Robustness({
        @RL(level = 1, exception = ResourceException.class)})
	private void checkOutputPath() {
		IProjectDescription desc =  m_project.getProjectDesc() ; 
		IFolder outputFolder = m_project.getFolder(desc.getOutput().getPathString()) ; 
		
		if (!outputFolder.exists()) {
			outputFolder.create();
		}
	}
	
	/**
	 * Subclasses compile using the m_ fields above and report problems through
	 * ReadCompileResultException.
	 */
	@Robustness({
        @RL(level = 1, exception = ReadCompileResultException.class)})
	protected abstract void doCompile() throws ReadCompileResultException;
	
	protected abstract boolean isValidPath(String path);

}
