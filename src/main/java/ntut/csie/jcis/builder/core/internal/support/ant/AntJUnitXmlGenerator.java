/*
 * Writes a fixed Ant script that runs JUnit over a test source tree and turns the results into an
 * HTML frames report. The constructor builds the project, target, junit and junitreport elements
 * and already wraps the project in the document, but leaves the target detached. CreateProject
 * then adds the directory properties and assembles the target, the junit task and the report under
 * the project. Because the document holds the live project element, anything added before
 * SaveBuildXmlFile ends up in the saved file.
 */
package ntut.csie.jcis.builder.core.internal.support.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ntut.csie.jcis.core.util.CloseStreamUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class AntJUnitXmlGenerator {
	/**
	 * These references must match the property names that CreateProperties defines, otherwise Ant
	 * leaves them unexpanded.
	 */
	private static String REPORT_DIR = "${report.dir}";
	private static String ROOT_DIR = "${root.dir}";
	private static String CLASSES_DIR = "${classes.dir}";
	private static String TESTCASE_DIR = "${testcase.dir}";
	
	private String root_path = "";
	private String classes_dir = "";	
	private String testcase_dir = "";
	private String report_dir = "";
	Document doc;
	
	private Element project = null;	
	private Element test_target = null;
	private Element junit = null;
	private Element junitreport = null;
	
	public AntJUnitXmlGenerator(String root, String classesdir,
							String testcasedir, String reportdir) {
		root_path = root;
		testcase_dir = testcasedir;
		classes_dir = classesdir;
		report_dir = reportdir;

		//創造Project Task
		project = new Element("project");
		project.setAttribute("name","Testing");
		project.setAttribute("default","Ant_Junit");
		project.setAttribute("basedir",root_path);
	
		//創造junit_test Target	
		test_target = new Element("target");
		test_target.setAttribute("name","Ant_Junit");	
		
		//創造junit Task
		junit = new Element("junit");
		junit.setAttribute("showoutput","true");
		junit.setAttribute("printsummary","true");	
		
		//創造junitreport Task
		junitreport = new Element("junitreport");
		junitreport
				.setAttribute("todir", REPORT_DIR);
		
		doc = new Document(project);
	}
	//加入依附 jar 檔案
	public void setLibrary(String library_path){
		// Each call adds another classpath to the junit task; calls made before CreateJunit place
		// it ahead of the formatters in the written file.
		Element _classpath = new Element("classpath");
		_classpath.setAttribute("path",library_path);
		junit.addContent(_classpath);
	}
	//創造整個 Project ,xml內容物
	
	public void CreateProject(){
		// Works once per instance: JDOM lets an element have only one parent, so a second call
		// would try to re-add test_target and junit and fail.
		CreateProperties();
		CreateTestTarget();
	}
	public void CreateProperties(){
		//創造專案資料夾根目錄出處
		project.addContent(property("root.dir",root_path));		
			
		//創造 classes.dir classpath 並塞入project 中。
		project.addContent(property("classes.dir",ROOT_DIR+"/"+classes_dir));
		// Each directory is given relative to root.dir; for example a report dir of "reports"
		// yields location "${root.dir}/reports".
		project.addContent(property("report.dir",ROOT_DIR+"/"+report_dir));
		project.addContent(property("testcase.dir",ROOT_DIR+"/"+testcase_dir));
	}
	public void CreateTestTarget(){
		project.addContent(test_target);
		CreateJunit();
		CreateJunitReport();
	}
	public void CreateJunit(){
		test_target.addContent(junit);	
		
		//創造formatter Tag
		junit.addContent(formatter("xml"));
		// The xml formatter writes per-suite result files into the report directory for
		// CreateJunitReport to collect, while the brief one, with usefile set to false, prints to
		// the console instead of a file.
		Element formatter_brief = formatter("brief");
		formatter_brief.setAttribute("usefile","false");
		junit.addContent(formatter_brief);
			
		//創造batchTest Task	
		Element _batchTest = batchTest(REPORT_DIR);
			
		//創造Fileset Tag
		Element _fileset = fileset(TESTCASE_DIR);
			
		//創造	include Tag
		_fileset.addContent(include("**/*test*.java"));
		// Ant patterns match case-sensitively by default, so both spellings are listed;
		// FooTest.java and footest_util.java are both picked up.
		_fileset.addContent(include("**/*Test*.java"));

		
		//創造exclude Tag
		_fileset.addContent(exclude("**/*ALL*.java"));
		// Excludes win over includes, so AllTests.java, MockServiceTest.java, ITestHelper.java and
		// FrameworkTest.java are left out even though they contain "Test".
		_fileset.addContent(exclude("**/*All*.java"));
		_fileset.addContent(exclude("**/*Mock*.java"));
		_fileset.addContent(exclude("**/ITest*.java"));
		_fileset.addContent(exclude("**/*Framework*.java"));
			
		_batchTest.addContent(_fileset);		
			
		junit.addContent(_batchTest);
		// Compiled test classes are looked up in classes.dir when the junit task runs.
		junit.addContent(classpath(CLASSES_DIR));
	}
	public void CreateJunitReport(){
		test_target.addContent(junitreport);	
		//創造FileSet 取得已存在的報表
		Element _fileset = fileset(REPORT_DIR);
		// Collects the TEST-*.xml files the xml formatter wrote into the report directory, then
		// renders a frames report into that same directory.
		_fileset.addContent(include("TEST-*.xml"));
		junitreport.addContent(_fileset);

		junitreport.addContent(report("frames",REPORT_DIR));
	}
	
	public Element property(String name, String location){
		Element _property = new Element("property");
		_property.setAttribute("name",name);
		_property.setAttribute("location",location);
		return _property;
	}

	public Element fileset(String dir){
		Element _fileset = new Element("fileset");
		_fileset.setAttribute("dir",dir);
		return _fileset;
	}

	public Element include(String rule){
		Element _include = new Element("include");
		_include.setAttribute("name",rule);	
		return _include;
	}
	
	public Element exclude(String rule){
		Element _exclude = new Element("exclude");
		_exclude.setAttribute("name",rule);	
		return _exclude;
	}

	public Element report(String format, String todir){
		Element _report = new Element("report");
		_report.setAttribute("format",format);
		_report.setAttribute("todir",todir);
		return _report;
	}

	public Element classpath(String location){
		Element _classpath= new Element("classpath");
		_classpath.setAttribute("location",location);
		return _classpath;
	}
	
	public Element batchTest(String todir){
		Element _batchTest = new Element("batchTest");
		_batchTest.setAttribute("todir",todir);
		return _batchTest;
	}
	
	public Element formatter(String type){
		Element _formatter = new Element("formatter");
		_formatter.setAttribute("type",type);
		return _formatter;
	}
	
	public void SaveBuildXmlFile(String build_xml){
		Format format = Format.getPrettyFormat();
		XMLOutputter outputter = new XMLOutputter(format);
		
		FileOutputStream output_file = null;
		
		try {
			// Saving before CreateProject writes only the bare project element with its three
			// attributes.
			output_file = new FileOutputStream(new File(build_xml));
			outputter.output(doc, output_file);
		}
		catch (IOException e) {
			// A write failure is printed and rethrown unchecked; the stream is still closed.
			System.out.println(e.getMessage());
			throw new RuntimeException(e);
		}
		finally {
			CloseStreamUtil.close(output_file);
		}		
	}
}
