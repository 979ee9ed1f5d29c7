/*
 * Runs the RATS tool in HTML mode on the project files picked by a CCPPVisitor, writes the tool's
 * first output string to the derived report file, and reports the outcome. setPreferenceStore must
 * run before run, because run reads the derived folder and file name from the installed store. The
 * command is built entirely in getArgements, with the tool path as its first argument. A non-blank
 * second output string counts as failure; otherwise a success entry is added.
 */
package ntut.csie.jcis.builder.core.internal;

import java.io.File;
import java.io.PrintStream;
import java.util.Map;
import java.util.TreeMap;

import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.core.IExecutor;
import ntut.csie.jcis.core.util.Executor;
import ntut.csie.jcis.core.util.FileUtil;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.report.core.internal.PreferenceStore;
import ntut.csie.jcis.resource.core.IClasspath;
import ntut.csie.jcis.resource.core.IPath;
import ntut.csie.jcis.resource.core.IProject;
import ntut.csie.jcis.resource.core.IResource;
import ntut.csie.jcis.resource.core.internal.Classpath;
import ntut.csie.jcis.resource.core.util.ProjectBuilderUtil;
import ntut.csie.jcis.resource.visitor.CCPPVisitor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RATSBuilder extends AbstractBuilder {
	private static final long serialVersionUID = -4549480422058392156L;
	private String BUILDER_NAME = "RATS";
	private String RATSFOLDER = "RATS";
	/**
	 * Set by run from the workspace root, looked up by project name.
	 */
	protected IProject m_project = null;
	
	private Log log = LogFactory.getLog(RATSBuilder.class);

	public RATSBuilder() {
		
	}

	@Override
	public void run() throws BuilderException {
		log.info("================================\nRATS " +getProjectName()+"..." + "("  + getName() + ")");

		CCPPVisitor ccppvisitor= new CCPPVisitor();
		// The project is fetched from the workspace root by name, and the visitor then walks it to
		// collect matching files.
		m_project = getWorkspaceRoot().getProject(getProjectName());
		m_project.accept(ccppvisitor);
		IResource[] files = ccppvisitor.getFilters();
		
		// Each path gets a leading space, e.g. /p/a.c and /p/b.c give " /p/a.c /p/b.c". With no
		// files the list stays empty.
		String filelist = "";
		for (int i=0;i<files.length;i++) {
			IPath thePath = files[i].getFullPath();
			filelist = filelist + " " + thePath.toString();
		}
		
		 IExecutor theExecutor = new Executor();
	     // The executor name is empty, so the tool path under key 0 starts the command line.
	     theExecutor.setExecutorName("");
	     String output [] = invokeExecutor(theExecutor,getArgements(filelist));
	     String resultMessage = output[0];
	     
	     // 產生結果檔
		 File result = new File(getProjectPath()+getPreferenceStore().getDerivedResourceFolder() + "//"+
					getPreferenceStore().getDerivedResourceUrl());	
	     // Creates the parent folder so that the PrintStream can create the file.
	     FileUtil.createFolder(result.getParent());
	     try {
			log.info("將結果寫入" + result.getName());
	     	// A write error is printed and recorded as a failure; the outcome below is still reported.
	     	PrintStream resultwriter = new PrintStream (result);
	     	resultwriter.print(resultMessage);
	     	resultwriter.close();
	     } catch (Exception e) {
	     	System.out.println(e.getMessage());
	     	getReport().addFail(e.getMessage());
	     }
	     
	     // The outcome depends only on the second output string, so a write failure above can
	     // stand next to a Success! entry.
	     if(!output[1].trim().equals(""))
	     	getReport().addFail(output[1]);
	     else
	     	getReport().addSuccess("Success!");
		
		
	}

	private Map<String,String> getArgements(String filelist) {
		Map<String, String> theArgsMap = new TreeMap<String, String>();
		IClasspath path = new Classpath();
		// TreeMap sorts the keys 0, 1, 2 as strings, which keeps the tool path, the --html flag
		// and the file list in that order. The values already carry leading spaces, e.g.
		// "repo/RATS/rats", " --html", "  /p/a.c".
		theArgsMap.put("0", path.getPublicRepositoryPath() + File.separator + RATSFOLDER + File.separator + "rats");
		
		theArgsMap.put("1", " --html");
		theArgsMap.put("2", " "+ filelist);

		return theArgsMap;
	}

	@Override
	public void setPreferenceStore() {
		IPreferenceStore thePreferenceStore = new PreferenceStore();
		try {
			String id = this.m_builderID;
			String builderName = this.getName();
			String classPath = this.getBuilderClassPath();
			IProject project = this.getProject();
			String reportFolder = ProjectBuilderUtil.getReportFolder(id, classPath, builderName, project);
			String reportURL = ProjectBuilderUtil.getReportURL(id, classPath, builderName, project);

			String DerivedResourceFolder = ProjectBuilderUtil.getDerivedReportFolder(id, classPath, builderName, project);
			String DerivedResourceUrl = ProjectBuilderUtil.getDerivedReportURL(id, classPath, builderName, project);

			thePreferenceStore.setReportFolder(reportFolder);
			thePreferenceStore.setReportUrl(reportURL);

			thePreferenceStore.setDerivedResourceFolder(DerivedResourceFolder);
			thePreferenceStore.setDerivedResourceUrl(DerivedResourceUrl);

			// Installed only if all four lookups succeed; otherwise the exception is only printed.
			this.setPreferenceStore(thePreferenceStore);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getName() {
		return BUILDER_NAME;
	}
}
