/*
 * Builds lines-of-code statistics for a Subversion project across its whole history. Each revision
 * is checked out into a workspace temp folder, and every file with an allowed extension is counted
 * twice: once as stored, and once after the astyle formatter reformats it. Per-revision results
 * are cached through LOCBuilderDataHandler, plotted as five series against revision dates, and
 * written as an XML report that an XSL stylesheet turns into HTML. setPreferenceStore must run
 * before run(), because it fills the report folders, the code style and the astyle flags that the
 * later steps read.
 */
package ntut.csie.jcis.builder.core.internal;

import agile.exception.RL;
import agile.exception.Robustness;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import ntut.commons.util.FileUtility;
import ntut.csie.jcis.builder.BuilderExecutorException;
import ntut.csie.jcis.builder.core.internal.support.CommandUtil;
import ntut.csie.jcis.builder.core.internal.support.ParseXmlToHtml;
import ntut.csie.jcis.builder.core.internal.support.loc.ICodingStyle;
import ntut.csie.jcis.builder.core.internal.support.loc.LOCBuilderDataHandler;
import ntut.csie.jcis.builder.core.internal.support.loc.LOCCounter;
import ntut.csie.jcis.builder.core.internal.support.loc.LOCData;
import ntut.csie.jcis.builder.core.internal.support.loc.XMLLOCReport;
import ntut.csie.jcis.builder.core.internal.support.loc.astyleOptions;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.ChartUtil;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FilePatternMatcher;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.project.core.ICVS;
import ntut.csie.jcis.project.core.IProjectDescription;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.internal.Classpath;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;
import ntut.csie.jcis.scm.core.internal.SVNControl;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;

/**
 * 此Builder 用於取得LOC、NCLOC、Comment Code
 * 
 */

public class LOCBuilder extends AbstractBuilder {
	private static final long serialVersionUID = -5385300815076875074L;
	private Log log = LogFactory.getLog(this.getClass());
	private String BUILDER_NAME = "LOCBuilder";
	// 設定要指定的專案
	protected IProject m_project = null;

	// breack brackets -b
	private String breakBracketsFormPre;
	// attach brackets -a。
	private String attachBracketsToPre;
	// breack brackets from class and function,
	// but attach to command statements
	private String breakBracketsFromClass;
	// breacks closing header from preceding bracket
	// (used with (a) and (l))
	private String breakClosingHeader;
	// breacks if-else to two lines (e)
	private String breakIfElse;
	// 程式語言設定
	private String lan;
	// astyle format style
	private String codeStyle = "gnu";
	/**
	 * Collects the astyle flags chosen in setFormatStyle; getArgements passes them on only when no
	 * conflict was recorded.
	 */
	private astyleOptions options = new astyleOptions();
	private Date runStart = null;
	private Date runStop = null;
	/**
	 * Elapsed run time in seconds, from runStart set in init to runStop set in
	 * createLocDerivedReport; for example, 2500 ms gives 2.5.
	 */
	double runDiff = 0.0;
	private SVNControl svnControler = null;
	/**
	 * Colon-separated extensions handed to FilePatternMatcher in findAllFile; only files whose
	 * extension matches are counted.
	 */
	String fileFiltersPattern = "java:cpp:c:h";
	String tmpProject = "";
	ChartUtil chart = null;

	/**
	 * noFormatCounter counts files as checked out and formatCounter counts the astyle output. Both
	 * are reset for each revision, so after the loop they hold only the last revision's totals,
	 * which createLocDerivedReport writes to XML.
	 */
	LOCCounter noFormatCounter = new LOCCounter();
	LOCCounter formatCounter = new LOCCounter();
	/**
	 * fileLOCcount appends one entry to each list per file, so the same index refers to the same
	 * file in both lists; a noFormat entry is null when the file could not be read.
	 */
	private ArrayList<LOCData> noFormatList = new ArrayList<LOCData>();
	private ArrayList<LOCData> formatList = new ArrayList<LOCData>();
	final static String NOFORMAT_NCLOC = "No Format NCLOC";
	final static String FORMAT_NCLOC = "Format NCLOC";
	final static String NOFORMAT_LOC = "No Format LOC";
	final static String FORMAT_LOC = "Format LOC";
	final static String COMMENTS_LOC = "Comments LOC";
	/**
	 * The same name is used for the chart path built in run and for the chart reference stored in
	 * the XML report.
	 */
	final static String CHART_NAME = "chartGraphic.jpg";
	/**
	 * Keyed by revision date; LinkedHashMap keeps insertion order, so points follow the log order,
	 * and an equal date overwrites the earlier value.
	 */
	private Map<Date, Integer> noFormatNCLOCMap = new LinkedHashMap<Date, Integer>();// y-axis
	private Map<Date, Integer> formatNCLOCMap = new LinkedHashMap<Date, Integer>();// y-axis
	private Map<Date, Integer> noFormatLOCMap = new LinkedHashMap<Date, Integer>();// y-axis
	private Map<Date, Integer> formatLOCMap = new LinkedHashMap<Date, Integer>();// y-axis
	private Map<Date, Integer> commentsMap = new LinkedHashMap<Date, Integer>();// y-axis

	/**
	 * Created once in init; format reuses it for every file by changing only the redirect path.
	 */
	private IExecutor formatterExecutor = null;
	private LOCBuilderDataHandler dataHandler = null;

	// java平台的名字（windows or Linux）
	private String builderEnvironment = "";

	// ============method================//
	@Override
	public String getName() {
		return BUILDER_NAME;
	}

	/**
	 * 取得format LOC的參數
	 */
	private Map<String, String> getArgements() {
		// TreeMap keeps keys sorted, so "0" is iterated before "1".
		Map<String, String> theArgsMap = new TreeMap<String, String>();
		// One argument string under key "0". With the default style it is "--suffix=tmp
		// --style=gnu". The user's astyle options follow under "1" unless they conflict.
		theArgsMap.put("0", "--suffix=tmp --style=" + this.codeStyle);
		if (!options.getFormatConflict())
			theArgsMap.put("1", options.getArguments());

		return theArgsMap;
	}

	private void initLOCBuilderDataHandler() {
		// Receives the project's metadata folder path and the current code style, so it must be
		// created after setPreferenceStore has set codeStyle.
		dataHandler = new LOCBuilderDataHandler(this.getProject()
				.getFolder(METADATA_FOLDER)
				.getFullPath().toString(), this.codeStyle);

	}

	private void initChartUtil(Date firstVersionDate, Date lastVersionDate) {
		// The date axis spans the first to last log entry dates, both null when the log is empty;
		// the five colours cover the five data sets added in countAllLOC.
		chart = new ChartUtil("LOC Chart", firstVersionDate, lastVersionDate);
		chart.setChartType("LineChart");
		chart.setShapesVisible(false);
		chart.setSize(800, 600);
		chart.setColor(new Color[] { Color.black, Color.red, Color.gray,
				Color.pink, Color.green });
		// value axis設定為Line of Code
		chart.setValueAxisLabel("Line of Code");
	}

	@Robustness({ @RL(level = 1, exception = SVNException.class) })
	protected SVNControl initSVNController() throws SVNException {
		svnControler = null;
		IProjectDescription des = this.getWorkspaceRoot()
				.getProject(getProjectName()).getProjectDesc();
		ICVS scm = des.getCVS();
		// SVN connection type
		String url = scm.getConnectionType() + "://" + scm.getHost()
				+ scm.getRepositoryPath() + "/" + scm.getModuleName();

		String name = scm.getUserID();
		String password = scm.getPassword();
		String tmpPath = getCheckoutTmpFolder();
		File dir = new File(tmpPath);
		// mkdir creates only the last folder level, and its result is not checked.
		dir.mkdir();

		svnControler = new SVNControl(tmpPath, url, name, password);

		return svnControler;
	}

	@Override
	@Robustness({ @RL(level = 1, exception = BuilderException.class) })
	public void run() throws BuilderException {
		log.info("LOCBuilder is running..." + changeLine());

		// A BuilderExecutorException, raised when astyle reports an error, is rethrown as a
		// BuilderException. Every other exception, including SVNException, is only recorded as a
		// failure in the report. Success is recorded only when all three steps finish.
		try {
			init();

			String chartReportPath = getProjectPath()
					+ this.getPreferenceStore().getDerivedResourceFolder()
					+ "//" + CHART_NAME;

			countAllLOC(chartReportPath);

			createLocDerivedReport();

			getReport().addSuccess("Success");
		} catch (BuilderExecutorException e) {
			throw new BuilderException(e.getMessage(), e);
		} catch (Exception e) {
			getReport().addFail(e);
		}
	}

	private void init() {
		runStart = new Date();
		formatterExecutor = new Executor(getFormatterPath());
		// The chart and the HTML report are written into the derived folder.
		FileUtil.createFolder(getProjectPath() + getPreferenceStore().getDerivedResourceFolder());
	}

	@Robustness({ @RL(level = 1, exception = IOException.class),
			@RL(level = 1, exception = Exception.class) })
	private void createLocDerivedReport() throws IOException, Exception {
		// Stopping the clock here makes the measured time cover checkout, counting and chart
		// drawing, but not the XML and HTML output.
		runStop = new Date();
		runDiff = ((double) runStop.getTime() - (double) runStart.getTime())
				/ 1000.0;

		// The XML goes into the report folder. The HTML is written into the derived folder, named
		// by the derived resource URL.
		String resultPath = getProjectPath()
				+ this.getPreferenceStore().getReportFolder() + "//";

		String LOCXMLResultPath = resultPath + "LOCresult.xml";
		XMLLOCReport xmlReportGenerator = new XMLLOCReport();

		xmlReportGenerator.setChartName(CHART_NAME);
		xmlReportGenerator.setCodeStyle(codeStyle);
		xmlReportGenerator.setEndTime(runStop);
		xmlReportGenerator.setStartTime(runStart);
		xmlReportGenerator.setProjectName(getProjectName());
		xmlReportGenerator.setBuilderEnvironment(builderEnvironment);
		// The lists and counters passed here are the ones left by countAllLOC, so the XML
		// describes the last processed revision, or nothing when the log is empty.
		xmlReportGenerator.createXML(noFormatList, formatList, noFormatCounter,
				formatCounter, LOCXMLResultPath);

		// The stylesheet folder comes from a system property.
		String xsl_file = getXslFilePath();
		String report_file = getProjectPath()
				+ this.getPreferenceStore().getDerivedResourceFolder() + "//"
				+ this.getPreferenceStore().getDerivedResourceUrl();
		ParseXmlToHtml.translateXmltoHtml(resultPath + "LOCresult.xml",
				xsl_file, report_file);
	}

	@Robustness({ @RL(level = 1, exception = SVNException.class) })
	private void countAllLOC(String chartPath) throws SVNException,
			BuilderExecutorException {
		// The SVN controller and the data handler must exist before the log is read and the loop
		// starts.
		svnControler = initSVNController();
		initLOCBuilderDataHandler();
		SVNLogEntry[] logEntrys = svnControler.getLogEntry();

		// With an empty log, revision 0 is checked out and the chart is drawn without data.
		long firstVersion = 0;
		if (logEntrys.length > 0) {
			// Only the first revision is checked out; later revisions move the same working copy
			// with update.
			firstVersion = logEntrys[0].getRevision();

			Date firstVersionDate = logEntrys[0].getDate();
			Date lastVersionDate = logEntrys[logEntrys.length - 1].getDate();

			initChartUtil(firstVersionDate, lastVersionDate);
		} else {
			initChartUtil(null, null);
		}

		svnControler.checkout(firstVersion);

		for (SVNLogEntry logEntry : logEntrys) {
			// Reset both counters and file lists per revision so totals and files from the previous
			// revision never carry over.
			noFormatCounter.reset();
			formatCounter.reset();
			noFormatList.clear();
			formatList.clear();
			long revision = logEntry.getRevision();
			this.log.info("分析版本[" + revision + "]的程式碼");
			// On a cache hit, loadXMLData fills both lists and returns the stored unformatted and
			// formatted totals; null means this revision has no cached data and must be counted.
			LOCData[] preLOCData = dataHandler.loadXMLData(revision,
					noFormatList, formatList);
			if (preLOCData != null) {
				noFormatCounter.setLOCData(preLOCData[0]);
				formatCounter.setLOCData(preLOCData[1]);
			} else {
				// If updating the working copy fails, the temp folder is wiped and the revision is
				// checked out fresh.
				try {
					svnControler.update(revision);
				} catch (SVNException e) {
					FileUtil.delete(getCheckoutTmpFolder());
					FileUtil.createFolder(getCheckoutTmpFolder());
					svnControler.checkout(revision);
				}

				File[] allFile = findAllFile(getCheckoutTmpFolder());

				// A revision with no matching files is neither counted nor cached, so its counters
				// stay reset and it plots whatever the reset values are.
				if (allFile.length > 0) {
					fileLOCcount(allFile);
					dataHandler.createXMLData(noFormatCounter.getAllLOC(),
							noFormatList, formatCounter.getAllLOC(),
							formatList, revision);
				}
			}

			// data content
			this.noFormatLOCMap.put(logEntry.getDate(), noFormatCounter
					.getAllLOC().getTotalLine());
			this.formatLOCMap.put(logEntry.getDate(), formatCounter.getAllLOC()
					.getTotalLine());
			this.noFormatNCLOCMap.put(logEntry.getDate(), noFormatCounter
					.getAllLOC().getCodeLine());
			this.formatNCLOCMap.put(logEntry.getDate(), formatCounter
					.getAllLOC().getCodeLine());
			this.commentsMap.put(logEntry.getDate(), noFormatCounter
					.getAllLOC().getCommentLine());

		}

		// The data sets are added only after all revisions are collected, then drawn once to
		// chartPath.
		chart.addDataSet(NOFORMAT_LOC, noFormatLOCMap);
		chart.addDataSet(FORMAT_LOC, formatLOCMap);
		chart.addDataSet(NOFORMAT_NCLOC, noFormatNCLOCMap);
		chart.addDataSet(FORMAT_NCLOC, formatNCLOCMap);
		chart.addDataSet(COMMENTS_LOC, commentsMap);
		chart.createChart(chartPath);

		// Reached only when the loop and the chart succeed; an exception earlier leaves the temp
		// folder in place.
		clearCheckoutFolder();
	}

	private void clearCheckoutFolder() {
		try {
			// A failed delete is only logged, so the run still succeeds.
			FileUtils.forceDelete(new File(getCheckoutTmpFolder()));
		} catch (IOException e) {
			this.log.info(e.getMessage());
		}
	}

	/**
	 * 傳入一個路徑（folder），回傳路徑下所有檔案（含子資料夾）
	 * 
	 * @param path
	 * @return File[]
	 */
	private File[] findAllFile(String path) {
		return findAllFile(path, null);
	}

	/**
	 * 傳入一個路徑（folder）和一個檔案列表，取得路徑下的所有檔案（含子資料夾），並存放在ArrayList中
	 * 
	 * @param path
	 * @param fileList
	 * @return File[]
	 */
	private File[] findAllFile(String path, ArrayList<File> fileList) {
		// The recursive calls share one list and discard their returned arrays; only the top-level
		// call's array is used.
		if (fileList == null) {
			fileList = new ArrayList<File>();
		}
		FilePatternMatcher fileFilters = new FilePatternMatcher(
				fileFiltersPattern);

		File fileRoot = new File(path);
		File[] files = fileRoot.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				findAllFile(file.getPath(), fileList);
			} else {
				// The extension is taken without the dot, e.g. "Foo.java" gives "java"; a name
				// without a dot, such as "Makefile", gives an empty extension.
				if (fileFilters.matches(FilenameUtils.getExtension(file
						.getName()))) {
					fileList.add(file);
				}
			}
		}

		return fileList.toArray(new File[fileList.size()]);
	}

	private String changeLine() {
		// Carriage return followed by line feed, appended after the start log message.
		byte[] crlf = { 0x0D, 0X0A };
		return new String(crlf);
	}

	@Robustness({ @RL(level = 1, exception = BuilderExecutorException.class) })
	private void fileLOCcount(File[] files) throws BuilderExecutorException {
		// Both lists are cleared again here, so they hold exactly the files of the current call.
		this.noFormatList.clear();
		this.formatList.clear();

		for (File file : files) {
			LOCData noFormatData = null;
			try {
				// If a file cannot be read, the error is logged and a null entry is still added,
				// while the formatted count for that file proceeds.
				noFormatData = noFormatCounter.countFileLOC(file);
			} catch (FileNotFoundException e) {
				this.log.info(e);
			}

			// The file is reformatted through astyle and the returned text is counted in memory,
			// keeping the same file name and path.
			String result = format(file.getPath());

			LOCData formatData = formatCounter.countStringLOC(result, file
					.getName(), file.getPath());

			this.noFormatList.add(noFormatData);
			this.formatList.add(formatData);
		}
	}

	@Robustness({ @RL(level = 1, exception = BuilderExecutorException.class) })
	private String format(String source) throws BuilderExecutorException {
		// The source file is set as the executor's redirect input, and the arguments come from
		// getArgements.
		formatterExecutor.setRedirFilePath(source);
		String[] results = invokeExecutor(formatterExecutor, getArgements());
		if (isErrorResult(results)) {
			throw new BuilderExecutorException("format code failure.");
		}
		return formatterExecutor.getOutputString();
	}

	private boolean isErrorResult(String[] results) {
		// Any non-empty second result element counts as a failure. It aborts the whole count, and
		// run turns it into a BuilderException.
		if (results[1].isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	private String getXslFilePath() {
		StringBuffer sb = new StringBuffer();
		sb.append(System
				.getProperty("ntut.csie.jcis.builderReport.xslPath"));
		sb.append(File.separatorChar);
		sb.append("LOCBuilderReport.xsl");
		// The property value, the separator and the file name are joined, then duplicate slashes
		// are collapsed.
		return FileUtility.trimDuplicateSlash(sb.toString());
	}

	protected String getCheckoutTmpFolder() {
		// workspace路徑
		String workingPath = this.getWorkspaceRoot().getFullPath().toString();
		// 暫存資料夾名稱
		String tmpFolder = "LOCBuilder_tmp";
		// The folder name is appended directly to the workspace path; run deletes this folder when
		// counting ends.
		return workingPath + tmpFolder;
	}

	private String getFormatterPath() {
		IClasspath path = new Classpath();
		String astyle = "";

		String osName = System.getProperty("os.name");
		// The executable is chosen by a substring of os.name. On other systems astyle stays empty
		// and only the quote strings are returned.
		if (osName.contains("Windows")) {
			astyle = path.getPublicRepositoryPath() + File.separatorChar
					+ "astyle" + File.separatorChar + "bin"
					+ File.separatorChar + "AStyle.exe";
		} else if (osName.contains("Linux")) {
			astyle = path.getPublicRepositoryPath() + File.separatorChar
					+ "astyle" + File.separatorChar + "bin"
					+ File.separatorChar + "AStyle";
		}

		String doubleQuotes = CommandUtil.getPathDoubleQuotes();

		// The path is wrapped in the quote string that CommandUtil supplies.
		return doubleQuotes + astyle + doubleQuotes;
	}

	@Override
	public void setPreferenceStore() {
		// Every preference key below is the builder name, a dot and a label, e.g.
		// "LOCBuilder.programLanguage".
		IPreferenceStore thePreferenceStore = new PreferenceStore();

		// ========== 報告檔路徑設定 ========
		// Step 1: 初始化環境變數
		String id = m_builderID;
		String builderName = this.getName();
		String classPath = this.getBuilderClassPath();
		IProject project = this.getProject();
		// Step 2: 透過getReportFolder(pID, pProjectPathName, pClassName,
		// pProject)取得builder
		// config中的使用者設定
		// Step 3: 設定Builder Report的 folder
		String reportFolder = ProjectBuilderUtil.getReportFolder(id, classPath,
				builderName, project);
		String reportURL = ProjectBuilderUtil.getReportURL(id, classPath,
				builderName, project);
		String DerivedResourceFolder = ProjectBuilderUtil
				.getDerivedReportFolder(id, classPath, builderName, project);
		String DerivedResourceUrl = ProjectBuilderUtil.getDerivedReportURL(id,
				classPath, builderName, project);

		thePreferenceStore.setReportFolder(reportFolder);
		thePreferenceStore.setReportUrl(reportURL);
		thePreferenceStore.setDerivedResourceFolder(DerivedResourceFolder);
		thePreferenceStore.setDerivedResourceUrl(DerivedResourceUrl);

		// 紀錄java平台名
		builderEnvironment = ProjectBuilderUtil.getProjectBuilderEnvironment(
				project, classPath, id).getPlatformString();
		// The store is installed before the language, style and astyle settings are read, so run's
		// path lookups see these folders.
		this.setPreferenceStore(thePreferenceStore);
		// ==========================================================

		// 程式語法，如C、C++、Java
		String LAN_KEY = builderName + "." + "programLanguage";
		this.lan = ProjectBuilderUtil.getPreferenceByKey(id, classPath,
				project, LAN_KEY);

		// codeStyle = GNU, ANSI, Linux, Java
		String CODE_STYLE_KEY = builderName + "." + "CodeStyle(ANSI,GNU,Linux,Java)";
		String codeStyleSetting = ProjectBuilderUtil.getPreferenceByKey(id, classPath,
				project, CODE_STYLE_KEY);
		// setCodingStyle ignores unknown values, so a bad setting keeps the current style.
		this.setCodingStyle(codeStyleSetting);

		// according to astyle options
		// breack brackets (b)
		String BBFP_KEY = builderName + "."
				+ "breackBracketsFormPre-blockStatements(b)";// options
		this.breakBracketsFormPre = ProjectBuilderUtil.getPreferenceByKey(id,
				classPath, project, BBFP_KEY);

		// attach brackets to pre-block statements (a)
		String ABTP_KEY = builderName + "."
				+ "attchBracketsToPre-blockStatements(a)";
		this.attachBracketsToPre = ProjectBuilderUtil.getPreferenceByKey(id,
				classPath, project, ABTP_KEY);

		// breack brackets from class and function,
		// but attach to command statements (l)
		String BBFCAF_KEY = builderName + "."
				+ "breackBracketsFromClassAndFunction,butAttachToCommandStatements(l)";
		this.breakBracketsFromClass = ProjectBuilderUtil.getPreferenceByKey(id,
				classPath, project, BBFCAF_KEY);

		// breacks closing header from preceding bracket
		// (used with (a) and (l)) (y)
		String BCHFPB_KEY = builderName + "."
				+ "breacksClosingHeaderFromPrecedingBracket(usedWith(a)and(l))(y)";
		this.breakClosingHeader = ProjectBuilderUtil.getPreferenceByKey(id,
				classPath, project, BCHFPB_KEY);

		// breacks if-else to two lines (e)
		String BIETT_KEY = builderName + "." + "breacksIfElseToTwoLines(e)";
		this.breakIfElse = ProjectBuilderUtil.getPreferenceByKey(id, classPath,
				project, BIETT_KEY);

		// All five brace settings are read first, because setFormatStyle checks their combination
		// for conflicts.
		this.setFormatStyle(breakBracketsFormPre, attachBracketsToPre,
				breakBracketsFromClass, breakClosingHeader, breakIfElse);
	}

	private void setCodingStyle(String aCodeStyle) {
		// A missing setting falls back to GNU. Recognized names match case-insensitively and are
		// stored in lower case, e.g. "Java" becomes "java".
		if (aCodeStyle == null || aCodeStyle.isEmpty()) {
			aCodeStyle = ICodingStyle.GNU;
		}

		if (aCodeStyle.compareToIgnoreCase(ICodingStyle.ANSI) == 0
				|| aCodeStyle.compareToIgnoreCase(ICodingStyle.GNU) == 0
				|| aCodeStyle.compareToIgnoreCase(ICodingStyle.Linux) == 0
				|| aCodeStyle.compareToIgnoreCase(ICodingStyle.Java) == 0) {
			codeStyle = aCodeStyle.toLowerCase();
		}
	}

	private void setFormatStyle(String breakBracketsFormPre,
			String attachBracketsToPre, String breakBracketsFromClass,
			String breakClosingHeader, String breakIfElse) {
		// This method only sets flags, so flags set by an earlier call stay set.
		if (isSettingFormatStyle(breakBracketsFormPre))
			this.options.setB();
		if (isSettingFormatStyle(attachBracketsToPre))
			this.options.setA();
		if (isSettingFormatStyle(breakBracketsFromClass))
			this.options.setL();
		if (isSettingFormatStyle(breakClosingHeader))
			this.options.setY();
		if (isSettingFormatStyle(breakIfElse))
			this.options.setE();
		// On a conflict, getArgements drops all user flags and keeps only the suffix and style.
		if (!isLegalFormatStyle())
			this.options.setFormatConflict();
	}

	private boolean isLegalFormatStyle() {
		/*
		 * b 與 a、l、y 之一同時設定，或 a 與 l 同時設定時，視為不合法的組合
		 */
		if (options.isSet('B')) {
			if (options.isSet('A') || options.isSet('L')
					|| options.isSet('Y')) {
				return false;
			}
		}

		if (options.isSet('A') && options.isSet('L')) {
			return false;
		}
		return true;
	}

	private boolean isSettingFormatStyle(String formatStyle) {
		String no = "no";

		// Any other value enables the flag, e.g. "yes", "true" or even "false".
		if (formatStyle == null
				|| formatStyle.isEmpty()
				|| formatStyle.equalsIgnoreCase(no))
			return false;
		else
			return true;
	}
};
