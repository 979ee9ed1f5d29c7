/*
 * Checked exception that BuilderExecutor.execute throws when no builder was created, or that wraps
 * the BuilderException thrown by a builder.
 */
package ntut.csie.jcis.builder;

public class BuilderExecutorException extends Exception {
	private static final long serialVersionUID = -6778028614591306435L;

	public BuilderExecutorException(String aString) {
		super(aString);
	}

	public BuilderExecutorException(Throwable aThrowable) {
		super(aThrowable);
	}

	public BuilderExecutorException(String aString, Throwable aThrowable) {
		super(aString, aThrowable);
	}

}
