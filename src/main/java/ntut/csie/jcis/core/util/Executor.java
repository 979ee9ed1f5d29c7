/*
 * Callers set the executor name, arguments, working folder and input file, call run, then read the
 * captured texts. A successful run replaces both texts; a run that throws leaves the previous
 * ones. Standard error is drained on a helper thread while standard output is read on the calling
 * thread.
 */
package ntut.csie.jcis.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.exception.ExecutorException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the executor name followed by every argument value, in the map's order, as one command
 * line split into words at white space (a double-quoted run is one word). No shell is involved.
 */
public class Executor implements IExecutor {
	private static final Log log = LogFactory.getLog(Executor.class);

	private String m_executorName = "";
	/**
	 * Only the values are used, in the map's iteration order; the keys are ignored.
	 */
	private Map m_arguments = null;
	private String m_workingFolder = null;
	private String m_redirFilePath = null;
	private String m_outputString = "";
	private String m_errorString = "";

	public Executor() {
	}

	public Executor(String aExecutorName) {
		m_executorName = aExecutorName;
	}

	public void setExecutorName(String aName) {
		m_executorName = aName;
	}

	public void setArguments(Map aArguments) {
		m_arguments = aArguments;
	}

	public void setWorkingFolder(String aFolder) {
		m_workingFolder = aFolder;
	}

	public void setRedirFilePath(String aPath) {
		m_redirFilePath = aPath;
	}

	public String getOutputString() {
		return m_outputString;
	}

	public String getErrorString() {
		return m_errorString;
	}

	public void run() throws ExecutorException {
		StringBuffer commandLine = new StringBuffer(m_executorName);
		if (m_arguments != null) {
			for (Iterator it = m_arguments.values().iterator(); it.hasNext();) {
				Object value = it.next();
				// Null values are skipped, so they add neither a word nor a space.
				if (value != null)
					commandLine.append(' ').append(value);
			}
		}
		List<String> words = splitWords(commandLine.toString());
		log.info("execute: " + words);

		ProcessBuilder builder = new ProcessBuilder(words);
		if (m_workingFolder != null && m_workingFolder.length() > 0)
			builder.directory(new File(m_workingFolder));
		// The named file becomes the process's standard input.
		if (m_redirFilePath != null && m_redirFilePath.length() > 0)
			builder.redirectInput(new File(m_redirFilePath));

		try {
			Process process = builder.start();
			// Reading both pipes at once keeps the process from blocking on a full error pipe
			// while standard output is still being read.
			StreamReader error = new StreamReader(process.getErrorStream());
			error.start();
			m_outputString = read(process.getInputStream());
			// Joining before reading m_text makes the whole error text visible to this thread.
			error.join();
			// The exit code is not examined; a nonzero exit does not throw.
			process.waitFor();
			m_errorString = error.m_text;
		} catch (IOException e) {
			throw new ExecutorException("cannot start " + words, e);
		} catch (InterruptedException e) {
			throw new ExecutorException("interrupted " + words, e);
		}
	}

	/**
	 * Quotes toggle a mode in which white space is kept and are themselves dropped: cmd "a b" c
	 * gives [cmd, a b, c], a"b c" gives [ab c], and "" gives one empty word.
	 */
	static List<String> splitWords(String aCommandLine) {
		List<String> words = new ArrayList<String>();
		StringBuffer word = null;
		boolean quoted = false;
		for (char c : aCommandLine.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				if (word == null)
					word = new StringBuffer();
			} else if (Character.isWhitespace(c) && !quoted) {
				if (word != null)
					words.add(word.toString());
				word = null;
			} else {
				if (word == null)
					word = new StringBuffer();
				word.append(c);
			}
		}
		if (word != null)
			words.add(word.toString());
		return words;
	}

	/**
	 * Reads to the end of the stream and decodes the bytes with the platform's default charset.
	 */
	private static String read(InputStream aStream) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] bytes = new byte[8192];
		int n;
		while ((n = aStream.read(bytes)) != -1)
			buffer.write(bytes, 0, n);
		return buffer.toString();
	}

	private static class StreamReader extends Thread {
		private final InputStream m_stream;
		private String m_text = "";

		StreamReader(InputStream aStream) {
			m_stream = aStream;
		}

		public void run() {
			try {
				m_text = read(m_stream);
			} catch (IOException e) {
				log.warn(e.getMessage());
			}
		}
	}
}
