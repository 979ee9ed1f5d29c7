/*
 * Runs the JUnit test classes found in the project's output folder and reports each outcome
 * through a newshawk. run builds a class loader over the project class path and walks the output
 * folder for class names. It skips anything that is not a concrete TestCase subclass, runs each
 * remaining suite with TimedTestRunner, and passes the result to TestResultParser, whose good and
 * bad news go to the newshawk. That newshawk comes from the store that setPreferenceStore creates,
 * so setPreferenceStore must be called first.
 */
package ntut.csie.jcis.builder.core.internal;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import ntut.csie.jcis.builder.core.internal.support.junit.TimedTestRunner;
import ntut.csie.jcis.builder.core.internal.support.report.IResultParser;
import ntut.csie.jcis.builder.core.internal.support.report.TestResultParser;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.util.Reflection;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;
import ntut.testingspace.predicate.INews;
import ntut.testingspace.predicate.INewshawk;

public class JUnitTestBuilder extends AbstractBuilder{
	
	@SuppressWarnings("unused")
	private static String JUNIT_JAR_FILE = "junit.jar";
	protected INewshawk m_testNewshawk = null;
	
	private String BUILDER_NAME = "test";
	
	/**
	 * Prints the public methods of aClass, inherited ones included, in the order getMethods
	 * returns them.
	 */
	public void getAllMethodName(Class aClass){
		System.out.println("Print all Method Name");
		Method[] allMethod = aClass.getMethods();
		for(int i=0;i<allMethod.length;i++)
		{
			System.out.println("Method["+i+"]"+allMethod[i].getName());
		}
	}
	/**
	 * Turns a Class.toString value into its package: "class a.b.FooTest" is cut at the last dot to
	 * "class a.b", which then loses "class ".
	 */
	public String formatPackageName(String aClassName){
		String theSub = aClassName.substring(0,aClassName.lastIndexOf("."));
		return theSub.replaceAll("class ","");
	}
	public void run() throws BuilderException 
	{
		m_testNewshawk = getPreferenceStore().getNewshawk();
		try {
			File theOutput = new File(getOutputPath());
			String[] theEntries = getClassPath().split(File.pathSeparator);
			URL[] theUrls = new URL[theEntries.length];
			for (int i = 0; i < theEntries.length; i++)
				theUrls[i] = new File(theEntries[i]).toURI().toURL();
			// The parent is this class's loader, so TestCase in the loaded classes resolves to the
			// same class that is checked below.
			ClassLoader theLoader = new URLClassLoader(theUrls, getClass().getClassLoader());
			for (String theName : getClassNames(theOutput, "")) {
				// Loaded without initialising, so classes that are skipped never run their static
				// initialisers here.
				Class theClass = Class.forName(theName, false, theLoader);
				if (!TestCase.class.isAssignableFrom(theClass) || Modifier.isAbstract(theClass.getModifiers()))
					continue;
				TestSuite suite = new TestSuite(theClass);
				TimedTestRunner runner = new TimedTestRunner();
				TestResult result = runner.doRun(suite, false);
				IResultParser theParser = new TestResultParser(formatPackageName(theClass.toString()), suite, runner, result);
				theParser.process();
				for (INews theNews : theParser.getGoodNews())
					m_testNewshawk.reportGoodNews(getReport(), theNews);
				for (INews theNews : theParser.getBadNews())
					m_testNewshawk.reportBadNews(getReport(), theNews);
			}
		} catch (Exception e) {
			// A failure in any class stops the remaining classes and is rethrown, wrapped.
			throw new BuilderException(e);
		}
	}

	/**
	 * Maps every .class file under aFolder to a class name by joining folder names with dots, so
	 * a/b/FooTest.class gives "a.b.FooTest"; a folder that cannot be listed yields an empty list.
	 */
	private List<String> getClassNames(File aFolder, String aPackage) {
		List<String> theNames = new ArrayList<String>();
		File[] theFiles = aFolder.listFiles();
		if (theFiles == null)
			return theNames;
		for (File theFile : theFiles) {
			if (theFile.isDirectory())
				theNames.addAll(getClassNames(theFile, aPackage + theFile.getName() + "."));
			else if (theFile.getName().endsWith(".class"))
				theNames.add(aPackage + theFile.getName().substring(0, theFile.getName().length() - 6));
		}
		return theNames;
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
			// The newshawk is the object that Reflection.invoke returns for the configured value;
			// if anything here throws, the error is printed and the store is never set.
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
