package ntut.csie.jcis.core;

import java.util.Map;

import ntut.csie.jcis.core.exception.ExecutorException;

/**
 * Runs one external command and keeps what it wrote to its output and error streams.
 */
public interface IExecutor {
	void setExecutorName(String aName);

	void setArguments(Map aArguments);

	void setWorkingFolder(String aFolder);

	void setRedirFilePath(String aPath);

	void run() throws ExecutorException;

	String getOutputString();

	String getErrorString();
}
