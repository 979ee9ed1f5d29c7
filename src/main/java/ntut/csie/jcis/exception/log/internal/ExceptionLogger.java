package ntut.csie.jcis.exception.log.internal;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logs an exception with the object, method and arguments where it was caught.
 */
public class ExceptionLogger {
	private static final Log log = LogFactory.getLog(ExceptionLogger.class);

	public void addLog(Object aSource, Exception aException, String aMethod, Object[] aArgs) {
		String source = aSource == null ? "" : aSource.getClass().getName();
		log.error(source + "." + aMethod + Arrays.toString(aArgs), aException);
	}
}
