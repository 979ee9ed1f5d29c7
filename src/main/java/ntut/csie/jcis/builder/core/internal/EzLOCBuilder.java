/*
 * Counts lines of code in a project's Java, C and C++ sources twice: once as written, and once
 * after each file is run through the astyle formatter. The results are written to an XML report,
 * which is then turned into HTML. run relies on the report folders, builder environment, code
 * style and astyle options that setPreferenceStore reads from project preferences into fields. run
 * then calls init, countFilesLOC and createEzLocDerivedReport in that order. Counting fills two
 * parallel lists, one entry per file in the same order, and both lists go to XMLLOCReport together
 * with their counters.
 */
package ntut.csie.jcis.builder.core.internal;

import agile.exception.RL;
import agile.exception.Robustness;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ntut.commons.util.FileUtility;
import ntut.csie.jcis.builder.BuilderExecutorException;
import ntut.csie.jcis.builder.core.internal.support.CommandUtil;
import ntut.csie.jcis.builder.core.internal.support.ParseXmlToHtml;
import ntut.csie.jcis.builder.core.internal.support.loc.ICodingStyle;
import ntut.csie.jcis.builder.core.internal.support.loc.LOCCounter;
import ntut.csie.jcis.builder.core.internal.support.loc.LOCData;
import ntut.csie.jcis.builder.core.internal.support.loc.XMLLOCReport;
import ntut.csie.jcis.builder.core.internal.support.loc.astyleOptions;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FilePatternMatcher;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.internal.Classpath;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EzLOCBuilder extends AbstractBuilder {

	private static final long serialVersionUID = -391265839995020674L;
	private Log log = LogFactory.getLog(getClass());
	/**
	 * Returned by getName and used as the prefix of every preference key read in
	 * setPreferenceStore.
	 */
	private String BUILDER_NAME =  "EzLOCBuilder";
	/**
	 * runStart is set in init and runStop in createEzLocDerivedReport, so the span covers startup
	 * and counting.
	 */
	private Date runStart = null;
	private Date runStop = null;
	/**
	 * Elapsed seconds between runStart and runStop; for example, 2500 ms gives 2.5.
	 */
	double runDiff = 0;
	/**
	 * Built once in init, then reused for every file by format, which re-points its redirect path
	 * before each call.
	 */
	private IExecutor formatterExecutor = null;
	/**
	 * Parallel lists: index i in both refers to the same file. An unformatted entry is null when
	 * the file could not be read.
	 */
	private List<LOCData> noFormatList = new ArrayList<LOCData>();
	private List<LOCData> formatList = new ArrayList<LOCData>();
	/**
	 * Each counter handles one list, and both are handed to the XML report alongside the lists.
	 */
	LOCCounter noFormatCounter = new LOCCounter();
	LOCCounter formatCounter = new LOCCounter();
	/**
	 * Platform string taken from the project's builder environment in setPreferenceStore and
	 * written into the XML report.
	 */
	private String builderEnvironment;
	private String lan;
	
	/**
	 * Colon-separated list given to FilePatternMatcher and matched against an extension without
	 * its dot, such as "cpp".
	 */
	static final String FILE_EXTENSION = "java:cpp:c:h"; // support file type
	
	/**
	 * Stays "gnu" unless setCodingStyle accepts a recognized style, and always ends up lowercase
	 * in the --style= argument.
	 */
	private String codeStyle = "gnu";
	
	/* astyle options */
	private String bracketsFormPreBlock;	
	/**
	 * Raw preference strings. setFormatStyle treats any value except null, empty or "no" as
	 * switched on.
	 */
	private String attachBracketsPreBlock;
	private String breakBracketsClassFunction;
	private String breakClosingHeader;
	private String breakIfElseLines;
	
	/**
	 * Preference key suffixes, prefixed by the builder name and a dot, for example
	 * "EzLOCBuilder.breacksIfElseToTwoLines(e)". The spelling must match the stored keys.
	 */
	static final String BREACKS_IF_ELSE_TO_TWO_LINES_E = "breacksIfElseToTwoLines(e)";
	static final String BREACKS_CLOSING_HEADER_FROM_PRECEDING_BRACKET_USED_WITH_A_AND_L_Y = "breacksClosingHeaderFromPrecedingBracket(usedWith(a)and(l))(y)";
	static final String BREACK_BRACKETS_FROM_CLASS_AND_FUNCTION_BUT_ATTACH_TO_COMMAND_STATEMENTS_L = "breackBracketsFromClassAndFunction,butAttachToCommandStatements(l)";
	static final String ATTCH_BRACKETS_TO_PRE_BLOCK_STATEMENTS_A = "attchBracketsToPre-blockStatements(a)";
	static final String BREACK_BRACKETS_FORM_PRE_BLOCK_STATEMENTS_B = "breackBracketsFormPre-blockStatements(b)";
	/**
	 * Collects the switched-on option letters and a conflict flag; nothing in this class clears
	 * them.
	 */
	private astyleOptions options = new astyleOptions();
	
	/**
	 * Key suffix for the coding style preference, read the same way as the astyle keys.
	 */
	static final String CODE_STYLE = "CodeStyle(ANSI,GNU,Linux,Java)";
	static final String PROGRAM_LANGUAGE = "programLanguage";
	
	@Override
	public void run()
			throws BuilderException {
		log.info("EzLOC Builder running...");

		// init must come first so runStart and the executor exist, and the report must come last
		// so both lists are filled.
		try {
			init();
			
			String projectPath = getProject().getFullPath().getPathString();			
			countFilesLOC(projectPath);
			
			createEzLocDerivedReport();
			
			getReport().addSuccess("Success");
		} catch (BuilderExecutorException e) {
			// Formatter failures abort the build as a BuilderException. Any other exception is
			// only recorded in the report, and the end message is still logged.
			throw new BuilderException(e.getMessage(), e);
		} catch (Exception e) {
			// store an unknown exception into report
			getReport().addFail(e);
		}

		log.info("EzLOC Builder end.");
	}
	
	private void init() {
		runStart = new Date();		
		// The executor gets the path already wrapped by getFormatterPath.
		formatterExecutor = new Executor(getFormatterPath());
		// The HTML report is written into the derived folder.
		FileUtil.createFolder(getProjectPath() + getPreferenceStore().getDerivedResourceFolder());
	}
	
	/**
	 * Calling the formatter executor needs the absolute path,
	 * so the full path of the astyle binary is used.
	 */
	private String getFormatterPath() {
		// The binary name depends on the OS. On an OS whose name contains neither "Windows" nor
		// "Linux", astyle stays empty and only the two quote strings are returned.
		IClasspath path = new Classpath();
		
		String astyle = "";
		String osName = System.getProperty("os.name");
		if(osName.contains("Windows"))
			astyle = path.getPublicRepositoryPath() + File.separatorChar + "astyle"
								+ File.separatorChar + "bin" + File.separatorChar + "AStyle.exe";
		else if(osName.contains("Linux"))
			astyle = path.getPublicRepositoryPath() + File.separatorChar + "astyle"
								+ File.separatorChar + "bin" + File.separatorChar + "AStyle";
		
		String doubleQuotes = CommandUtil.getPathDoubleQuotes();
		return doubleQuotes + astyle + doubleQuotes;
	}
	
	/**
	 * find the root path that contain all file which belong to the project, and calculating it's LOC
	 * 
	 * @param rootPath
	 * @throws BuilderExecutorException
	 */
	private void countFilesLOC(String rootPath) throws BuilderExecutorException {
		File[] files = findAllFile(rootPath);
		// With zero matching files, fileLOCcount is not called and both lists are left as they
		// were.
		if(files.length > 0)
			fileLOCcount(files);
	}

	/**
	 * Find all files under the root path.
	 * 
	 * @param path
	 * @return
	 */
	private File[] findAllFile(String path) {
		return findAllFile(path, null);
	}
	
	/**
	 * Recursive calls share one fileList and their returned arrays are ignored; only the top
	 * call's array is used. For root holding a.java and sub/b.cpp plus sub/readme.txt, that array
	 * is [a.java, sub/b.cpp] in listFiles order.
	 */
	private File[] findAllFile(String path, ArrayList<File> fileList) {
		if (fileList == null)
			fileList = new ArrayList<File>();
		FilePatternMatcher fileFilters = new FilePatternMatcher(FILE_EXTENSION);
		File fileRoot = new File(path);
		File[] files = fileRoot.listFiles();
		// A folder that cannot be read lists as null and is skipped.
		if(files == null)	files = new File[0];
		for (File file : files) {
			if (file.isDirectory()) {
				// directory
				// find files recursively
				findAllFile(file.getPath(), fileList);
			} else {
				// "Main.java" yields "java"; a name without a dot yields "", which matches only if
				// the pattern list allows it.
				if (fileFilters.matches(FilenameUtils.getExtension(file.getName()))) {
					// specified extensions
					fileList.add(file); // insert file
				}
			}
		}

		return fileList.toArray(new File[fileList.size()]);
	}
	
	@Robustness({
		@RL(level = 1, exception = BuilderExecutorException.class)
	})
	private void fileLOCcount(File[] files) throws BuilderExecutorException {
		// Clearing here keeps entries from an earlier call out of this run's report.
		noFormatList.clear();
		formatList.clear();
		
		for(File file : files){
			LOCData noFormatData = null;
			try {
				noFormatData = noFormatCounter.countFileLOC(file);
			} catch (FileNotFoundException e) {
				log.info(e);
			}
			String result = format(file.getPath());
			
			// The formatted text is counted under the same name and path, so both entries describe
			// one file.
			LOCData formatData = formatCounter.countStringLOC(result, 
					file.getName(), file.getPath());
			
			noFormatList.add(noFormatData);
			formatList.add(formatData);
		}
	}
	
	@Robustness({ @RL(level = 1, exception = BuilderExecutorException.class)	})
	private String format(String source) throws BuilderExecutorException {
		// The shared executor is pointed at this file before every invocation, so each call
		// formats only the current source.
		formatterExecutor.setRedirFilePath(source);
		// The arguments are rebuilt on each call from codeStyle and options.
		String[] results = invokeExecutor(formatterExecutor,getArgements());
		// Any text in results[1] makes the whole build stop, because the exception propagates
		// through fileLOCcount to run.
		if(isErrorResult(results))	throw new BuilderExecutorException("format code failure.");

		return formatterExecutor.getOutputString();
	}
	
	// checks these results is failure or not
	private boolean isErrorResult(String[] results) {
		// An empty second element means success, so results must hold at least two entries.
		if (results[1].isEmpty()) return false;
		return true;
	}
	
	private Map<String, String> getArgements() {
		// A single entry holds both options in one string, e.g. "--suffix=tmp --style=gnu"; the
		// user's astyle options follow under "1" unless they conflict.
		Map<String, String> theArgsMap = new TreeMap<String, String>();	
		// The TreeMap keeps key "0" before "1", so the style argument always precedes the user
		// options.
		theArgsMap.put("0", "--suffix=tmp --style=" + codeStyle);
		// When the options conflict, only the style argument is sent and every user option is
		// dropped.
		if(!options.getFormatConflict())	theArgsMap.put("1", options.getArguments());
		return theArgsMap;
	}
	
	/**
	 * Create EzLOC derived source:
	 * 
	 * XML LOC report and HTML LOC report
	 * 
	 * The XML report is stored as EzLOCresult.xml in the report folder,
	 * the HTML report in the derived resource folder.
	 * 
	 * @throws Exception 
	 * @throws IOException 
	 *  */
	@Robustness({ @RL(level = 1, exception = IOException.class),
			@RL(level = 1, exception = Exception.class) })
	private void createEzLocDerivedReport() throws IOException, Exception {
		runStop = new Date();
		// Both times are converted to double milliseconds before dividing, so fractions of a
		// second survive.
		runDiff = ((double)runStop.getTime()-(double)runStart.getTime())/1000.0;
		
		//** Generate xml file **//
		
		String resultPath = getProjectPath() + getPreferenceStore().getReportFolder()
				+ File.separatorChar;

		// The XML is written to the report folder, which itself comes from setPreferenceStore.
		String LOCXMLResultPath = resultPath + "EzLOCresult.xml";
		XMLLOCReport xmlReportGenerator = new XMLLOCReport();
		xmlReportGenerator.setCodeStyle(codeStyle);
		xmlReportGenerator.setEndTime(runStop);
		xmlReportGenerator.setStartTime(runStart);
		xmlReportGenerator.setProjectName(getProjectName());
		xmlReportGenerator.setBuilderEnvironment(builderEnvironment);
		// Takes both lists and both counters so the raw and formatted counts can be written side
		// by side.
		xmlReportGenerator.createXML(noFormatList, formatList, 
								noFormatCounter, formatCounter, LOCXMLResultPath);
		//** Generate xml file **//
		
		//** Translation xml to html **//
		String xsl_file = getXslFilePath();
		String report_file = getProjectPath()
				+ getPreferenceStore().getDerivedResourceFolder() + File.separatorChar
				+ getPreferenceStore().getDerivedResourceUrl();
		// Reads the XML written just above, so XML generation must finish first.
		ParseXmlToHtml.translateXmltoHtml(LOCXMLResultPath, xsl_file, report_file);
		//** Translation xml to html **//
		
	}
	/**
	 * Get the xsl file path.
	 * 
	 * @return
	 */
	private String getXslFilePath() {
		StringBuffer sb = new StringBuffer();
		// If the system property is unset, System.getProperty gives null and the buffer appends
		// the text "null".
		sb.append(System.getProperty("ntut.csie.jcis.builderReport.xslPath"));
		sb.append(File.separatorChar);
		sb.append("EzLOCBuilderReport.xsl");
		
		// The built path is passed through trimDuplicateSlash before it is returned.
		return FileUtility.trimDuplicateSlash(sb.toString());
	}
	
	/**
	 * Get all gui information store in preference store object to set
	 */
	@Override
	public void setPreferenceStore() {
		IPreferenceStore preferenceStore = new PreferenceStore();
		
		// m_builderID is inherited, and every lookup below uses the same id, class path, name and
		// project.
		String id = m_builderID;
    	String builderName = getName();
		String classPath = getBuilderClassPath();
	    IProject project    = getProject();
	    
	    String reportFolder = ProjectBuilderUtil.getReportFolder(id, classPath, builderName, project);
	    String reportURL = ProjectBuilderUtil.getReportURL(id, classPath, builderName, project);
	    
	    String DerivedResourceFolder = ProjectBuilderUtil.getDerivedReportFolder(id, classPath, builderName, project);
	    String DerivedResourceUrl = ProjectBuilderUtil.getDerivedReportURL(id, classPath, builderName, project);
	    
		preferenceStore.setReportFolder(reportFolder);
		preferenceStore.setReportUrl(reportURL);
		preferenceStore.setDerivedResourceFolder(DerivedResourceFolder);
		preferenceStore.setDerivedResourceUrl(DerivedResourceUrl);
		
		builderEnvironment = ProjectBuilderUtil.getProjectBuilderEnvironment(project, classPath, id).getPlatformString();
		
		// The store is installed here; init and createEzLocDerivedReport read their folders from
		// it.
		setPreferenceStore(preferenceStore);
		
		//** Preference Store **//
		String LAN_KEY = builderName + "." + PROGRAM_LANGUAGE;
		lan = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, LAN_KEY);

		String CODE_STYLE_KEY = builderName + "." + CODE_STYLE;
		// This local variable shadows the field; setCodingStyle validates the value before
		// assigning the field.
		String codeStyle = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, CODE_STYLE_KEY);
		setCodingStyle(codeStyle);
		
		String BBFP_KEY = builderName + "." + BREACK_BRACKETS_FORM_PRE_BLOCK_STATEMENTS_B;
		bracketsFormPreBlock = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, BBFP_KEY);

		String ABTP_KEY = builderName + "." + ATTCH_BRACKETS_TO_PRE_BLOCK_STATEMENTS_A;
		attachBracketsPreBlock = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, ABTP_KEY);
		
		String BBFCAF_KEY = builderName + "."
				+ BREACK_BRACKETS_FROM_CLASS_AND_FUNCTION_BUT_ATTACH_TO_COMMAND_STATEMENTS_L;
		breakBracketsClassFunction = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, BBFCAF_KEY);
		
		String BCHFPB_KEY = builderName + "."
				+ BREACKS_CLOSING_HEADER_FROM_PRECEDING_BRACKET_USED_WITH_A_AND_L_Y;
		breakClosingHeader = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, BCHFPB_KEY);
		
		String BIETT_KEY = builderName + "." + BREACKS_IF_ELSE_TO_TWO_LINES_E;
		breakIfElseLines = ProjectBuilderUtil.getPreferenceByKey(id, classPath, project, BIETT_KEY);
		
		// Each of the five values is checked independently, then the combination is checked for
		// conflicts.
		setFormatStyle(bracketsFormPreBlock, attachBracketsPreBlock, 
							breakBracketsClassFunction, breakClosingHeader, 
							breakIfElseLines);
		//** Preference Store **//
	}
	
	/**
	 * Sets the astyle options from the given preference values and
	 * checks them for conflicting combinations.
	 * 
	 * @param bracketsFormPreBlock
	 * @param attachBracketsPreBlock
	 * @param breakBracketsClassFunction
	 * @param breakClosingHeader
	 * @param breakIfElseLines
	 */
	private void setFormatStyle(String bracketsFormPreBlock,
			String attachBracketsPreBlock, String breakBracketsClassFunction,
			String breakClosingHeader, String breakIfElseLines) {
		
		if(isSettingFormatStyle(bracketsFormPreBlock))
			options.setB();
		if(isSettingFormatStyle(attachBracketsPreBlock))
			options.setA();
		if(isSettingFormatStyle(breakBracketsClassFunction))
			options.setL();
		if(isSettingFormatStyle(breakClosingHeader))
			options.setY();
		if(isSettingFormatStyle(breakIfElseLines))
			options.setE();
		
		// A conflict does not undo the set letters; it only makes getArgements leave them out.
		if(!isLegalFormatStyle())
			options.setFormatConflict();
	}
	
	private boolean isLegalFormatStyle(){
		// B with any of A, L or Y conflicts, as does A with L; E combines freely. For example, A+Y
		// or B+E is legal, while A+L is not.
		if(options.isSet('B')
				&&( options.isSet('A') || options.isSet('L') || options.isSet('Y') ) ) return false;	
		else if(options.isSet('A') && options.isSet('L'))	return false;
				
		return true;
	}
	
	/**
	 * A null, empty or "no" value (any case) gives false; any other value sets the option.
	 */
	private boolean isSettingFormatStyle(String formatStyle){
		// "No" gives false, while "yes" and even "false" give true, since only "no" disables an
		// option.
		String no = "no";
		
		if( (formatStyle != null && !formatStyle.isEmpty()) && 
				!formatStyle.equalsIgnoreCase(no) )	  return true;
		else						  return false;
	}
	
	/**
	 * Setting user-selected coding style
	 * 
	 * Default coding style: GNU
	 * @param codeStyle coding style selected by the user
	 */
	private void setCodingStyle(String codeStyle) {
		// 使用者沒選的情況，會得到 null
		if(codeStyle == null || codeStyle.isEmpty()) {
			codeStyle = ICodingStyle.GNU;
		}
		// Values matching none of the four constants, ignoring case, leave the field unchanged, so
		// it stays "gnu" or keeps an earlier accepted style.
		if(codeStyle.compareToIgnoreCase(ICodingStyle.ANSI) == 0
			|| codeStyle.compareToIgnoreCase(ICodingStyle.GNU) == 0
			|| codeStyle.compareToIgnoreCase(ICodingStyle.Linux) == 0
			|| codeStyle.compareToIgnoreCase(ICodingStyle.Java) == 0
			) {
			// Lowercased because the value is passed directly as the --style= argument.
			this.codeStyle = codeStyle.toLowerCase();
		}
	}

	@Override
	public String getName() {
		// The same constant keys the preference lookups, so changing it changes which stored
		// settings are found.
		return BUILDER_NAME;
	}

}
