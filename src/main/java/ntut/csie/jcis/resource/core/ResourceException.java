package ntut.csie.jcis.resource.core;

/**
 * A project, folder or description that cannot be read or created.
 */
public class ResourceException extends RuntimeException {
	private static final long serialVersionUID = 2607283498526437719L;

	public ResourceException(String aMessage) {
		super(aMessage);
	}

	public ResourceException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
