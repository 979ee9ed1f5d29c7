/*
 * A plain file resource; all its behaviour comes from Resource.
 */
package ntut.csie.jcis.resource.core.internal;

import ntut.csie.jcis.resource.core.IFile;

public class File extends Resource implements IFile {

	public File(WorkspaceRoot aRoot, java.io.File aFile) {
		super(aRoot, aFile);
	}
}
