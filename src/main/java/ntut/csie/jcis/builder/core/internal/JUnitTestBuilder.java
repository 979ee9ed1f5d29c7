package ntut.csie.jcis.builder.core.internal;

import java.lang.reflect.Method;

import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.util.Reflection;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;
import ntut.testingspace.predicate.INewshawk;

public class JUnitTestBuilder extends AbstractBuilder{
	
	@SuppressWarnings("unused")
	private static String JUNIT_JAR_FILE = "junit.jar";
	protected INewshawk m_testNewshawk = null;
	
	private String BUILDER_NAME = "test";
	
	public void getAllMethodName(Class tempClass){
		System.out.println("Print all Method Name");
		Method[] allMethod = tempClass.getMethods();
		for(int i=0;i<allMethod.length;i++)
		{
			System.out.println("Method["+i+"]"+allMethod[i].getName());
		}
	}
	public String formatPackageName(String aClassName){
		String theSub = aClassName.substring(0,aClassName.lastIndexOf("."));
		return theSub.replaceAll("class ","");
	}
	public void run() throws BuilderException 
	{
		
	}
	public void setPreferenceStore(){
		IPreferenceStore thePreferenceStore = new PreferenceStore();		
		
		try {
			String id = m_builderID, 
			builderName = getName(),
			classPath = getBuilderClassPath();
			IProject project = getProject();
			String reportFolder = ProjectBuilderUtil.getReportFolder(id, classPath, builderName, project);
			String reportURL = ProjectBuilderUtil.getReportURL(id, classPath, builderName, project);
			String newshawk = ProjectBuilderUtil.getNewShawkURL(id, classPath, builderName, project);
			thePreferenceStore.setReportFolder(reportFolder);
			thePreferenceStore.setReportUrl(reportURL);
			thePreferenceStore.setNewshawk(
					(INewshawk)Reflection.invoke(
													newshawk));
			
			setPreferenceStore(thePreferenceStore);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return BUILDER_NAME;
	}
}
