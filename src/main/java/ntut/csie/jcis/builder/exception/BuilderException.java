/*
 * Builder-level exception whose constructors only pass a message, a cause or both on to
 * AppException.
 */
package ntut.csie.jcis.builder.exception;

import ntut.csie.jcis.core.exception.AppException;

public class BuilderException extends AppException {
	private static final long serialVersionUID = -6510479791956451906L;

	public BuilderException(String aMessage) {
		super(aMessage);
	}

	public BuilderException(Throwable aCause) {
		super(aCause);
	}

	public BuilderException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
