package ntut.csie.jcis.resource.core;

/**
 * A file or folder of the workspace.
 */
public interface IResource {
	String getName();

	/**
	 * The absolute file-system path.
	 */
	IPath getFullPath();

	/**
	 * The path relative to the workspace, starting with the project's name.
	 */
	IPath getPath();

	IContainer getParent();

	/**
	 * The extension with its dot, e.g. ".c"; "" when the name has none.
	 */
	String getFileExtension();

	/**
	 * Visits this resource and every resource under it.
	 */
	void accept(IResourceVisitor aVisitor);
}
