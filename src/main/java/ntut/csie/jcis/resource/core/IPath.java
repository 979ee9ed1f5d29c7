package ntut.csie.jcis.resource.core;

/**
 * A path written with "/" separators, no doubled and no trailing one.
 */
public interface IPath {
	String getPathString();

	/**
	 * Returns a new path: this one, "/" and aPath.
	 */
	IPath append(String aPath);

	/**
	 * True when the path names an existing file.
	 */
	boolean isValidPath();
}
