package ntut.csie.jcis.resource.core;

/**
 * A resource holding other resources. Paths given here are relative to it; a leading "/" is
 * allowed.
 */
public interface IContainer extends IResource {
	IFolder getFolder(String aPath);

	IFile getFile(String aPath);
}
