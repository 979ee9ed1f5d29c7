package ntut.csie.jcis.project.core;

/**
 * A project this one depends on.
 */
public interface IProjectReference {
	String getAtrifactId();

	/**
	 * The referenced workspace project: the artifact ID.
	 */
	String getProjectName();
}
