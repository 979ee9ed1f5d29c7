package ntut.csie.jcis.resource.core;

public interface IFolder extends IContainer {
	boolean exists();

	/**
	 * Creates the folder and any missing parent; ResourceException when that fails.
	 */
	void create();
}
