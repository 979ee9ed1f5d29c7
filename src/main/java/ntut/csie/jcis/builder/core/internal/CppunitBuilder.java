/*
 * Runs a configured CppUnit test executable and turns its result into a report file.
 * setPreferenceStore must be called before run, because it loads the fields that run reads: the
 * report locations, the executable path, the XML result list and the argument string. run times
 * the execution and records a failure when the captured output carries the CppUnit failure marker.
 * It then writes the report through XMLCppUnitReport, using either merged XML result files or the
 * captured console text, with an XSL file located from a system property.
 */
package ntut.csie.jcis.builder.core.internal;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import ntut.commons.util.FileUtility;
import ntut.csie.jcis.builder.core.internal.support.cpp.CppUnitXMLMerger;
import ntut.csie.jcis.builder.core.internal.support.cpp.XMLCppUnitReport;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.DateUtil;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;

public class CppunitBuilder extends AbstractBuilder {
	private static final long serialVersionUID = -7836083483007705247L;
	/**
	 * These paths are relative to getProjectPath() and are filled by setPreferenceStore;
	 * cppunit_xml may name several files separated by ';' or ':'.
	 */
	String cppunit_file = "";
	String cppunit_xml = "";
	String cppunit_parameters = "";
	String output_folder = "";
	
	private String BUILDER_NAME = "Cppunit";
	CppUnitXMLMerger merger = null;

	/**
	 * Executor output; index 0 is searched for the failure marker and is also the report text when
	 * no XML result is used.
	 */
	String[] output = null;
	
	Date runStart;
	Date runStop;
	
	/**
	 * Milliseconds between runStart and runStop, formatted by DateUtil.formatTime into the report.
	 */
	long runDiff;

	
	@Override
	public void run() throws BuilderException {
		// A two-slot array is needed so output[0] can be set when the executable is missing;
		// otherwise invokeExecutor replaces it.
		output = new String[2];
		System.out.println("CppUnit builder running....");
		
		IExecutor theExecutor = new Executor();
		theExecutor.setWorkingFolder(getProjectPath() + output_folder);
		theExecutor.setExecutorName(getProjectPath() + cppunit_file );
		runStart = new Date();

		// run command only if the cppunit_file exists
		if(FileUtil.isExist(getProjectPath() + cppunit_file )) {
			// Only an exact "Linux" os.name gets the execute permission granted before running.
			if(System.getProperty("os.name").equals("Linux")) {
				chmod(cppunit_file);
			}
			output = invokeExecutor(theExecutor, getArgements());
		} else { // cppunit file does not exist
			// A missing executable is reported as a test failure by writing the same marker that
			// the check below looks for.
			output[0] = "!!!FAILURES!!!";
		}
		runStop = new Date();
		runDiff = runStop.getTime() - runStart.getTime();
		
		if(output[0].contains("!!!FAILURES!!!")){
			getReport().addFail("Fail");
		}
		
		// The derived folder must exist before either report method writes report_file into it.
		FileUtil.createFolder(getProjectPath() + getPreferenceStore().getDerivedResourceFolder());
		if( cppunit_xml == null ||
			cppunit_xml.length() == 0 		) 	
		{
			CreateReport();
		}else{
			CreateReportByXML();
		}
		
	}
	/**
	 * Runs "chmod u+x <projectPath + file>"; the TreeMap keys "0" and "1" give the argument
	 * positions.
	 */
	private void chmod(String cppunitFile) {
		IExecutor chmodOwner = new Executor();
		chmodOwner.setWorkingFolder(this.getProjectPath());
		chmodOwner.setExecutorName("chmod");
		Map<String,String> theArgsMap = new TreeMap<String,String>();
		theArgsMap.put("0","u+x");
		theArgsMap.put("1",getProjectPath() + cppunitFile);
		invokeExecutor(chmodOwner, theArgsMap);
	}
	private void CreateReportByXML() {
		// For example, "a.xml;b.xml" gives ["a.xml", "b.xml"], and each entry is later prefixed
		// with the project path.
		String[] files = cppunit_xml.split("[;:]");
		// All listed files are merged into JCISmerge.xml at the project root, and that merged file
		// is the report's input.
		String merge_file = this.getProjectPath()+"/JCISmerge.xml";
		MergeXMLFile(files, merge_file);
		XMLCppUnitReport report = new XMLCppUnitReport();
		report.setExecuteTime(runStart,runStop, DateUtil.formatTime(runDiff));
		String report_file = this.getProjectPath() + getPreferenceStore().getDerivedResourceFolder() + "/"+getPreferenceStore().getDerivedResourceUrl();
		System.out.println("merge_file path: " + merge_file);
		System.out.println("report_file path: " + report_file);
		System.out.println("XmlXslFilePath path: " + getXmlXslFilePath());
		report.CreateCppUnitReport(new File(merge_file), getXmlXslFilePath(),report_file);
	}
	private void MergeXMLFile(String[] files, String mergefile) {
		merger = new CppUnitXMLMerger(mergefile);
		for (String file : files) {
			merger.merge(getProjectPath()+file);
		}
		// The merged file is closed only after every input has been merged, before the report
		// reads it.
		merger.close();
	}
	private void CreateReport() {
		XMLCppUnitReport report = new XMLCppUnitReport();
		report.setExecuteTime(runStart,runStop, DateUtil.formatTime(runDiff));
		String report_file = this.getProjectPath() + getPreferenceStore().getDerivedResourceFolder() + "/"+getPreferenceStore().getDerivedResourceUrl();
		// When the XML file is absent, the report falls back to the console text in output[0] and
		// its own XSL.
		File cppunitXml = new File(cppunit_xml == null ? "" : cppunit_xml);
		if(cppunitXml.exists()) {
			String xsl_file = getXmlXslFilePath();
			report.CreateCppUnitReport(cppunitXml,xsl_file,report_file);
		}else {
			// no XML result file, build the report from the captured output
			String xsl_file = getOutputXslFilePath();
			report.CreateCppUnitReport(output[0], xsl_file, report_file);
		}
		
	}
	/**
	 * Splits the parameter string on single spaces into keys "0", "1", and so on; "-v all" gives
	 * {"0":"-v","1":"all"}, and an empty string gives one empty entry under "0".
	 */
	private Map<String,String> getArgements() {
		Map<String,String> theArgsMap = new TreeMap<String,String>();
		int index = 0;
		for(String para : cppunit_parameters.split(" ")) {
			theArgsMap.put(Integer.toString(index),para);
			index ++;
		}
		return theArgsMap;
	}

	@Override
	public void setPreferenceStore() {
		IPreferenceStore thePreferenceStore = new PreferenceStore();
		// Any failure is printed and recorded as a failure, and the fields not yet assigned keep
		// their earlier values.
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
			
			// Keys combine the builder name and a suffix, for example "Cppunit.executeFile".
			String CPPUNIT_FILE_KEY = builderName + "." + "executeFile";
			cppunit_file = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project,CPPUNIT_FILE_KEY);
			
			String CPPUINT_XML_KEY = builderName + "." + "XmlFile";
			cppunit_xml = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project,CPPUINT_XML_KEY);
			
			String CPPUINT_PARAMETERS = builderName + "." + "parameters";
			cppunit_parameters = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, CPPUINT_PARAMETERS);
			// The project's output folder becomes the executable's working folder, relative to the
			// project path.
			output_folder = getProject().getProjectDesc().getOutput().getPathString();
			
		}catch(Exception e){
			e.printStackTrace();
			getReport().addFail(e.getMessage());
		}
	}

	@Override
	public String getName() {
		return BUILDER_NAME;
	}
	/**
	 * XSL used when the report is built from console text; trimDuplicateSlash collapses a
	 * separator doubled when the property already ends with one.
	 */
	public String getOutputXslFilePath() {
		StringBuffer sb = new StringBuffer();
		sb.append(System.getProperty("ntut.csie.jcis.builderReport.xslPath"));
		sb.append(File.separatorChar);
		sb.append("CppUnitResultReport.xsl");
		return FileUtility.trimDuplicateSlash(sb.toString());
	}
	/**
	 * XSL used when the report is built from an XML result file.
	 */
	public String getXmlXslFilePath() {
		StringBuffer sb = new StringBuffer();
		sb.append(System.getProperty("ntut.csie.jcis.builderReport.xslPath"));
		sb.append(File.separatorChar);
		sb.append("CppUnitXmlReport.xsl");
		return FileUtility.trimDuplicateSlash(sb.toString());
	}
}
