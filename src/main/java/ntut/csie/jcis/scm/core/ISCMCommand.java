package ntut.csie.jcis.scm.core;

/**
 * One version-control command run in the folder <local root>/<access name>.
 */
public interface ISCMCommand {
	void setProperty(ISCMProperty aProperty);

	void setLocalRootDirectory(String aDirectory);

	/**
	 * Runs the command and returns what it wrote to its standard output.
	 */
	String execute() throws SCMErrorException;
}
