/*
 * Produces repository statistics for a CVS-managed project. First run fetches the CVS log through
 * CvsGenLog into cvslog.txt in the project folder. It then launches statcvs.jar with java on that
 * log and records success or failure in the builder report. The jar's output directory is the
 * derived resource folder from the preference store, so setPreferenceStore must fill the store
 * before run is called. saveLog signals failure only for SCMErrorException, and run turns that
 * into a report failure plus a BuilderException.
 */
package ntut.csie.jcis.builder.core.internal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.internal.Classpath;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;
import ntut.csie.jcis.scm.core.ISCMCommand;
import ntut.csie.jcis.scm.core.ISCMProperty;
import ntut.csie.jcis.scm.core.SCMErrorException;
import ntut.csie.jcis.scm.core.internal.CvsGenLog;
import ntut.csie.jcis.scm.core.internal.SCMProperty;

public class StatCvsBuilder extends AbstractBuilder {
	
	private static final long serialVersionUID = 3239720310520352489L;
	private static final String CVS_LOG_FILE = "cvslog.txt";
	private static final String STAT_CVS_JAR = "statcvs.jar";
	/**
	 * Returned by getName, so it is also the builder name that setPreferenceStore passes to every
	 * ProjectBuilderUtil lookup.
	 */
	private String BUILDER_NAME="statcvs";
	
	public void run() throws BuilderException{
		System.out.println("statcvs builder running....");
		// Example: a project at /ws/proj gives /ws/proj/cvslog.txt where the separator is '/'. The
		// same path is handed to saveLog to write and to the jar to read.
		String theCvsFile = getProject().getFullPath().toString() + File.separator + CVS_LOG_FILE;

		boolean isLog = saveLog( theCvsFile );
		String err = "";
		
		// Without the log the jar has nothing to analyse, so the failure goes into the report
		// before throwing. The throw stops run before any executor starts.
		if(isLog == false){
			err = "Get CVSLog Error!";
			getReport().addFail(err);
			throw new BuilderException( "Get CVSLog Error!" );
		}

		IExecutor theExecutor = new Executor();
		theExecutor.setExecutorName( "java" );
		String[] output = invokeExecutor( theExecutor, getArgements( theCvsFile ) );		

		// output[1] is treated as the failure text: any non-blank content marks the run failed,
		// while empty or whitespace-only text counts as success.
		if( !output[1].trim().equals( "" ) ){
			getReport().addFail( output[1] );
		} else
			getReport().addSuccess("Success!");
	}
	private Map<String, String> getArgements(String aCvsFile) {
		Map<String, String> theArgsMap = new HashMap<String, String>();
		IClasspath path = new Classpath();
		// Jar path, log file and project path share one map value, so they stay in that order
		// whatever order the HashMap gives its entries.
		theArgsMap.put( "-jar", "-jar " + path.getPublicRepositoryPath() + File.separator + STAT_CVS_JAR + " " + aCvsFile+" "+getProject().getFullPath() );
		theArgsMap.put( "-output-dir", "-output-dir " + getProject().getFullPath() + File.separator + getPreferenceStore().getDerivedResourceFolder());
		return theArgsMap;
	}

	/**
	 * Returns true once the log file is written and false only when the CVS command throws
	 * SCMErrorException; any other exception propagates to run.
	 */
	private boolean saveLog(String aCvsFile) {
		ISCMProperty theProperty = new SCMProperty();
		theProperty.setLoginId( getProjectDescription().getCVS().getUserID() );
		theProperty.setLoginPawd( getProjectDescription().getCVS().getPassword() );
		theProperty.setModuleName( getProjectDescription().getCVS().getModuleName() );
		theProperty.setAccessName( getProject().getName() );
		theProperty.setConnectionMethod( getProjectDescription().getCVS().getConnectionType() );

		ISCMCommand theCvs = new CvsGenLog();
		theCvs.setProperty( theProperty );
		theCvs.setLocalRootDirectory( getWorkspaceRoot().getFullPath().toString() );

		try {
			String theContent = theCvs.execute();
			// Everything before the first "RCS file" is dropped; if that text never appears, the
			// whole command output is kept. A newline is prepended before writing.
			int theBeginning = theContent.indexOf( "RCS file" );
			
			if( theBeginning!=-1 )
				theContent = theContent.substring( theBeginning, theContent.length() );
			FileUtil.create( "\n" + theContent, aCvsFile );
		} catch ( SCMErrorException se ) {
			return false;
		}

		return true;
	}
	
	/**
	 * If any lookup throws, the trace is printed and the new store is never passed to
	 * setPreferenceStore(IPreferenceStore).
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
			setPreferenceStore(thePreferenceStore);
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
