/*
 * Gives folder-like resources child lookup and a depth-first walk. getFolder and getFile resolve a
 * relative path against this container's directory without checking that it exists. accept visits
 * this container first, then each child in sorted order, going through createResource so that
 * sub-directories are walked too.
 */
package ntut.csie.jcis.resource.core.internal;

import java.util.Arrays;

import ntut.csie.jcis.resource.core.IContainer;
import ntut.csie.jcis.resource.core.IFile;
import ntut.csie.jcis.resource.core.IFolder;
import ntut.csie.jcis.resource.core.IResourceVisitor;

/**
 * A folder-like resource. accept() visits it, then everything under it, children by name.
 */
public abstract class Container extends Resource implements IContainer {

	protected Container(WorkspaceRoot aRoot, java.io.File aFile) {
		super(aRoot, aFile);
	}

	@Override
	public IFolder getFolder(String aPath) {
		return new Folder(m_root, new java.io.File(m_file, aPath));
	}

	@Override
	public IFile getFile(String aPath) {
		return new File(m_root, new java.io.File(m_file, aPath));
	}

	@Override
	public void accept(IResourceVisitor aVisitor) {
		aVisitor.visit(this);
		// listFiles returns null for a missing or unreadable directory, so the walk then ends
		// after visiting this container.
		java.io.File[] theChildren = m_file.listFiles();
		if (theChildren == null)
			return;
		// Sorting fixes the visit order, which listFiles alone does not guarantee.
		Arrays.sort(theChildren);
		for (java.io.File theChild : theChildren) {
			createResource(m_root, theChild).accept(aVisitor);
		}
	}

	/**
	 * A Folder for a directory, otherwise a File.
	 */
	static Resource createResource(WorkspaceRoot aRoot, java.io.File aFile) {
		if (aFile.isDirectory())
			return new Folder(aRoot, aFile);
		return new File(aRoot, aFile);
	}
}
