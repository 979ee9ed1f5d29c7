/*
 * Generates javadoc for the packages that PackageUtil finds under the project's source folders by
 * running the external javadoc tool, and records success or failure in the builder report. run
 * gets the package names, builds the option map in getArgements and invokes the executor.
 * getArgements first prepares the related-project class path, which getClassPath then reads from
 * shared state. The -d folder comes from the preference store.
 */
package ntut.csie.jcis.builder.core.internal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ntut.csie.jcis.builder.core.internal.support.JarClassPath;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.util.PackageUtil;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;

public class JavadocBuilder extends AbstractBuilder{

	private static final long serialVersionUID = -2226416067276795988L;

	private String BUILDER_NAME = "javadoc";
	
	/**
	 * Refreshed by projectClassPathJar on each getArgements call and read by getClassPath.
	 */
	private String relatedProjectClassPath = "";
	
	public void run(){
		try {
			String[] packageList = PackageUtil.getAllSub(this.getProject().getFullPath().toString(), this.getProjectDescription().getSrc());
			IExecutor theExecutor = new Executor();
			theExecutor.setExecutorName("javadoc");
			if(packageList.length != 0){
				String[] output = invokeExecutor(theExecutor, getArgements(packageList));
				// Success is recorded before the output is checked, so a run with messages ends
				// with both a success entry and a failure entry.
				getReport().addSuccess("Success!");
				if (!output[1].trim().equals("")) {
					getReport().addFail(output[1]);
				}
			}else{
				getReport().addFail("get package fail!");
			}
		} catch (Exception e) {
			// Any exception becomes a failure entry holding only its message.
			getReport().addFail(e.getMessage());
		}
	}
	
	private Map<String, String> getArgements(String[] aPackageName) {
		// 準備相關專案的 classpath（Windows 下打包成 JAR 檔）
		projectClassPathJar();
		String classpath = this.getClassPath();

		Map<String, String> theArgsMap = new HashMap<String, String>();
		theArgsMap.put("-d","-d " + this.getProject().getFullPath() + File.separator+ getPreferenceStore().getDerivedResourceFolder() );
		theArgsMap.put("-classpath", "-classpath " + classpath);
		theArgsMap.put("-sourcepath", "-sourcepath " + this.getSourcePath());
		// Since Java 9 javadoc writes its progress notes to standard error too; -quiet keeps only
		// warnings and errors there.
		theArgsMap.put("-quiet", "-quiet");
		// All packages share one map entry, since the map holds each key once: ["a","b"] gives
		// "-subpackages a -subpackages b ".
		String packagesString ="";
		for(int i=0;i< aPackageName.length;i++){
			packagesString = packagesString + "-subpackages " + aPackageName[i] + " ";
		}
		if(aPackageName.length > 0)
			theArgsMap.put("-subpackages",packagesString);
		return theArgsMap;
	}
	
	protected String getClassPath(){
		// Joins three parts with the path separator; an empty middle part yields two adjacent
		// separators.
		return super.getClassPath()+File.pathSeparatorChar+relatedProjectClassPath+File.pathSeparatorChar+getReferencedProjectsOutputPath();
	}
	
	/**
	 * Derives the report folder and URL and the derived-resource folder and URL from the builder
	 * ID, builder class path, name and project, then installs the new store. getArgements later
	 * joins the derived folder to the project path to form javadoc's -d target.
	 */
	public void setPreferenceStore() {
		IPreferenceStore thePreferenceStore = new PreferenceStore();

		// 設定Report的路徑位置
		String id = m_builderID;
		String builderName = getName();
		String classPath = getBuilderClassPath();
		IProject project = getProject();
		String reportFolder = ProjectBuilderUtil.getReportFolder(id, classPath,
				builderName, project);
		String reportURL = ProjectBuilderUtil.getReportURL(id, classPath,
				builderName, project);
		// end

		// 產生資訊暫存時用的Folder
		String DerivedResourceFolder = ProjectBuilderUtil
				.getDerivedReportFolder(id, classPath, builderName, project);
		String DerivedResourceUrl = ProjectBuilderUtil.getDerivedReportURL(id,
				classPath, builderName, project);
		// end

		// 將路徑訊息設至thePreferenceStore
		thePreferenceStore.setReportFolder(reportFolder);
		thePreferenceStore.setReportUrl(reportURL);
		thePreferenceStore.setDerivedResourceFolder(DerivedResourceFolder);
		thePreferenceStore.setDerivedResourceUrl(DerivedResourceUrl);
		// end

		setPreferenceStore(thePreferenceStore);
	}
	
	public String getName() {
		return BUILDER_NAME;
	}

	private void projectClassPathJar(){
		String osName = "";
		String[] projects = getReferencedProjects();

		// With no referenced projects the field is cleared, so a value from an earlier call is not
		// reused.
		if (projects.length == 0) {
			relatedProjectClassPath = "";
			return;
		}

		osName = System.getProperty("os.name");
		// On Windows the related class path is packed into a jar built from a manifest in the
		// project folder and replaced by that jar's path. On Linux the path list is used as is,
		// and on any other system the field keeps its previous value.
		if (osName.contains("Windows")) {

			relatedProjectClassPath = getReferProjectClassRelatedPath();
			JarClassPath jarClassPath = new JarClassPath();
			String jar_path = getProjectPath()+"/"+RELATED_PROJECTJAR_FILE;
			String manifest_path = getProjectPath()+"/"+"compile_manifest.mf";
			jarClassPath.setJar_path(jar_path);
			jarClassPath.setManifest_path(manifest_path);
			jarClassPath.addClassStringPath(relatedProjectClassPath);
			jarClassPath.doJar();
			relatedProjectClassPath  = jarClassPath.getJar_path();

		}else if (osName.contains("Linux")) { 
			
			relatedProjectClassPath = getReferProjectClassPath();
		}
		// A blank result is normalised to "" so that getClassPath sees no stray whitespace.
		if (relatedProjectClassPath.trim().isEmpty()) {
			relatedProjectClassPath = "";
		}
	}
}
