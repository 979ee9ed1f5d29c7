/*
 * Runs PMD as a java -jar subprocess over the project's full path and saves the first output
 * string as the derived report file. setPreferenceStore must run first. It installs the store that
 * run and saveLog read for the report folder and file name. It also loads m_arguments, which
 * getArgements reads for the report type and rule-set URL. The first output string becomes a
 * success entry, and a non-blank second string adds a failure.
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
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.internal.Classpath;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;

public class PmdBuilder extends AbstractBuilder {
	private static final long serialVersionUID = -476303017338922695L;
	private static final String PMD_JAR = "pmd-3.2.jar";
	private String BUILDER_NAME = "pmd";
	/**
	 * Filled by setPreferenceStore. It is null before then, in which case getArgements throws
	 * NullPointerException.
	 */
	private Map<String, String> m_arguments = null;
	
	@Override
	public void run() {
		// Creates the derived folder so that saveLog can write into it.
		FileUtil.createFolder(getProjectPath() + getPreferenceStore().getDerivedResourceFolder());
		
		IExecutor theExecutor = new Executor();
		theExecutor.setExecutorName("java");
		
		// invoke pmd.jar
		System.out.println("beginning invoke pmd...");
		StringBuffer theResult = new StringBuffer();
		// Slashes in the project's full path become the platform separator, e.g. /ws/p becomes
		// \ws\p on Windows.
		String output [] = invokeExecutor(theExecutor, getArgements(getProject().getFullPath().toString().replace('/', File.separatorChar)));
		
		// Try to wait the output
		try {
			// Pauses 20 seconds after the executor returns. An interrupt is only printed and the
			// run continues.
			Thread.sleep(20000);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		
		theResult.append(output[0]);
		getReport().addSuccess(output[0]);
		// The first string is always added as a success; the second adds a failure only when it is
		// not blank.
		if(!output[1].trim().equals(""))
			getReport().addFail(output[1]);
		 
		
		saveLog(theResult.toString());		
		System.out.println("ending invoke pmd...");	
	}
	
	private Map getArgements(String aSrcPath) {
		Map theArgsMap = new HashMap();
		IClasspath path = new Classpath();
		// The whole command line is one value under the key -jar, e.g. -jar repo/pmd-3.2.jar \ws\p
		// xml rules.xml. The values come from pmd.derivedResourceType and pmd.ruleSetURL, and a
		// missing key inserts the text null.
		theArgsMap.put("-jar", "-jar " + path.getPublicRepositoryPath() + File.separator + PMD_JAR + " " + aSrcPath
				+ " " + m_arguments.get(getName() + ".derivedResourceType") + " " + m_arguments.get(getName() + ".ruleSetURL"));
		return theArgsMap;
	}
	
	public void saveLog(String aContent) {
		System.out.println("saveLog");
		// Project path plus the derived folder, the separator and the derived file name.
		String thePmdFile =  getProjectPath()+ getPreferenceStore().getDerivedResourceFolder()
			+ File.separatorChar + getPreferenceStore().getDerivedResourceUrl();

			System.out.println("thePmdFile = " + thePmdFile);
		FileUtil.create(aContent, thePmdFile);
	}
	
	@Override
	public void setPreferenceStore() {
		IPreferenceStore thePreferenceStore = new PreferenceStore();
		try {
			String id = this.m_builderID;
			String builderName = this.getName();
			String classPath = this.getBuilderClassPath();
			IProject project = this.getProject();
			String reportFolder = ProjectBuilderUtil.getReportFolder(id, classPath, builderName, project);
			String reportURL = ProjectBuilderUtil.getReportURL(id, classPath, builderName, project);

			String DerivedResourceFolder = ProjectBuilderUtil.getDerivedReportFolder(id, classPath, builderName, project);
			String DerivedResourceUrl = ProjectBuilderUtil.getDerivedReportURL(id, classPath, builderName, project);

			thePreferenceStore.setReportFolder(reportFolder);
			thePreferenceStore.setReportUrl(reportURL);

			thePreferenceStore.setDerivedResourceFolder(DerivedResourceFolder);
			thePreferenceStore.setDerivedResourceUrl(DerivedResourceUrl);

			this.setPreferenceStore(thePreferenceStore);
			
         // Loaded last, so it stays null if any earlier lookup throws.
         m_arguments = ProjectBuilderUtil.getProjectBuilderPreference(project,
      		 	classPath, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getName() {
		return BUILDER_NAME;
	}
	
}
