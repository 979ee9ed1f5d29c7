package ntut.csie.jcis.scm.core;

import ntut.csie.jcis.core.exception.AppException;

/**
 * A version-control command that could not be run or that failed.
 */
public class SCMErrorException extends AppException {
	private static final long serialVersionUID = 1L;

	public SCMErrorException(String aMessage) {
		super(aMessage);
	}

	public SCMErrorException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
