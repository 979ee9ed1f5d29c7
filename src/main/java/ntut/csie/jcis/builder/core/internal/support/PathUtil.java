package ntut.csie.jcis.builder.core.internal.support;

import java.io.File;
import java.io.IOException;

public class PathUtil {
	/**
	 * An absolute aPath is returned as it is; a relative one is resolved against aBase.
	 */
	public static String getAbsolutePath(String aBase, String aPath) throws PathUtilException {
		File theFile = new File(aPath);
		if (!theFile.isAbsolute()) {
			theFile = new File(aBase, aPath);
		}
		try {
			return theFile.getCanonicalPath();
		} catch (IOException e) {
			throw new PathUtilException("Cannot resolve " + aPath + " against " + aBase, e);
		}
	}
}
