/*
 * The constructor parses the project file once and keeps its root element; every getter then reads
 * that element on demand and builds new objects on each call, so later edits to the file are not
 * seen. Missing attributes fall back to "" (or "0" for the build count), and missing elements give
 * empty arrays, an empty path or a null repository.
 */
package ntut.csie.jcis.project.core.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ntut.csie.jcis.core.util.XmlFileUtil;
import ntut.csie.jcis.project.core.ICVS;
import ntut.csie.jcis.project.core.IProjectBuildInfo;
import ntut.csie.jcis.project.core.IProjectDescription;
import ntut.csie.jcis.project.core.IProjectReference;
import ntut.csie.jcis.resource.core.IPath;
import ntut.csie.jcis.resource.core.ResourceException;
import ntut.csie.jcis.resource.core.internal.Path;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Reads <project>/_metadata/project.xml when constructed:
 * <project displayName=".." version=".." buildCount=".."> with <src path/>, <output path/>,
 * <library path/>, <reference artifactId/> and <cvs .../> children.
 */
public class ProjectDescription implements IProjectDescription, IProjectBuildInfo {
	/**
	 * Resolved against the project folder, e.g. /ws/p gives /ws/p/_metadata/project.xml on a
	 * Unix-like system.
	 */
	private static final String PROJECT_FILE = "_metadata" + File.separator + "project.xml";

	private Element m_root;

	/**
	 * ResourceException when the file cannot be read.
	 */
	public ProjectDescription(String aProjectPath) {
		File theFile = new File(aProjectPath, PROJECT_FILE);
		try {
			Document theDocument = XmlFileUtil.LoadXmlFile(theFile.getPath());
			m_root = theDocument.getRootElement();
		} catch (Exception e) {
			throw new ResourceException("Cannot read project description: "
					+ theFile.getPath(), e);
		}
	}

	@Override
	public IPath[] getSrc() {
		return getPaths("src");
	}

	@Override
	public IPath getOutput() {
		Element theOutput = m_root.getChild("output");
		if (theOutput == null)
			return new Path("");
		return new Path(theOutput.getAttributeValue("path", ""));
	}

	/**
	 * The project-relative paths of the library jars.
	 */
	public IPath[] getLibraries() {
		return getPaths("library");
	}

	@Override
	public String getVersion() {
		return m_root.getAttributeValue("version", "");
	}

	@Override
	public String getDisplayName() {
		return m_root.getAttributeValue("displayName", "");
	}

	@Override
	public int getBuildCount() {
		// The value is trimmed first, so buildCount=" 12 " gives 12; text that is not an integer
		// throws NumberFormatException.
		return Integer.parseInt(m_root.getAttributeValue("buildCount", "0").trim());
	}

	@Override
	public ICVS getCVS() {
		Element theCvs = m_root.getChild("cvs");
		if (theCvs == null)
			return null;
		// The XML attributes "module" and "user" fill the module name and the user ID.
		return new CVS(theCvs.getAttributeValue("connectionType", ""),
				theCvs.getAttributeValue("host", ""),
				theCvs.getAttributeValue("repositoryPath", ""),
				theCvs.getAttributeValue("module", ""),
				theCvs.getAttributeValue("user", ""),
				theCvs.getAttributeValue("password", ""));
	}

	@Override
	public IProjectReference[] getProjectReferences() {
		List<IProjectReference> theReferences = new ArrayList<IProjectReference>();
		for (Object theChild : m_root.getChildren("reference")) {
			// No default is given here, so a reference without an artifactId yields a null ID.
			theReferences.add(new ProjectReference(((Element) theChild)
					.getAttributeValue("artifactId")));
		}
		return theReferences.toArray(new IProjectReference[theReferences.size()]);
	}

	@Override
	public IProjectReference[] getInternalReferences() {
		// Every reference counts as internal, so this is a fresh array of the same references.
		return getProjectReferences();
	}

	private IPath[] getPaths(String aElementName) {
		List<IPath> thePaths = new ArrayList<IPath>();
		for (Object theChild : m_root.getChildren(aElementName)) {
			// Children are kept in document order; one with no path attribute gives an empty path.
			thePaths.add(new Path(((Element) theChild).getAttributeValue("path", "")));
		}
		return thePaths.toArray(new IPath[thePaths.size()]);
	}
}
