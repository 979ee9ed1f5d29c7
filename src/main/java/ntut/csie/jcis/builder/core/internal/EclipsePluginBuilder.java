/*
 * Launches a headless Eclipse through a separate java process to run an APT build on the project,
 * and saves the process's standard output as the report file. setPreferenceStore must run first,
 * because it fills the report locations and the Eclipse class path that getArgements puts on the
 * command line. The builder records success or failure depending on whether the second output
 * element is blank.
 */
package ntut.csie.jcis.builder.core.internal;

import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import ntut.commons.util.FileUtility;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;

public class EclipsePluginBuilder extends AbstractBuilder {

	private static final long serialVersionUID = -4192079189421729813L;
	private String BUILDER_NAME = "EclipsePlugin";
	private String ECLIPSE_PATH = "";
	@Override
	public void run()throws BuilderException {
		System.out.println("EclipsePlugin builder running....");
		IExecutor theExecutor = new Executor();
		// The command is "java" followed by the numbered arguments from getArgements.
		theExecutor.setExecutorName("java");
		String[] output = invokeExecutor(theExecutor, getArgements());
		System.out.println("TEST OUTPUT: "+output[0]);

		// write the result (std out) to the report file
		String resultMessage = output[0];
		// The report path is the project path, then the derived folder, then the derived file
		// name.
		File result = new File(this.getProjectPath()+getPreferenceStore().getDerivedResourceFolder()+"//"+getPreferenceStore().getDerivedResourceUrl() );
		// The parent folder is created first, since PrintStream cannot open a file in a folder
		// that does not exist.
		FileUtil.createFolder(result.getParent());
		try{
			PrintStream resultwriter = new PrintStream(result);
			resultwriter.print(resultMessage);
			resultwriter.close();
		}catch(Exception e){
			System.out.println(e.getMessage());
			getReport().addFail(e.getMessage());
		}
		
		// Any non-blank text in output[1] becomes the failure message; otherwise a single success
		// is recorded.
		if(!output[1].trim().equals("")){
			getReport().addFail(output[1]);
		}else {
			getReport().addSuccess("Success!");
		}
	}
	private Map<String, String> getArgements() {
		Map<String,String> theArgsMap = new HashMap<String,String>();
		// -data sets the Eclipse workspace to the project's full path, quoted so the path may
		// contain spaces.
		theArgsMap.put("1",
				"-data \"" + getProject().getFullPath().toString() + "\"");
		
		theArgsMap.put("2", "-application org.eclipse.jdt.apt.core.aptBuild");
		theArgsMap.put("3", "-noupdate ");
		// The class path and launcher class come first: the other options are the launcher's.
		theArgsMap.put("0", 
				"-cp \"" + ECLIPSE_PATH + "\"" + " " + "org.eclipse.core.launcher.Main");
		return theArgsMap;
	}

	@Override
	public void setPreferenceStore() {
		IPreferenceStore thePreferenceStore = new PreferenceStore();
		try{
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
			setPreferenceStore(thePreferenceStore);
			
			// FOR ECLIPSE
			String ECLIPSE_PATH_KEY = builderName + "." + "EclipsePath";
			
			// Read under the key "EclipsePlugin.EclipsePath"; when loading fails, the field keeps
			// "" and the class path option becomes -cp "".
			ECLIPSE_PATH = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project,ECLIPSE_PATH_KEY);
			
		
		}catch(Exception e){
			// Unlike the CppUnit builder, a failure here is only printed and no report entry is
			// added.
			e.printStackTrace();
		}
	}

	@Override
	public String getName() {
		return BUILDER_NAME;
	}
	/**
	 * The path is the system property value, a separator and the XSL file name, with doubled
	 * slashes collapsed.
	 */
	public String getXslFilePath() {
		StringBuffer sb = new StringBuffer();
		sb.append(System.getProperty("ntut.csie.jcis.builderReport.xslPath"));
		sb.append(File.separatorChar);
		sb.append("EclipsePluginResultReport.xsl");
		return FileUtility.trimDuplicateSlash(sb.toString());
	}
}
