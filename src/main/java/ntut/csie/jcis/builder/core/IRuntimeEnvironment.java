/*
 * Lookups by name that a builder can be given: paths, files, system properties and named
 * executors.
 */
package ntut.csie.jcis.builder.core;

import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.resource.core.IFile;
import ntut.csie.jcis.resource.core.IPath;

public interface IRuntimeEnvironment {
	IPath pathLookUp(String aName);

	String getSystemProperty(String aName);

	IFile fileLookUp(String aName);

	IExecutor getExecutor(String aExecutorName);
}
