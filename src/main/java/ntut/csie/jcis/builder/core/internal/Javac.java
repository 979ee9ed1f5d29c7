/*
 * Compiles each Java source of the project one file at a time and reports every file's outcome as
 * good or bad news. doCompile collects sources with a JavaVisitor, keeps those under a configured
 * source folder, and hands each to doJavac. doJavac first tries the in-process javac API and falls
 * back to an external compile jar only when a NoClassDefFoundError is raised. Both paths end in
 * parseResult, which turns the exit code and the compiler text into news for the newshawk taken
 * from the preference store. The external path receives its results through two temp files in the
 * project folder, whose paths getCommand must set before they are read.
 */
package ntut.csie.jcis.builder.core.internal;

import agile.exception.RL;
import agile.exception.Robustness;

import com.sun.tools.javac.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ntut.csie.jcis.builder.core.internal.support.CommandUtil;
import ntut.csie.jcis.builder.core.internal.support.report.CompileResultParser;
import ntut.csie.jcis.builder.core.internal.support.report.IResultParser;
import ntut.csie.jcis.builder.exception.ReadCompileResultException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.CloseStreamUtil;
import ntut.csie.jcis.core.util.DateUtil;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IPath;
import ntut.csie.jcis.resource.core.IResource;
import ntut.csie.jcis.resource.core.IResourceVisitor;
import ntut.csie.jcis.resource.core.internal.Classpath;
import ntut.csie.jcis.resource.core.internal.Path;
import ntut.csie.jcis.resource.visitor.JavaVisitor;
import ntut.testingspace.predicate.INewshawk;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Javac extends CompileBuilder{

	private static final long serialVersionUID = -7914766806781358821L;

	/**
	 * Filled by prepareDoCompile; parseResult reports through it, so compiling must start from
	 * doCompile.
	 */
	protected INewshawk m_compileNewshawk = null;

	private Log log = LogFactory.getLog(Javac.class);

	// Jserver 用來判斷編譯是否有因發生 Exception 而有編譯錯誤的檔案名稱
	private final String RESULT_FILENAME = "result.tmp";
	/**
	 * Set by getCommand to the project path plus RESULT_FILENAME; it stays empty until the first
	 * external compile.
	 */
	private String RESULT_FILEPATH = "";

	// Jserver 將編譯結果輸出檔案名稱
	private final String OUTPUT_FILENAME = "output.tmp";
	private String OUTPUT_FILEPATH = "";

	/**
	 * Runs before any file is compiled; when related projects exist, their class path is appended
	 * with the platform separator, e.g. "lib/a.jar" and "../b/bin" become "lib/a.jar:../b/bin" on
	 * Unix.
	 */
	private void prepareDoCompile() {
		m_compileNewshawk = getPreferenceStore().getNewshawk();
		FileUtil.createFolder(m_targetPath);

		if(!m_relatedProjectClassPath.isEmpty()){
			m_projectClasspath +=File.pathSeparatorChar+m_relatedProjectClassPath;
		}
	}

	/**
	 * Only the external compile uses this string; the in-process compile builds its own argument
	 * array.
	 */
	private String getCompileArgs(){
		String target = CommandUtil.getArgumentPathSring("d", m_targetPath);
		String classPath = CommandUtil.getArgumentPathSring("classpath", m_projectClasspath);
		String sourcePath = CommandUtil.getArgumentPathSring("sourcepath", m_projectSrcPath);

		return target+" "+classPath+" "+sourcePath;
	}

	@Robustness({
	@RL(level = 1, exception = ReadCompileResultException.class), // system
	})
	protected void doCompile() throws ReadCompileResultException {
		// Must come first because it sets the newshawk that parseResult reports through and
		// extends the class path used by both compile paths.
		prepareDoCompile();

		IResourceVisitor visitor = new JavaVisitor();
		m_project.accept(visitor);
		IResource[] files = visitor.getFilters();

		IPath thePath = null;

		for (int i = 0; i < files.length; i++) {
			thePath = files[i].getFullPath();

			// 只執行在 project 資料下的原始碼檔路徑
			if (isValidPath(thePath.toString()) == true) {
				// The start time is taken per file, so the reported duration covers that file
				// alone, including a failed first attempt.
				Date runStart = new Date();
				doJavac(files[i].getName(), thePath, runStart);
			}
		}
	}

	@Robustness({
	@RL(level = 1, exception = ReadCompileResultException.class), // system
	@RL(level = 3, exception = RuntimeException.class)
	})
	private void doJavac(String fileName, IPath thePath, Date runStart) throws ReadCompileResultException {
		// Trace: attempt 0 uses the compiler API. A NoClassDefFoundError raises attempt to 1 and
		// loops into the executor path. A second such error makes attempt 2, which reaches
		// maxAttempt and is rethrown as a RuntimeException, so there are at most two tries. Any
		// other exception propagates without a retry.
		int attempt = 0;
		int maxAttempt = 2;
		boolean retry = false;
		
		do{
			try{
				// first attempt uses the compiler API, later attempts fall back to an external process
				retry = false;
				if (attempt ==0)
					doCompileByCompileTool(thePath.getPathString(), runStart, fileName);
				else
					doCompileByExecutor(thePath.getPathString(), runStart, fileName);
			} catch (NoClassDefFoundError e) {
				log.error(this, e);
				attempt++;
				retry= true;
				if(attempt >= maxAttempt){
					throw new RuntimeException(e);
				}
			}
		}while(attempt<= maxAttempt & retry);
	}

	private void doCompileByCompileTool(String thePath, Date runStart, String fileName) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Seven fixed slots hold three option pairs with the source file last, in the same order
		// getCompileArgs gives the external command.
		String[] args =new String[7];

		args[0] = "-d";
		args[1] = m_targetPath;
		args[2] = "-classpath";
		args[3] = m_projectClasspath;
		args[4] = "-sourcepath";
		args[5] = m_projectSrcPath;
		args[6] = thePath;

		// Main.compile returns javac's exit status, 0 on success, and writes diagnostics into pw,
		// which sw collects for the parser; a NoClassDefFoundError from loading it propagates to
		// doJavac's retry.
		int result = Main.compile(args, pw);
		Date runStop = new Date();
		long runDiff = runStop.getTime() - runStart.getTime();
		
		String output = sw.toString();
		parseResult(result, output, thePath.toString(), fileName, runDiff);

		CloseStreamUtil.close(sw);
		CloseStreamUtil.close(pw);
	}

	@Robustness({
	@RL(level = 1, exception = ReadCompileResultException.class)
	})
	private void doCompileByExecutor(String thePath, Date runStart, String fileName) throws ReadCompileResultException {
		// getCommand must run before getResult and getOutput because it sets both temp file paths
		// they read.
		String command = getCommand();
		String args = getCompileArgs();
		String compileCommand = getArgsCommandString(command, args, thePath);
		IExecutor theExecutor = new Executor();
		theExecutor.setExecutorName(compileCommand);
		// The map stays empty; the whole command line travels as the executor name.
		Map<String, String> argsMap = new HashMap<String, String>();

		invokeExecutor(theExecutor, argsMap);

		int result = getResult();

		Date runStop = new Date();
		long runDiff = runStop.getTime() - runStart.getTime();

		String output = getOutput();
		System.out.println(output);
		parseResult(result, output, thePath.toString(), fileName, runDiff);
	}

	/**
	 * Builds the parser from a package name derived from the source path, file name and project
	 * name. It then forwards each good item and each bad item to the newshawk against the current
	 * report; an empty array reports nothing.
	 */
	private void parseResult(int result, String output,
			String sourcePath, String fileName, long runDiff) {
		IResultParser theParser = new CompileResultParser(formatPackageName(
				sourcePath.toString(), fileName, getProjectName()), fileName,
				result, output, DateUtil.formatTime(runDiff));
		theParser.process();

		for (int k = 0; k < theParser.getGoodNews().length; k++) {
			m_compileNewshawk.reportGoodNews(getReport(), theParser.getGoodNews()[k]);
		}

		for (int k = 0; k < theParser.getBadNews().length; k++) {
			m_compileNewshawk.reportBadNews(getReport(), theParser.getBadNews()[k]);
		}
	}

	@Robustness({
		@RL(level = 1, exception = ReadCompileResultException.class)
	})
	private String getOutput() throws ReadCompileResultException {
		BufferedReader reader = null;
		String output = "";

		try {
			reader = new BufferedReader(new FileReader(OUTPUT_FILEPATH));
			String line = null;

			while ((line = reader.readLine()) != null) {
				// Every line, the last one included, ends with "\n"; an empty file yields "".
				output += line + "\n";
			}

			return output;

		} catch (IOException e) {
			throw new ReadCompileResultException(e);
		} finally{
			closeIOReader(reader);
		}
	}

	/**
	 * 讀取 result.tmp 檔案中的編譯結果代碼
	 * @return "int" 編譯結果數值（檔案第一個字元的數字）
	 */
	@Robustness({
		@RL(level = 1, exception = ReadCompileResultException.class)
	})
	private int getResult() throws ReadCompileResultException {
		int result = 0;

		FileReader reader = null;

		try {
			reader = new FileReader(RESULT_FILEPATH);
			// read returns the first character's code, or -1 for an empty file.
			result = reader.read();
		} catch (IOException e) {
			e.printStackTrace();
			throw new ReadCompileResultException(e);
		} finally{
			closeIOReader(reader);
		}

		// Subtracting 48, the code of '0', turns a digit character into its value: "0" gives 0 and
		// "1" gives 1, while an empty file gives -49.
		return (result-48);
	}

	/**
	 * Close failures are logged at info level instead of thrown, so they never replace an
	 * exception already leaving the try block.
	 */
	private void closeIOReader(Reader reader) {
		if (reader == null)
			return;
		try {
			reader.close();
		} catch (IOException e) {
			log.info(e.getMessage());
		}
	}

	private String getArgsCommandString(String command, String args,
			String compilePath) {
		String result = command+" "+args+" "+CommandUtil.getArgumentPathSring(compilePath);
		// Every backslash in the whole command becomes a slash, e.g. C:\proj\src\A.java becomes
		// C:/proj/src/A.java.
		return result.replace('\\', '/');
	}

	private String getCommand(){
		IClasspath path = new Classpath();
		String doubleQuotes = CommandUtil.getPathDoubleQuotes();

		RESULT_FILEPATH = getProjectPath()+"/"+RESULT_FILENAME;
		OUTPUT_FILEPATH = getProjectPath()+"/"+OUTPUT_FILENAME;

		// The result has the form java -jar "<repository>/sun_compile.jar" "<project>/result.tmp"
		// "<project>/output.tmp", with the quote string from CommandUtil around each path.
		return "java -jar "+doubleQuotes
			+ CommandUtil.getFullPath(path.getPublicRepositoryPath())
		+"/"+ "sun_compile.jar"+doubleQuotes+" "+doubleQuotes+RESULT_FILEPATH + doubleQuotes+" "+doubleQuotes+OUTPUT_FILEPATH + doubleQuotes;
	}

	protected boolean isValidPath(String path) {
		// 測試的原始碼路徑
		IPath[] pathList = this.getSourcePathList();
		IPath projectPath = new Path(this.getProjectPath());

		for (IPath sourcePath : pathList) {

			// Source paths are relative, so each is joined to the project path before the prefix
			// test.
			sourcePath = projectPath.append(sourcePath.getPathString());

			// The trailing slash keeps a sibling folder from matching: with source "src" in /p,
			// "/p/src/A.java" passes but "/p/src2/B.java" does not.
			String s_sourcePath = sourcePath.getPathString() + "/";

			if (path.startsWith(s_sourcePath))
				return true;
		}

		return false;

	}
}
