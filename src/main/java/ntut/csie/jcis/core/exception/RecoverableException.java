/*
 * Wraps a cause only; its message is the cause's toString().
 */
package ntut.csie.jcis.core.exception;

public class RecoverableException extends AppException {
	private static final long serialVersionUID = 1L;

	public RecoverableException(Throwable aCause) {
		super(aCause);
	}
}
