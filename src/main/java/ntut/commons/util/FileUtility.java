package ntut.commons.util;

import java.io.File;

public class FileUtility {
	/**
	 * Collapses every run of '/' or '\' into one platform separator.
	 */
	public static String trimDuplicateSlash(String aPath) {
		return aPath.replaceAll("[/\\\\]+", File.separator.replace("\\", "\\\\"));
	}
}
