/*
 * Builds a class path string for one workspace project. getLibraryClasspath takes the library
 * entries from getLibraryPaths and then adds the caller's entries in the order
 * appendUsrDefinedClasspath received them. getLibraryPaths reads the entries from the project
 * description and joins each one to the project's full path. The workspace root and project name
 * must be set, by a constructor or the setters, before either library method runs; the no-argument
 * constructor leaves both null.
 */
package ntut.csie.jcis.resource.core.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ntut.csie.jcis.project.core.internal.ProjectDescription;
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IPath;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.IWorkspaceRoot;

/**
 * The class path of a workspace project: its library jars, then entries appended by the caller.
 */
public class Classpath implements IClasspath {
	/**
	 * System property read by getPublicRepositoryPath; the method returns null when it is unset.
	 */
	private static final String LIB_PATH_PROPERTY = "ntut.csie.jcis.LibPath";

	private IWorkspaceRoot m_workspaceRoot = null;
	private String m_projectName = null;
	private List<String> m_usrDefinedClasspath = new ArrayList<String>();

	public Classpath() {
	}

	public Classpath(IWorkspaceRoot aWorkspaceRoot, String aProjectName) {
		m_workspaceRoot = aWorkspaceRoot;
		m_projectName = aProjectName;
	}

	public Classpath(IWorkspaceRoot aWorkspaceRoot, IProject aProject) {
		this(aWorkspaceRoot, aProject.getName());
	}

	@Override
	public void setWorkspaceRoot(IWorkspaceRoot aWorkspaceRoot) {
		m_workspaceRoot = aWorkspaceRoot;
	}

	@Override
	public void setProjectName(String aProjectName) {
		m_projectName = aProjectName;
	}

	@Override
	public String getPublicRepositoryPath() {
		return System.getProperty(LIB_PATH_PROPERTY);
	}

	@Override
	public String getSystemClasspath() {
		return System.getProperty("java.class.path");
	}

	@Override
	public String[] getLibraryPaths() {
		// getProject throws ResourceException when the project folder does not exist.
		String theProjectPath = m_workspaceRoot.getProject(m_projectName)
				.getFullPath().getPathString();
		IPath[] theLibraries = new ProjectDescription(theProjectPath).getLibraries();
		String[] thePaths = new String[theLibraries.length];
		for (int i = 0; i < theLibraries.length; i++) {
			// Path collapses doubled slashes, so project "/ws/p" and library "/lib/a.jar" give
			// "/ws/p/lib/a.jar", the same as library "lib/a.jar".
			thePaths[i] = new Path(theProjectPath).append(
					theLibraries[i].getPathString()).getPathString();
		}
		return thePaths;
	}

	@Override
	public void appendUsrDefinedClasspath(String aPath) {
		m_usrDefinedClasspath.add(aPath);
	}

	@Override
	public String getLibraryClasspath() {
		List<String> theEntries = new ArrayList<String>();
		for (String thePath : getLibraryPaths())
			theEntries.add(thePath);
		theEntries.addAll(m_usrDefinedClasspath);

		StringBuilder theClasspath = new StringBuilder();
		// A separator goes only between entries, so two entries give "a:b" on Unix and "a;b" on
		// Windows, and no entries give "".
		for (int i = 0; i < theEntries.size(); i++) {
			if (i > 0)
				theClasspath.append(File.pathSeparator);
			theClasspath.append(theEntries.get(i));
		}
		return theClasspath.toString();
	}
}
