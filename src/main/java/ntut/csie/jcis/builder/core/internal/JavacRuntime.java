/*
 * Compiles the project's Java files one source folder at a time, launching javac through an
 * Executor once per file and reporting each file's parsed result as good or bad news. Unlike
 * Javac, it has no fallback path and derives the exit code from the executor's second output
 * entry.
 */
package ntut.csie.jcis.builder.core.internal;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ntut.csie.jcis.builder.core.internal.support.report.CompileResultParser;
import ntut.csie.jcis.builder.core.internal.support.report.IResultParser;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.DateUtil;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.resource.core.IFolder;
import ntut.csie.jcis.resource.core.IPath;
import ntut.csie.jcis.resource.core.IResource;
import ntut.csie.jcis.resource.visitor.JavaVisitor;
import ntut.testingspace.predicate.INewshawk;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JavacRuntime extends CompileBuilder{

	/**
	 * Set at the start of doCompile and used by compileJavaFiles for every report.
	 */
	protected INewshawk m_compileNewshawk = null;

	private Log log = LogFactory.getLog(JavacRuntime.class);

	protected void doCompile(){
		m_compileNewshawk = getPreferenceStore().getNewshawk();

		//支援多source folder的code
		IPath[] srcPaths = m_project.getProjectDesc().getSrc();
		for(int i=0;i<srcPaths.length;i++){
			IFolder folder = m_project.getFolder(srcPaths[i].getPathString());
			log.debug("=====================================\nfolder="+folder.getPath().getPathString());
			JavaVisitor visitor = new JavaVisitor();
			folder.accept(visitor);
			IResource[] files = visitor.getFilters();
			// Each folder is compiled separately; a folder with no Java files simply gives zero
			// iterations.
			compileJavaFiles(files);
		}
	}
	
	private void compileJavaFiles(IResource[] files){
		IExecutor theExecutor = new Executor();
		theExecutor.setExecutorName("javac");

		IPath thePath = null;
		log.debug("path = "+m_project.getFullPath());
		log.debug("files.length = "+files.length);
		for (int i = 0; i < files.length; i++) {
			try {
				thePath = files[i].getFullPath();
				
				Date runStart = new Date();
				String[] output = invokeExecutor(theExecutor, getArgements(thePath.toString()));
				Date runStop = new Date();
				long runDiff = runStop.getTime() - runStart.getTime();
				
				// The exit code is inferred: it is 1 unless output[1] is exactly the empty string,
				// in which case it is 0.
				int result = 1;
				if (output[1].equals(""))
					result = 0;
				IResultParser theParser = new CompileResultParser(formatPackageName(
						thePath.toString(), files[i].getName(), getProjectName()),
						files[i].getName(), result, output[1], DateUtil
								.formatTime(runDiff));
				theParser.process();

				for (int k = 0; k < theParser.getGoodNews().length; k++) {
					m_compileNewshawk.reportGoodNews(getReport(), theParser
							.getGoodNews()[k]);
				}

				for (int k = 0; k < theParser.getBadNews().length; k++) {
					m_compileNewshawk.reportBadNews(getReport(), theParser.getBadNews()[k]);
				}
			} catch (Exception e) {
				log.error("err:"+e.toString());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each key names an option and its value holds the option with its argument; the null key,
	 * which HashMap permits, carries the source file path. A separator is always appended after
	 * the class path, so an empty related class path leaves a trailing separator.
	 */
	private Map getArgements(String aPath) {
		Map theArgsMap = new HashMap();

		theArgsMap.put("-d", "-d " + m_targetPath);
		theArgsMap.put("-classpath", "-classpath " + m_projectClasspath+File.pathSeparator+m_relatedProjectClassPath);
		theArgsMap.put("-sourcepath", "-sourcepath "+ m_projectSrcPath);
		// javac的參數為： javac -d [targetPath] -classpath [ClassPath] -sourcepath [SourcePath] [fileName]
		
		theArgsMap.put(null, aPath);

		return theArgsMap;
	}
	
	/**
	 * Always false; doCompile here never consults it.
	 */
	protected boolean isValidPath(String path) {
		return false;
	}

}
