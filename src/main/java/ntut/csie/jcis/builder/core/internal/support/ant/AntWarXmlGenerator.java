/*
 * Produces an Ant script that assembles a web application into a war file. Targets chain makeDir,
 * compile, copyDir and War through depends, and the default target depends on War. War packs a
 * staging copy of WebContent built under output.dir, then calls clean to delete that staging copy
 * and copy the war file into output.dir. The compile classpath joins Tomcat jars, WEB-INF/lib jars
 * and lib jars through path ids that are declared among the properties.
 */
package ntut.csie.jcis.builder.core.internal.support.ant;

import org.jdom.Element;

public class AntWarXmlGenerator extends AbstractAntScriptGenerator{
	private String m_warPath = "";
	
	private final String OUTPUT_DIR = "output.dir";
	private final String WAR_FILE = "war.file";
	
	/**
	 * Directory whose jars, at any depth, make up the tomcatlib path.
	 */
	private String m_tomcatLib = "";
	
	public AntWarXmlGenerator(String projectName, String basedir, String buildDir, String classpath, String warPath, String tomcatLib) {
		super(projectName, basedir, buildDir, classpath);
		m_warPath = warPath;
		m_buildFileName = "AntWarBuild.xml";
		m_tomcatLib=tomcatLib;
	}
	
	protected void createEachTask() {
		//新增資料夾
		Element mkWarDirTask = new Element("mkdir");
		mkWarDirTask.setAttribute("dir", getPropertyString("warDir"));
		Element mkBinDirTask = new Element("mkdir");
		mkBinDirTask.setAttribute("dir", getPropertyString("warDir.webDir.webInf.binDir"));
		Element mkDirTarget = createTarget("makeDir", "");
		mkDirTarget.addContent(mkWarDirTask);
		mkDirTarget.addContent(mkBinDirTask);
		
		//編譯
		Element tool = new Element("javac");
		// Both javac steps compile from the basedir-relative tools and java directories into the
		// staged WEB-INF/classes, using the compile.classpath path that createProperties declares.
		tool.setAttribute("srcdir", "tools");
		tool.setAttribute("destdir", getPropertyString("warDir.webDir.webInf.binDir"));
		tool.addContent(createClasspath("compile.classpath", ""));
		
		Element java = new Element("javac");
		java.setAttribute("srcdir", "java");
		java.setAttribute("destdir", getPropertyString("warDir.webDir.webInf.binDir"));
		java.addContent(createClasspath("compile.classpath", ""));
		
		Element compile = createTarget("compile", "makeDir");
		compile.addContent(tool);
		compile.addContent(java);
		
		//拉檔案
		Element copyFileset = createCopy("", getPropertyString("warDir.webDir"));
		copyFileset.addContent(createFileset(getPropertyString("webDir")));
		
		Element copySrcDoc = createCopy("", getPropertyString("warDir.webDir.webInf.binDir"));
			Element srcDocFileset = createFileset(getPropertyString("srcDir"));
			srcDocFileset.addContent(createInclude("*.*"));
		copySrcDoc.addContent(srcDocFileset);
		
		Element copyDir = createTarget("copyDir", "compile");
		copyDir.addContent(copyFileset);
		copyDir.addContent(copySrcDoc);
		
		//刪除暫存資料夾
		Element delete = new Element("delete");
		delete.setAttribute("dir", getPropertyString("warDir.webDir"));
		
		Element clean = createTarget("clean", "");
		clean.addContent(delete);
		// Copies the built war file into output.dir once the staging WebContent has been removed.
		clean.addContent(createCopy(getPropertyString(WAR_FILE), getPropertyString(OUTPUT_DIR)));
		
		// War is written first, but Ant runs targets by their depends chain, so the order in the
		// file does not change execution order.
		m_project.addContent(createWarTask());
		m_project.addContent(mkDirTarget);
		m_project.addContent(compile);
		m_project.addContent(copyDir);
		m_project.addContent(clean);
	}

	protected void createProperties() {
		//常數
		Element _outputDir = createProperty(OUTPUT_DIR, m_buildDir);
		
		Element _warFile = createProperty(WAR_FILE, m_warPath);
		
		Element webDir = createProperty("webDir", "WebContent");
		
		Element webDir_webInf = createProperty("webDir.webInf", "WebContent/WEB-INF");
		
		Element webDir_webInf_lib = createProperty("webDir.webInf.lib", "WebContent/WEB-INF/lib");
		
				
		//暫存目錄設定
		Element warDir = createProperty("warDir", getPropertyString(OUTPUT_DIR));
		Element warDir_webDir = createProperty("warDir.webDir", getPropertyString("warDir") + "/WebContent");
		Element warDir_webDir_webInf = createProperty("warDir.webDir.webInf", getPropertyString("warDir.webDir") + "/WEB-INF");
		// For example, output.dir "/b" gives warDir "/b", warDir.webDir "/b/WebContent" and this
		// binDir "/b/WebContent/WEB-INF/classes".
		Element warDir_webDir_webInf_binDir = createProperty("warDir.webDir.webInf.binDir", getPropertyString("warDir.webDir.webInf") + "/classes");
		
		//java檔目錄
		Element srcDir = createProperty("srcDir","java");
		
		// tomcatlib must be declared before compile.classpath, which pulls it in by refid.
		Element tomcatClasspath = new Element("path");
		tomcatClasspath.setAttribute("id", "tomcatlib");
			Element tomcatFileset = createFileset(m_tomcatLib);
			tomcatFileset.addContent(createInclude("**/*.jar"));
		tomcatClasspath.addContent(tomcatFileset);
		
		Element classpath = new Element("path");
		classpath.setAttribute("id", "compile.classpath");
			Element path = new Element("path");
			path.setAttribute("refid", "tomcatlib");
			
			Element webLibFileset = createFileset(getPropertyString("webDir.webInf.lib"));
			webLibFileset.addContent(createInclude("**/*.jar"));
			
			Element libFileset = createFileset("lib");
			libFileset.addContent(createInclude("**/*.jar"));
			
		classpath.addContent(path);
		classpath.addContent(webLibFileset);
		classpath.addContent(libFileset);
		
		
		//加入path
		m_project.addContent(_outputDir);
		m_project.addContent(_warFile);
		
		m_project.addContent(webDir);
		m_project.addContent(webDir_webInf);
		m_project.addContent(webDir_webInf_lib);
		
		// These must be added in this order: Ant expands a property value when the property is
		// defined, so each staging property needs the one it refers to already set.
		m_project.addContent(warDir);
		m_project.addContent(warDir_webDir);
		m_project.addContent(warDir_webDir_webInf);
		m_project.addContent(warDir_webDir_webInf_binDir);
		
		m_project.addContent(srcDir);
		
		//classpath
		
		m_project.addContent(tomcatClasspath);

		
		m_project.addContent(classpath);
	}
	
	private Element createPathElement(String location){
		Element pathElement = new Element("pathelement");
		if(location != ""){
			pathElement.setAttribute("location", location);
		}
		return pathElement;
	}
	
	private Element createFileset(String directory){
		Element fileset = new Element("fileset");
		if(directory != ""){
			fileset.setAttribute("dir", directory);
		}
		return fileset;
	}
	
	private Element createInclude(String name){
		Element include = new Element("include");
		if(name != ""){
			include.setAttribute("name", name);
		}
		return include;
	}

	
	private Element createCopy(String file, String todir){
		Element copy = new Element("copy");
		if(file != ""){
			copy.setAttribute("file", file);
		}
		
		if(todir != ""){
			copy.setAttribute("todir", todir);
		}
		return copy;
	}
	
	protected void createDefaultTask() {
		//<target name="default" depends="War" />
		String depends = "War";
		Element _default = createTarget(m_defaultTargetName, depends);		
		m_project.addContent(_default);
	}

	private Element createWarTask(){
		Element _warTask = new Element("war");
		//<war basedir="${warDir.webDir}" destfile="${war.file}" webxml="${warDir.webDir.webInf}/web.xml" />
		_warTask.setAttribute("basedir", getPropertyString("warDir.webDir"));
		_warTask.setAttribute("destfile", getPropertyString(WAR_FILE));
		_warTask.setAttribute("webxml", getPropertyString("warDir.webDir.webInf")+"/web.xml");
		
		//delete暫存資料夾
		Element antCall = new Element("antcall");
		// Runs clean after the war is built, deleting the staging WebContent and copying the war
		// into output.dir; clean is not in any depends chain, so this call is what triggers it.
		antCall.setAttribute("target", "clean");
		
		//執行動作的task
		Element _warTarget = createTarget("War", "copyDir");
		_warTarget.addContent(_warTask);
		_warTarget.addContent(antCall);
		
		
		return _warTarget;
	}
}
