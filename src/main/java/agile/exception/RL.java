package agile.exception;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Robustness level of one exception that a method may raise.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface RL {
	int level();

	Class<? extends Throwable> exception();
}
