/*
 * A workspace project: a Container whose description is built lazily and shared by getProjectDesc
 * and getProjectBuildInfo. Its walk can be narrowed to executed paths, which must be added before
 * accept runs. The root's getProject makes a new Project on every call, so the cached description
 * and the executed paths live only in that one object.
 */
package ntut.csie.jcis.resource.core.internal;

import java.util.ArrayList;
import java.util.List;

import ntut.csie.jcis.project.core.IProjectBuildInfo;
import ntut.csie.jcis.project.core.IProjectDescription;
import ntut.csie.jcis.project.core.internal.ProjectDescription;
import ntut.csie.jcis.resource.core.IPath;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.IResourceVisitor;
import ntut.csie.jcis.resource.core.IWorkspaceRoot;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A project folder of the workspace. Its description is read once, when first asked for.
 */
public class Project extends Container implements IProject {
	private static final Log log = LogFactory.getLog(Project.class);

	/**
	 * Project-relative paths that accept resolves against the project folder; duplicates are kept,
	 * so such a path is visited twice.
	 */
	private List<String> m_executedPaths = new ArrayList<String>();
	private ProjectDescription m_description = null;

	public Project(WorkspaceRoot aRoot, java.io.File aFile) {
		super(aRoot, aFile);
	}

	@Override
	public IProjectDescription getProjectDesc() {
		return getDescription();
	}

	@Override
	public IProjectBuildInfo getProjectBuildInfo() {
		return getDescription();
	}

	private ProjectDescription getDescription() {
		// Built on first use, so an unreadable description only shows up when it is asked for;
		// later calls return the same object.
		if (m_description == null)
			m_description = new ProjectDescription(m_file.getPath());
		return m_description;
	}

	@Override
	public IPath getLocation() {
		return getFullPath();
	}

	@Override
	public IWorkspaceRoot getWorkspaceRoot() {
		return m_root;
	}

	@Override
	public void addExecutedPath(String aPath) {
		m_executedPaths.add(aPath);
	}

	/**
	 * Without executed paths, visits the whole project; otherwise only what each executed path
	 * names. A path that does not exist is skipped.
	 */
	@Override
	public void accept(IResourceVisitor aVisitor) {
		if (m_executedPaths.isEmpty()) {
			super.accept(aVisitor);
			return;
		}
		for (String thePath : m_executedPaths) {
			// Resolved under the project folder, so "src/a" in project "/ws/p" names
			// "/ws/p/src/a".
			java.io.File theFile = new java.io.File(m_file, thePath);
			if (theFile.exists())
				createResource(m_root, theFile).accept(aVisitor);
			else
				log.debug("executed path not found: " + theFile.getPath());
		}
	}
}
