/*
 * Builds an Ant build script as a JDOM tree and writes it to disk. createScript is a template
 * method. It makes the project element, then lets a subclass add its properties, its task targets
 * and its default target through three hooks, and only then wraps the project in a document. The
 * small element factories and getPropertyString serve those hooks. SaveBuildXmlFile serialises the
 * document that createScript built, so it has to run after createScript.
 */
package ntut.csie.jcis.builder.core.internal.support.ant;

import agile.exception.RL;
import agile.exception.Robustness;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ntut.csie.jcis.core.util.CloseStreamUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public abstract class AbstractAntScriptGenerator implements IAntScriptGenerator{
	protected String m_buildFileName = "build.xml";
	/**
	 * The project's default attribute names this target, so each subclass's createDefaultTask must
	 * add a target with exactly this name, as both subclasses here do through createTarget.
	 */
	protected final String m_defaultTargetName = "default";
	protected String m_rootPath = "";
	protected String m_buildDir = "";
	protected String m_classPath = "";
	protected String m_projectName = "";
	/**
	 * Stays null until createScript has run; SaveBuildXmlFile writes whatever this field holds at
	 * the time it is called.
	 */
	protected Document m_doc = null;
	protected Element m_project = null;
	protected Element m_default = null;
	
	public AbstractAntScriptGenerator() {
		
	}
		
	public AbstractAntScriptGenerator(String projectName, String basedir, String buildDir, String classpath) {
		m_projectName = projectName;
		m_buildDir = buildDir;	
		m_rootPath = basedir;
		m_classPath = classpath;
	}

	public String getBuildFileName() {
		return m_buildFileName;
	}

	protected abstract void createEachTask();
	protected abstract void createProperties();
	protected abstract void createDefaultTask();
	
	private void createProject() {
		m_project = new Element("project");
		m_project.setAttribute("name", m_projectName);
		m_project.setAttribute("default", m_defaultTargetName);
		m_project.setAttribute("basedir", m_rootPath);
	}
	
	/**
	 * The order matters: m_project must exist before the hooks append to it, and properties are
	 * appended before targets so they come first in the written file. Calling this again starts a
	 * fresh project element and replaces the document.
	 */
	public void createScript() {
		createProject();
		createProperties();
		createEachTask();
		createDefaultTask();
		
		m_doc = new Document(m_project);
	}
	

	protected Element createClasspath(String refid, String location){
		Element _classpath = new Element("classpath");
		if(refid != ""){
			_classpath.setAttribute("refid", refid);
		}
		if(location != ""){
			_classpath.setAttribute("location", location);
		}
		return _classpath;
	}
	
	/**
	 * Unlike the two-argument form, which writes a location attribute, this one puts the value
	 * into a path attribute.
	 */
	protected Element createClasspath(String location){
		Element _classpath = new Element("classpath");
		if(location != ""){
			_classpath.setAttribute("path", location);
		}
		return _classpath;
	}
	
	protected Element createProperty(String name, String location){
		Element _property = new Element("property");
		if(name != ""){
			_property.setAttribute("name", name);
		}
		if(location != ""){
			_property.setAttribute("location", location);
		}
		return _property;
	}

	protected Element createTarget(String name, String depends){
		Element _target = new Element("target");
		if(name != ""){
			_target.setAttribute("name", name);
		}
		if(depends != ""){
			_target.setAttribute("depends", depends);
		}
		return _target;
	}
	
	protected Element createDelete(String dir){
		Element _delete = new Element("delete");
		_delete.setAttribute("dir", dir);
		return _delete;
	}
	
	protected Element createMkdir(String dir){
		Element _mkdir = new Element("mkdir");
		_mkdir.setAttribute("dir", dir);
		return _mkdir;
	}

	//%Robustness action=[RuntimeException], reason=[Inverse action of IOExcpetion]
	@Robustness(@RL(level=1, exception=RuntimeException.class))
	public void SaveBuildXmlFile(String build_xml){
		// Pretty format indents nested elements, so the saved build file is readable.
		Format format = Format.getPrettyFormat();
		XMLOutputter outputter = new XMLOutputter(format);
		
		FileOutputStream output_file = null;
		
		try {
			output_file = new FileOutputStream(new File(build_xml));
			outputter.output(m_doc, output_file);
		}
		catch (IOException e) {
			// I/O failures surface as an unchecked exception wrapping the cause, and the finally
			// block still closes the stream.
			throw new RuntimeException(e);
		}
		finally {
			CloseStreamUtil.close(output_file);
		}		
	}
	
	/**
	 * Wraps a name as an Ant property reference; for example "jar.file" becomes "${jar.file}",
	 * which Ant expands when the script runs.
	 */
	protected String getPropertyString(String property) {
		return "${" + property + "}";
	}
}
