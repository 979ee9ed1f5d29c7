package ntut.csie.jcis.resource.core;

/**
 * The class path of a workspace project.
 */
public interface IClasspath {
	void setWorkspaceRoot(IWorkspaceRoot aWorkspaceRoot);

	void setProjectName(String aProjectName);

	/**
	 * The tool repository: the system property ntut.csie.jcis.LibPath.
	 */
	String getPublicRepositoryPath();

	/**
	 * The system property java.class.path.
	 */
	String getSystemClasspath();

	/**
	 * The absolute paths of the project's library jars.
	 */
	String[] getLibraryPaths();

	void appendUsrDefinedClasspath(String aPath);

	/**
	 * The library jars, then the appended entries, joined by File.pathSeparator.
	 */
	String getLibraryClasspath();
}
