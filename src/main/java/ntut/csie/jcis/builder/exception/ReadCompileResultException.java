/*
 * Recoverable exception that only wraps the cause of a failure to read compile results.
 */
package ntut.csie.jcis.builder.exception;

import ntut.csie.jcis.core.exception.RecoverableException;

public class ReadCompileResultException extends RecoverableException {
	
	private static final long serialVersionUID = 3800787748261644114L;

	public ReadCompileResultException(Throwable e) {
		super(e);
	}
}
