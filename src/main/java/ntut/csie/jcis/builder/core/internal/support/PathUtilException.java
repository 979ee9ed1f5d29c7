package ntut.csie.jcis.builder.core.internal.support;

/**
 * A path that could not be resolved.
 */
public class PathUtilException extends Exception {
	private static final long serialVersionUID = 1L;

	public PathUtilException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
