/*
 * Base checked exception of the application; ExecutorException and RecoverableException extend it,
 * passing message and cause to Exception.
 */
package ntut.csie.jcis.core.exception;

public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public AppException(String aMessage) {
		super(aMessage);
	}

	public AppException(Throwable aCause) {
		super(aCause);
	}

	public AppException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
