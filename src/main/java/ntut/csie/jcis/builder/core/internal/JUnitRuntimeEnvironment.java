/*
 * Implements the runtime-environment lookups as stubs: every path, system property, file and
 * executor lookup returns null, whatever key is given.
 */
package ntut.csie.jcis.builder.core.internal;

import ntut.csie.jcis.builder.core.IRuntimeEnvironment;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.resource.core.IFile;
import ntut.csie.jcis.resource.core.IPath;

public class JUnitRuntimeEnvironment implements IRuntimeEnvironment {

	public IPath pathLookUp(String aKey) {
		return null;
	}

	public String getSystemProperty(String aKey) {
		return null;
	}

	public IFile fileLookUp(String aKey) {
		return null;
	}

	public IExecutor getExecutor(String aKey) {
		return null;
	}

}
