/*
 * Builds an Ant build file as a JDOM document. The file compiles a project, instruments its
 * classes with Cobertura, runs JUnit against the instrumented classes, and writes JUnit and
 * coverage reports. The constructor creates the root project element, with "coverage" as the
 * default target. Each create method then appends one group of elements to that root, so the order
 * of the calls is the order of the elements in the file. The targets refer to properties such as
 * ${src.dirN} and ${output.dir}, which resolve only if createProperties was called.
 * SaveBuildXmlFile serialises the finished document.
 */
package ntut.csie.jcis.builder.core.internal.support.ant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import ntut.csie.jcis.builder.core.internal.support.CommandUtil;
import ntut.csie.jcis.builder.core.internal.support.PlatformUtil;
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IPath;
import ntut.csie.jcis.resource.core.internal.Classpath;
import ntut.csie.jcis.resource.core.internal.Path;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class CoberturaBuildXmlGenerator {

	private String root_path = "";
	private String testcase_dir = ""; // testcases path
	private String[] srcDir = new String[0];
	private String outputDir = ""; // binary files path
	/**
	 * Holds a separator-joined classpath, already stripped of JUnit jars, and is emitted unchanged
	 * as the path attribute of classpath elements.
	 */
	private String classes_dir = ""; // dependencies jar files path
	private String report_dir = ""; // test report path
	private Element project = null;
	private Document doc = null;

	public CoberturaBuildXmlGenerator(String projectName, String root,
			String classesdir, String[] srcDir,
			String testcasedir, String outputDir, String reportdir) {

		this.root_path = root;
		this.testcase_dir = testcasedir;
		// The stored classpath keeps every entry except existing files whose name starts with
		// "junit".
		this.classes_dir = filterJUnitJar(classesdir);
		this.report_dir = reportdir;
		this.srcDir = srcDir;
		this.outputDir = outputDir;

		project = new Element("project");
		project.setAttribute("name", projectName);
		project.setAttribute("default", "coverage");
		project.setAttribute("basedir", this.root_path);
		doc = new Document(project);
	}

	/**
	 * Returns a regex, not a literal. It is ";" by default and ";" or ":" on Linux, and is used
	 * both for split and inside the removal pattern in filterJUnitJar.
	 */
	private String getSplitString() {
		String result = ";";
		if (PlatformUtil.isLinux())
			result = ";|:";

		return result;
	}

	/**
	 * Each matching entry is removed with a regex anchored at the start of the string or a
	 * separator and followed by a separator or the end. Pattern.quote makes the path literal, and
	 * "$1" puts the leading separator back. For example, "a.jar;/x/junit.jar;b.jar" matches
	 * ";/x/junit.jar" and becomes "a.jar;;b.jar".
	 */
	private String filterJUnitJar(String classPath) {
		String[] pathList = classPath.split(getSplitString());
		for (String path : pathList) {
			File file = new File(path);
			String name = file.getName();
			// Only entries that exist as files are removed; directories and missing paths stay in
			// the classpath.
			if (file.isFile() && name.startsWith("junit"))
				classPath = classPath.replaceAll("(^|" + getSplitString() + ")" + Pattern.quote(path)
						+ "(?=" + getSplitString() + "|$)", "$1");
		}
		return classPath;
	}

	public void createProperties() {
		// The report directory is made relative to the base directory by prefixing "." and the
		// separator.
		IPath _reportDirPath = new Path("." + File.separatorChar + report_dir);
		String _trimedPath = _reportDirPath.getPathString();
		String _seperator = "/";
		// coverage html report goes into a folder named after the last segment of the report path
		String _coverageReportDir = "${reports.dir}";
		_coverageReportDir += _seperator;
		String[] _folderNames = _trimedPath.split(_seperator);
		// Splitting a path made only of "/" gives an empty array, so the last-segment step is
		// skipped and the folder stays "${reports.dir}/".
		if (_folderNames.length > 0) {
			_coverageReportDir += _folderNames[_folderNames.length - 1];
		}
		// reports.dir is the parent of the report path. For "./build/report", reports.dir is
		// "./build/report/.." and coverage.html.dir is "${reports.dir}/report", which Ant resolves
		// back to the report folder itself.
		String _reportDir = _trimedPath + _seperator + ".." ;

		// Properties are numbered by array index (src.dir0, src.dir1, ...). The compile and report
		// targets use the same index, so srcDir must not change between these calls.
		for (int i = 0; i < this.srcDir.length; i++) {
			project.addContent(property("src.dir" + i, this.srcDir[i]));
		}
		project.addContent(property("testsrc.dir", this.testcase_dir));
		// The Cobertura folder is looked up now, at generation time, and written into the file as
		// a fixed location.
		project.addContent(property("cobertura.dir", getCoberturaDir()));
		project.addContent(property("output.dir", this.outputDir));
		project.addContent(property("instrumented.dir", "instrumented"));
		// Every property uses "location", so Ant resolves each value against basedir into an
		// absolute path.
		project.addContent(property("reports.dir", _reportDir));
		project.addContent(property("reports.xml.dir", "${reports.dir}/junit-xml"));
		project.addContent(property("reports.html.dir", "${reports.dir}/junit"));
		project.addContent(property("coverage.xml.dir", "${reports.dir}/cobertura-xml"));
		project.addContent(property("coverage.html.dir", _coverageReportDir));
	}

	public void createSourceCodePath() {
		Element _fileset = fileset("${cobertura.dir}");
		_fileset.addContent(include("cobertura" + ".jar"));
		_fileset.addContent(include("lib/**/*.jar"));

		// This classpath is used by the taskdef and by the compile and junit tasks.
		Element _path = path("cobertura.classpath");
		_path.addContent(_fileset);

		project.addContent(_path);
	}

	public void createTestCodePath() {
		Element _fileset = fileset("${cobertura.dir}");
		_fileset.addContent(include("cobertura" + ".jar"));
		_fileset.addContent(include("lib/**/*.jar"));
		_fileset.addContent(include("build/**/*.jar"));

		Element _path = path("coberturatest.classpath");
		_path.addContent(_fileset);

		project.addContent(_path);
	}

	public void createTaskDef() {
		// Loads Cobertura's task definitions through the cobertura.classpath reference, so
		// createSourceCodePath must add that path to the document.
		Element _taskDef = taskDef("cobertura.classpath", "tasks.properties");
		project.addContent(_taskDef);
	}

	public void createInitTarget() {
		// Creates every output and report folder; test depends on init, and so does coverage.
		Element _targetInit = target("init", "", "");
		_targetInit.addContent(mkdir("${output.dir}"));
		_targetInit.addContent(mkdir("${instrumented.dir}"));
		_targetInit.addContent(mkdir("${reports.xml.dir}"));
		_targetInit.addContent(mkdir("${reports.html.dir}"));
		_targetInit.addContent(mkdir("${coverage.xml.dir}"));
		_targetInit.addContent(mkdir("${coverage.html.dir}"));
		project.addContent(_targetInit);
	}

	public void createCompileTarget() {
		Element _targetCompile = target("compile", "", "");
		Element _javacSourceCode = null;
		for (int i = 0; i < this.srcDir.length; i++) {
			// The match is exact string equality with testcase_dir; a folder spelled differently
			// would be compiled twice.
			if(!this.srcDir[i].equals(this.testcase_dir)) { // except testcase source folder.
				// All source folders compile into the same output.dir, so classes with the same
				// name overwrite each other.
				_javacSourceCode = javac("${src.dir" + i + "}", "${output.dir}", "yes");
				_javacSourceCode.addContent(classpath("cobertura.classpath", ""));
				_javacSourceCode.addContent(classpath(classes_dir));
				_targetCompile.addContent(_javacSourceCode);
			}
		}
		// Test sources compile after the main sources into the same folder, with the test
		// classpath.
		Element _javacTestCode = javac("${testsrc.dir}", "${output.dir}", "yes");
		_javacTestCode.addContent(classpath("coberturatest.classpath", ""));
		_javacTestCode.addContent(classpath(classes_dir));
		_targetCompile.addContent(_javacTestCode);
		project.addContent(_targetCompile);
	}

	public void createInstrumentTarget() {
		Element _targetInstrument = target("instrument", "", "");

		// Deleting the coverage data file and the instrumented folder gives each instrument run
		// fresh data.
		_targetInstrument.addContent(delete("file", "cobertura.ser"));
		_targetInstrument.addContent(delete("dir", "${instrumented.dir}"));
		Element _coberturaInstrument = coberturainstrument("${instrumented.dir}");
		_coberturaInstrument.addContent(ignore("org.apache.log4j.*"));

		Element _fileset = fileset("${output.dir}");
		Element _include = include("**/*.class");
		// Classes whose names end in Test are compiled but not instrumented, so tests run from
		// output.dir uncovered.
		Element _exclude = exclude("**/*Test.class");
		_fileset.addContent(_include);
		_fileset.addContent(_exclude);

		_targetInstrument.addContent(_coberturaInstrument);
		_coberturaInstrument.addContent(_fileset);
		project.addContent(_targetInstrument);
	}

	public void createTestTarget() {
		Element _targetTest = target("test", "", "init");

		// JUnit forks once for all tests and sets test.failed on failure instead of stopping the
		// build.
		Element _junit = junit("yes", "${basedir}", "test.failed");
		// Instrumented classes come before output.dir on the classpath, so the instrumented copies
		// are loaded in place of the originals.
		_junit.addContent(classpath("", "${instrumented.dir}"));
		_junit.addContent(classpath("", "${output.dir}"));
		_junit.addContent(classpath("cobertura.classpath", ""));
		_junit.addContent(classpath(classes_dir));
		_junit.addContent(formatter("xml"));
		// Runs only when the testcase property is set; batchtest below runs only when it is not,
		// so exactly one of the two runs.
		_junit.addContent(test("${testcase}", "${reports.xml.dir}", "testcase"));

		Element _batchTest = batchtest("${reports.xml.dir}", "testcase");
		Element _filesetTest = fileset("${testsrc.dir}");
		// Excludes take precedence, so FooTest.java runs but MockFooTest.java and ITestFoo.java do
		// not.
		_filesetTest.addContent(include("**/*Test*.java"));
		_filesetTest.addContent(include("**/*test*.java"));
		_filesetTest.addContent(include("**/*ALL*.java"));
		_filesetTest.addContent(include("**/*All*.java"));
		_filesetTest.addContent(exclude("**/*Mock*.java"));
		_filesetTest.addContent(exclude("**/ITest*.java"));
		_filesetTest.addContent(exclude("**/*Framework*.java"));
		_batchTest.addContent(_filesetTest);
		_junit.addContent(_batchTest);

		// Merges the TEST-*.xml results written by the formatter and renders them as framed HTML.
		Element _junitreport = junitreport("${reports.xml.dir}");
		Element _filesetTestReport = fileset("${reports.xml.dir}");
		_filesetTestReport.addContent(include("TEST-*.xml"));
		_junitreport.addContent(_filesetTestReport);
		_junitreport.addContent(report("frames", "${reports.html.dir}"));

		_targetTest.addContent(_junit);
		_targetTest.addContent(_junitreport);
		project.addContent(_targetTest);
	}

	public void createCoverageTarget() {
		// This is the default target. Its depends list sets the run order: init, compile, instrument,
		// test, then both reports. coverage-check is not part of it.
		Element _targetcoverage = target("coverage", "", "init,compile,instrument,test,coverage-report,alternate-coverage-report");
		project.addContent(_targetcoverage);
	}

	public void createCoverageCheckTarget() {
		Element _targetCoverageCheckTarget = target("coverage-check", "", "");
		// Thresholds are passed as Cobertura attribute values; this target runs only when named
		// explicitly.
		_targetCoverageCheckTarget.addContent(coberturacheck("34", "100"));
		project.addContent(_targetCoverageCheckTarget);
	}

	public void createCoverageReportTarget() {
		Element _targetCoverageReportTarget = target("coverage-report", "", "");
		// Writes one XML report per source folder, testcase folder included, all into
		// coverage.xml.dir.
		for (int i = 0; i < this.srcDir.length; i++) {
			_targetCoverageReportTarget.addContent(coberturareport("${src.dir" + i + "}", "${coverage.xml.dir}", "xml"));
		}
		project.addContent(_targetCoverageReportTarget);
	}

	public void createAlternativeReportTarget() {
		Element _targetAlternativeReportTarget = target("alternate-coverage-report", "", "");
		// With no srcdir, the HTML report takes its sources from the nested filesets added below.
		Element _coberturareport = coberturareport("", "${coverage.html.dir}", "");
		for (int i = 0; i < this.srcDir.length; i++) {
			// Cobertura 2.1.1 looks every fileset's files up in the last fileset's folder, so the
			// testcase source folder (not instrumented) is left out, as in the compile target.
			if (this.srcDir[i].equals(this.testcase_dir))
				continue;
			Element _fileset = fileset("${src.dir" + i + "}");
			_fileset.addContent(include("**/*.java"));
			_coberturareport.addContent(_fileset);
		}
		_targetAlternativeReportTarget.addContent(_coberturareport);
		project.addContent(_targetAlternativeReportTarget);
	}

	public String getCoberturaDir() {
		// Prefers lib/cobertura under the current working directory. If that is absent, it falls
		// back to the public repository path, made absolute (Ant resolves a relative one against
		// the build file's folder), without checking that this path exists.
		IClasspath _classpath = new Classpath();
		// A File with an empty name resolves to the current working directory.
		File file = new File("");
		String path = file.getAbsolutePath() + File.separatorChar + "lib" + File.separatorChar + "cobertura";
		file = new File(path);
		if (!file.exists()) {
			path = CommandUtil.getFullPath(_classpath.getPublicRepositoryPath() + File.separatorChar + "cobertura");
		}
		return path;
	}

	/**
	 * In this and the following element factories, an attribute is skipped when the argument is
	 * the "" literal, which is how the callers here pass "no value".
	 */
	public Element coberturacheck(String branchrate, String totallinerate) {
		Element _coberturacheck = new Element("cobertura-check");
		if (branchrate != "")
			_coberturacheck.setAttribute("branchrate", branchrate);
		if (totallinerate != "")
			_coberturacheck.setAttribute("totallinerate", totallinerate);
		return _coberturacheck;
	}

	/**
	 * Callers pass srcdir as either a ${src.dirN} reference or "" when nested filesets supply the
	 * sources.
	 */
	public Element coberturareport(String srcdir, String destdir, String format) {
		Element _coberturareport = new Element("cobertura-report");
		if (srcdir != "")
			_coberturareport.setAttribute("srcdir", srcdir);
		if (destdir != "")
			_coberturareport.setAttribute("destdir", destdir);
		if (format != "")
			_coberturareport.setAttribute("format", format);
		return _coberturareport;
	}

	public Element junitreport(String todir) {
		Element _junitreport = new Element("junitreport");
		if (todir != "")
			_junitreport.setAttribute("todir", todir);
		return _junitreport;
	}

	public Element report(String format, String todir) {
		Element _report = new Element("report");
		if (format != "")
			_report.setAttribute("format", format);
		if (todir != "")
			_report.setAttribute("todir", todir);
		return _report;
	}

	/**
	 * The "if" attribute makes Ant run this single test only when the named property is set.
	 */
	public Element test(String name, String todir, String ifProperty) {
		Element _test = new Element("test");
		if (name != "")
			_test.setAttribute("name", name);
		if (todir != "")
			_test.setAttribute("todir", todir);
		if (ifProperty != "")
			_test.setAttribute("if", ifProperty);
		return _test;
	}

	public Element batchtest(String todir, String unless) {
		Element _batchtest = new Element("batchtest");
		if (todir != "")
			_batchtest.setAttribute("todir", todir);
		if (unless != "")
			_batchtest.setAttribute("unless", unless);
		return _batchtest;
	}

	/**
	 * forkmode is emitted only together with fork.
	 */
	public Element junit(String fork, String dir, String failureProperty) {
		Element _junit = new Element("junit");
		if (fork != "") {
			_junit.setAttribute("fork", fork);
			_junit.setAttribute("forkmode", "once");
		}
		if (dir != "")
			_junit.setAttribute("dir", dir);
		if (failureProperty != "")
			_junit.setAttribute("failureProperty", failureProperty);
		return _junit;
	}

	public Element ignore(String regex) {
		Element _ignore = new Element("ignore");
		if (regex != "")
			_ignore.setAttribute("regex", regex);
		return _ignore;
	}

	/**
	 * The first argument is the attribute name ("file" or "dir") and the second is its value, so
	 * one factory covers both delete forms.
	 */
	public Element delete(String file, String filepath) {
		Element _delete = new Element("delete");
		if (file != "")
			_delete.setAttribute(file, filepath);
		return _delete;
	}

	public Element coberturainstrument(String todir) {
		Element _coberturainstrument = new Element("cobertura-instrument");
		if (todir != "")
			_coberturainstrument.setAttribute("todir", todir);
		return _coberturainstrument;
	}

	public Element javac(String srcdir, String destdir, String debug) {
		Element _javac = new Element("javac");
		if (srcdir != "")
			_javac.setAttribute("srcdir", srcdir);
		if (destdir != "")
			_javac.setAttribute("destdir", destdir);
		if (debug != "")
			_javac.setAttribute("debug", debug);
		return _javac;
	}

	public Element property(String name, String location) {
		Element _property = new Element("property");
		if (name != "")
			_property.setAttribute("name", name);
		if (location != "")
			_property.setAttribute("location", location);
		return _property;
	}

	public Element path(String id) {
		Element _path = new Element("path");
		if (id != "")
			_path.setAttribute("id", id);
		return _path;
	}

	public Element taskDef(String classpathref, String resource) {
		Element _taskDef = new Element("taskdef");
		if (classpathref != "")
			_taskDef.setAttribute("classpathref", classpathref);
		if (resource != "")
			_taskDef.setAttribute("resource", resource);
		return _taskDef;
	}

	public Element target(String name, String description, String depends) {
		Element _target = new Element("target");
		if (name != "")
			_target.setAttribute("name", name);
		if (description != "")
			_target.setAttribute("description", description);
		if (depends != "")
			_target.setAttribute("depends", depends);
		return _target;
	}

	public Element mkdir(String dir) {
		Element _mkdir = new Element("mkdir");
		if (dir != "")
			_mkdir.setAttribute("dir", dir);
		return _mkdir;
	}

	public Element fileset(String dir) {
		Element _fileset = new Element("fileset");
		if (dir != "")
			_fileset.setAttribute("dir", dir);
		return _fileset;
	}

	public Element include(String name) {
		Element _include = new Element("include");
		if (name != "")
			_include.setAttribute("name", name);
		return _include;
	}

	public Element exclude(String rule) {
		Element _exclude = new Element("exclude");
		if (rule != "")
			_exclude.setAttribute("name", rule);
		return _exclude;
	}

	public Element classpath(String refid, String location) {
		Element _classpath = new Element("classpath");
		if (refid != "")
			_classpath.setAttribute("refid", refid);
		if (location != "")
			_classpath.setAttribute("location", location);
		return _classpath;
	}

	/**
	 * Unlike the other factories, this one tests for emptiness with isEmpty. The value goes into
	 * "path", which accepts a separator-joined list, and a null argument throws.
	 */
	public Element classpath(String location) {
		Element _classpath = new Element("classpath");
		if (!location.isEmpty())
			_classpath.setAttribute("path", location);
		return _classpath;
	}

	/**
	 * Builds an element named "batchTest" with a capital T; this is distinct from batchtest above.
	 */
	public Element batchTest(String todir) {
		Element _batchTest = new Element("batchTest");
		if (todir != "")
			_batchTest.setAttribute("todir", todir);
		return _batchTest;
	}

	public Element formatter(String type) {
		Element _formatter = new Element("formatter");
		if (type != "")
			_formatter.setAttribute("type", type);
		return _formatter;
	}

	/**
	 * The IOException is printed and rethrown unchecked, so the caller learns the file was not
	 * written.
	 */
	public void SaveBuildXmlFile(String build_xml) { /* build.xml's path(InFolder) */
		// Pretty format indents the output and puts each element on its own line.
		Format format = Format.getPrettyFormat();
		XMLOutputter outputter = new XMLOutputter(format);
		// The output file is created or overwritten; try-with-resources closes it even when
		// writing fails.
		try (FileOutputStream output_file = new FileOutputStream(new File(build_xml))) {
			// The same XML is echoed to standard output before it is written to the file.
			outputter.output(doc, System.out);
			outputter.output(doc, output_file);
		} catch (IOException e) {
			System.out.println(e.getMessage());
			throw new RuntimeException(e);
		}
	}
}
