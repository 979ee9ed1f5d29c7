/*
 * Produces an Ant script that packs compiled classes into a jar. When the given source directory
 * exists, a Compile target first compiles it into bin2 under the root path and the Jar target
 * depends on it. Otherwise Jar packs the existing build directory. Which targets appear is decided
 * by checking the file system while the script is generated, not when Ant runs it.
 */
package ntut.csie.jcis.builder.core.internal.support.ant;

import java.io.File;

import org.jdom.Element;

public class AntJarXmlGenerator extends AbstractAntScriptGenerator{
	private String m_jarPath = "";
	private String m_manifestPath = "";
	private String m_sourceDirPath = "";
	
	private final String OUTPUT_DIR = "output.dir";
	private final String JAR_FILE = "jar.file";
		
	public AntJarXmlGenerator(String projectName, String basedir, String buildDir, String classpath, String jarPath, String manifestPath) {
		super(projectName, basedir, buildDir, classpath);
		m_jarPath = jarPath;
		m_manifestPath = manifestPath;
		m_buildFileName = "AntJarBuild.xml";
	}
	
	public AntJarXmlGenerator(String projectName, String basedir, String buildDir, String classpath, String jarPath, String manifestPath, String sourceDirPath) {
		super(projectName, basedir, buildDir, classpath);
		m_jarPath = jarPath;
		m_manifestPath = manifestPath;
		m_buildFileName = "AntJarBuild.xml";
		m_sourceDirPath = sourceDirPath;
	}
	
	private Element createJarTask(){
		Element _jarTask = new Element("jar");
		//<jar jarfile="${jar.file}" basedir="${output.dir}" />
		_jarTask.setAttribute("jarfile", getPropertyString(JAR_FILE));
		_jarTask.setAttribute("basedir", getPropertyString(OUTPUT_DIR));
		// The manifest attribute appears only when a manifest path was given.
		if (!m_manifestPath.isEmpty()) {
			_jarTask.setAttribute("manifest", m_manifestPath);
		}	
		Element _jarTarget = createTarget("Jar", "");
		
		//讓最後打jar包，依賴於Compile
		if (isUserSourcePathAssign()) {
			// Compile is only added to the script under this same check, so the dependency is set
			// under it too.
			_jarTarget.setAttribute("depends", "Compile");
		}
		
		_jarTarget.addContent(_jarTask);
		return _jarTarget;
	}
	
	private Element createCompileTask() {
		String _dir;
		
		Element _mkdir = new Element("mkdir");
		//新增build的資料夾
		_dir = m_rootPath + "/" + "bin2";
		_mkdir.setAttribute("dir", _dir);
		
		Element _javac = new Element("javac");
		_javac.setAttribute("srcdir", m_sourceDirPath);
		_javac.setAttribute("destdir", _dir);
		_javac.setAttribute("classpath", m_classPath);
		
		Element _compileTarget = createTarget("Compile", "");
		
		
		_compileTarget.addContent(_mkdir);
		_compileTarget.addContent(_javac);

		return _compileTarget;
	}
	
	protected void createEachTask() {
		//建立編譯的Task
		if (isUserSourcePathAssign())
			m_project.addContent(createCompileTask());
		
		m_project.addContent(createJarTask());
	}

	protected void createProperties() {
		Element _outputDir;
			
		_outputDir = createProperty(OUTPUT_DIR, m_buildDir);
		if (isUserSourcePathAssign()) {
			// Replaces the build-dir property made above, so the jar packs the freshly compiled
			// classes; for example, root "/p" gives output.dir "/p/bin2".
			String _new_Output_Dir = m_rootPath + "/" + "bin2";
			_outputDir = createProperty(OUTPUT_DIR, _new_Output_Dir);
		}
		
		Element _jarFile = createProperty(JAR_FILE, m_jarPath);
		

		m_project.addContent(_outputDir);
		m_project.addContent(_jarFile);
	}

	protected void createDefaultTask() {
		//<target name="default" depends="Jar" />
		String depends = "Jar";
		Element _default = createTarget(m_defaultTargetName, depends);		
		m_project.addContent(_default);
	}
	
	/**
	 * check the source path is assigned or not
	 * @return source path file exists => true, if false otherwise.
	 */
	private boolean isUserSourcePathAssign() {
		// Checked anew by each of its three callers, so all of them follow the file system as it
		// is at generation time.
		File _source_dir = new File(m_sourceDirPath);
		
		return _source_dir.exists();
	}
}
