package ntut.csie.jcis.project.core;

import ntut.csie.jcis.resource.core.IPath;

/**
 * What _metadata/project.xml says about a project. Folders are project-relative, e.g. "/src".
 */
public interface IProjectDescription {
	IPath[] getSrc();

	IPath getOutput();

	String getVersion();

	String getDisplayName();

	/**
	 * The source repository; null when the project names none.
	 */
	ICVS getCVS();

	IProjectReference[] getProjectReferences();

	/**
	 * The references to projects of the same workspace: all of them.
	 */
	IProjectReference[] getInternalReferences();
}
