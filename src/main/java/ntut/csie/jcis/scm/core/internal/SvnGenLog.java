package ntut.csie.jcis.scm.core.internal;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.exception.ExecutorException;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.scm.core.ISCMCommand;
import ntut.csie.jcis.scm.core.ISCMProperty;
import ntut.csie.jcis.scm.core.SCMErrorException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs "svn log -v --xml" in the working copy <local root>/<access name>, writes the log to
 * svnlog.txt in that folder and returns it.
 */
public class SvnGenLog implements ISCMCommand {
	private static final String SVN_LOG_FILE = "svnlog.txt";
	private Log log = LogFactory.getLog(getClass());
	private ISCMProperty m_property = null;
	private String m_localRootDirectory = "";

	public void setProperty(ISCMProperty aProperty) {
		m_property = aProperty;
	}

	public void setLocalRootDirectory(String aDirectory) {
		m_localRootDirectory = aDirectory;
	}

	public String execute() throws SCMErrorException {
		return execute(null);
	}

	/**
	 * Logs aPath, taken relative to the working copy, instead of the whole working copy.
	 */
	public String execute(String aPath) throws SCMErrorException {
		String theFolder = m_localRootDirectory + File.separator + m_property.getAccessName();

		Map<String, String> theArgs = new LinkedHashMap<String, String>();
		theArgs.put("log", "log");
		theArgs.put("-v", "-v");
		theArgs.put("--xml", "--xml");
		// No one can answer a password prompt here.
		theArgs.put("--non-interactive", "--non-interactive");
		if (m_property.getLoginId() != null && m_property.getLoginId().length() > 0) {
			theArgs.put("--username", "--username \"" + m_property.getLoginId() + "\"");
			theArgs.put("--password", "--password \"" + m_property.getLoginPawd() + "\"");
		}
		if (aPath != null) {
			theArgs.put("path", "\"" + aPath + "\"");
		}

		IExecutor theExecutor = new Executor("svn");
		theExecutor.setArguments(theArgs);
		theExecutor.setWorkingFolder(theFolder);
		try {
			theExecutor.run();
		} catch (ExecutorException e) {
			throw new SCMErrorException("svn log failed in " + theFolder + ": " + e.getMessage(), e);
		}

		// svn prints the log's opening tags even when it fails, so any error text is a failure.
		String theLog = theExecutor.getOutputString();
		if (theExecutor.getErrorString().length() > 0) {
			throw new SCMErrorException(theExecutor.getErrorString());
		}
		FileUtil.create(theLog, theFolder + File.separator + SVN_LOG_FILE);
		log.info("svn log written to " + theFolder + File.separator + SVN_LOG_FILE);
		return theLog;
	}
}
