package ntut.csie.jcis.builder.core.internal.support;

import java.io.File;

import ntut.csie.jcis.builder.core.internal.support.ant.AntScriptExecutorUtil;

/**
 * Helpers for building command lines: the argument and quoting helpers of AntScriptExecutorUtil,
 * plus the absolute form of a path.
 */
public class CommandUtil extends AntScriptExecutorUtil {
	/**
	 * A relative path is resolved against the working directory.
	 */
	public static String getFullPath(String aPath) {
		return new File(aPath).getAbsolutePath();
	}
}
