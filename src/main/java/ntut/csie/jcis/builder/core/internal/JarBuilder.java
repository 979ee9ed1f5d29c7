/*
 * Packs the project's output folder into a jar in the builder's derived resource folder by running
 * the jar tool. run creates that folder and runs jar in the output folder with the arguments from
 * getArgements. It records the standard output as a success and any non-blank error output as a
 * failure. setPreferenceStore supplies the derived folder that run reads, so it must be called
 * first.
 */
package ntut.csie.jcis.builder.core.internal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;

public class JarBuilder extends AbstractBuilder {	
	private static final long serialVersionUID = -8856084248438473172L;
	private String BUILDER_NAME = "jar";
	private Map m_arguments = null;
	
	public JarBuilder(){
	}
	public void run(){
		// Created before jar runs, because jar writes the archive into this folder.
		String theReportFolder = getProjectPath() + getPreferenceStore().getDerivedResourceFolder(); 
		FileUtil.createFolder(theReportFolder);
		
		IExecutor theExecutor = new Executor();
		theExecutor.setExecutorName("jar");
		theExecutor.setWorkingFolder(getProject().getFullPath().toString() + getProjectDescription().getOutput());
		
		System.out.println("beginning invoke jar...");		
		
		StringBuffer theResult = new StringBuffer();
		
		// Element 0 holds the tool's output and element 1 its error text, as the prints below
		// label them.
		String[] output = invokeExecutor(theExecutor, getArgements(theReportFolder));
		
		System.out.println("result = " + output[0]);
		System.out.println("error = " + output[1]);
		
		theResult.append(output[0]);
		getReport().addSuccess(output[0]);
		
		// Only non-blank error text counts as a failure; the output is added as a success either
		// way.
		if (!output[1].trim().equals(""))
			getReport().addFail(output[1]);
		
		System.out.println("ending invoke jar...");
	}
	
	/**
	 * Builds " cvf <folder>/<project>-<version>.jar .", which creates the named archive verbosely
	 * from the working folder, that is, the project's output folder.
	 */
	private Map<String, String> getArgements(String aReportFolder) {
		Map<String, String> theArgsMap = new HashMap<String, String>();
		/* we define a flag to make system know the next argument belong to 
		 * which switch. However, we will trouble when we want to input 
		 * the continuous argument, such "-cp src/ test/foo"
		 * */
		String	theArgs = " cvf " + aReportFolder + File.separator + 
						  getProjectName() + "-" + getProjectDescription().getVersion() +
						  ".jar" +" .";
		
		theArgsMap.put("-jar",theArgs);
		return theArgsMap;
	}
	/**
	 * Overrides asynchronous execution with an empty body, so nothing happens on that path.
	 */
	@Override
	public void asyncExecute() {
		
	}

	/**
	 * Fills the store with the report and derived-resource folder and URL; if anything throws, the
	 * error is printed and no store is set.
	 */
	public void setPreferenceStore() {
		IPreferenceStore thePreferenceStore = new PreferenceStore();		
		
		try {
			String id = m_builderID, 
				   builderName = getName(),
				   classPath = getBuilderClassPath();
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return BUILDER_NAME;
	}
}
