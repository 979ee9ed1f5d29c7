package ntut.csie.jcis.core.exception;

/**
 * A command that could not be started, or whose wait was interrupted.
 */
public class ExecutorException extends AppException {
	private static final long serialVersionUID = 1L;

	public ExecutorException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
