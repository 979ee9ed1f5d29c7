package ntut.csie.jcis.scm.core.internal;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.exception.ExecutorException;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.scm.core.ISCMCommand;
import ntut.csie.jcis.scm.core.ISCMProperty;
import ntut.csie.jcis.scm.core.SCMErrorException;

/**
 * Runs "cvs log" in the working copy <local root>/<access name> and returns its output. The
 * repository is the one the working copy names in its CVS folders.
 */
public class CvsGenLog implements ISCMCommand {
	private ISCMProperty m_property = null;
	private String m_localRootDirectory = "";

	public void setProperty(ISCMProperty aProperty) {
		m_property = aProperty;
	}

	public void setLocalRootDirectory(String aDirectory) {
		m_localRootDirectory = aDirectory;
	}

	public String execute() throws SCMErrorException {
		String theFolder = m_localRootDirectory + File.separator + m_property.getAccessName();

		Map<String, String> theArgs = new LinkedHashMap<String, String>();
		theArgs.put("log", "log");

		IExecutor theExecutor = new Executor("cvs");
		theExecutor.setArguments(theArgs);
		theExecutor.setWorkingFolder(theFolder);
		try {
			theExecutor.run();
		} catch (ExecutorException e) {
			throw new SCMErrorException("cvs log failed in " + theFolder + ": " + e.getMessage(), e);
		}

		// cvs reports the folders it logs on standard error, so only an empty log is a failure.
		String theLog = theExecutor.getOutputString();
		if (theLog.length() == 0 && theExecutor.getErrorString().length() > 0) {
			throw new SCMErrorException(theExecutor.getErrorString());
		}
		return theLog;
	}
}
