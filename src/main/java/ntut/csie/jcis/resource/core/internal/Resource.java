package ntut.csie.jcis.resource.core.internal;

import java.io.File;

import ntut.csie.jcis.resource.core.IContainer;
import ntut.csie.jcis.resource.core.IPath;
import ntut.csie.jcis.resource.core.IResource;
import ntut.csie.jcis.resource.core.IResourceVisitor;

/**
 * A file-system entry under the workspace root.
 */
public abstract class Resource implements IResource {
	protected WorkspaceRoot m_root;
	protected File m_file;

	protected Resource(WorkspaceRoot aRoot, File aFile) {
		m_root = aRoot;
		m_file = aFile.getAbsoluteFile().toPath().normalize().toFile();
	}

	File getIoFile() {
		return m_file;
	}

	@Override
	public String getName() {
		return m_file.getName();
	}

	@Override
	public IPath getFullPath() {
		return new Path(m_file.getPath());
	}

	@Override
	public IPath getPath() {
		return new Path(m_root.getIoFile().toPath().relativize(m_file.toPath()).toString());
	}

	/**
	 * The folder holding this resource: the workspace root for a project, the project for an entry
	 * directly in it; null for the root itself.
	 */
	@Override
	public IContainer getParent() {
		File theRootFile = m_root.getIoFile();
		if (m_file.equals(theRootFile))
			return null;
		File theParent = m_file.getParentFile();
		if (theParent.equals(theRootFile))
			return m_root;
		if (theParent.getParentFile().equals(theRootFile))
			return m_root.getProject(theParent.getName());
		return new Folder(m_root, theParent);
	}

	@Override
	public String getFileExtension() {
		String theName = getName();
		int theIndex = theName.lastIndexOf('.');
		if (theIndex == -1)
			return "";
		return theName.substring(theIndex);
	}

	@Override
	public void accept(IResourceVisitor aVisitor) {
		aVisitor.visit(this);
	}
}
