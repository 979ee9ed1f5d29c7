package ntut.csie.jcis.resource.core.internal;

import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.IWorkspaceRoot;
import ntut.csie.jcis.resource.core.ResourceException;

/**
 * The workspace folder; each sub-folder holding _metadata/ is a project. A relative path is taken
 * from the working directory.
 */
public class WorkspaceRoot extends Container implements IWorkspaceRoot {

	public WorkspaceRoot(String aPath) {
		super(null, new java.io.File(aPath));
		m_root = this;
	}

	/**
	 * A new project object on every call.
	 */
	@Override
	public IProject getProject(String aProjectName) {
		java.io.File theFile = new java.io.File(m_file, aProjectName);
		if (!theFile.isDirectory())
			throw new ResourceException("Project not found: " + theFile.getPath());
		return new Project(this, theFile);
	}

	@Override
	public IProject cloneProject(String aProjectName) {
		return getProject(aProjectName);
	}
}
