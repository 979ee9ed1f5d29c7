/*
 * A directory resource that reports whether it exists and creates itself, along with any missing
 * parent directories.
 */
package ntut.csie.jcis.resource.core.internal;

import ntut.csie.jcis.resource.core.IFolder;
import ntut.csie.jcis.resource.core.ResourceException;

public class Folder extends Container implements IFolder {

	public Folder(WorkspaceRoot aRoot, java.io.File aFile) {
		super(aRoot, aFile);
	}

	@Override
	public boolean exists() {
		return m_file.isDirectory();
	}

	@Override
	public void create() {
		// mkdirs returns false when the directory already exists, so the isDirectory check keeps
		// create from throwing for an existing folder.
		if (!m_file.mkdirs() && !m_file.isDirectory())
			throw new ResourceException("Cannot create folder: " + m_file.getPath());
	}
}
