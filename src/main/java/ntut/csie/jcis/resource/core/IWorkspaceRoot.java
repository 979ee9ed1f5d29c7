package ntut.csie.jcis.resource.core;

/**
 * The workspace: a folder whose sub-folders are projects.
 */
public interface IWorkspaceRoot extends IContainer {
	/**
	 * ResourceException when the project folder does not exist.
	 */
	IProject getProject(String aProjectName);

	/**
	 * A fresh project object, so executed paths added to it stay with it.
	 */
	IProject cloneProject(String aProjectName);
}
