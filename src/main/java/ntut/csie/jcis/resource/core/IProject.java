package ntut.csie.jcis.resource.core;

import ntut.csie.jcis.project.core.IProjectBuildInfo;
import ntut.csie.jcis.project.core.IProjectDescription;

/**
 * A project: a folder of the workspace holding _metadata/.
 */
public interface IProject extends IContainer {
	/**
	 * Reads _metadata/project.xml; ResourceException when it cannot be read.
	 */
	IProjectDescription getProjectDesc();

	/**
	 * The same as getFullPath().
	 */
	IPath getLocation();

	IWorkspaceRoot getWorkspaceRoot();

	IProjectBuildInfo getProjectBuildInfo();

	/**
	 * Adds a project-relative path, e.g. "/src/a". Once a project has any, accept() visits only
	 * those paths.
	 */
	void addExecutedPath(String aPath);
}
