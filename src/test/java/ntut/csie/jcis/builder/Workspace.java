package ntut.csie.jcis.builder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;

import ntut.testingspace.predicate.imp.BasicReport;

import org.apache.commons.io.FileUtils;

/**
 * A workspace folder the tests write, with one project and its _metadata files, run through
 * BuilderExecutor.main as the start command does.
 */
public class Workspace {
	public final File root;
	public final File project;

	public Workspace(String aProjectName) throws IOException {
		root = Files.createTempDirectory("workspace").toFile();
		project = new File(root, aProjectName);
	}

	/** project.xml with the given children of the project element. */
	public Workspace projectXml(String aChildren) throws IOException {
		return write("_metadata/project.xml", "<project displayName=\"" + project.getName()
				+ "\" version=\"1.0\" buildCount=\"7\">\n" + aChildren + "\n</project>\n");
	}

	/** builder.xml with one builder entry; report and derived folders under /report. */
	public Workspace builderXml(String aId, String aClass, String aDerivedURL, String aPreferences)
			throws IOException {
		return write("_metadata/builder.xml", "<builders>\n<builder id=\"" + aId + "\" class=\"" + aClass
				+ "\">\n<reportFolder>/report/" + aId + "</reportFolder>\n<reportURL>index.html</reportURL>\n"
				+ "<derivedReportFolder>/report/" + aId + "/derived</derivedReportFolder>\n<derivedReportURL>"
				+ aDerivedURL + "</derivedReportURL>\n" + aPreferences + "\n</builder>\n</builders>\n");
	}

	public Workspace write(String aPath, String aContent) throws IOException {
		FileUtils.writeStringToFile(new File(project, aPath), aContent, "UTF-8");
		return this;
	}

	public File file(String aPath) {
		return new File(project, aPath);
	}

	public String read(String aPath) throws IOException {
		return FileUtils.readFileToString(file(aPath), "UTF-8");
	}

	/** Runs the builder as the start command does and reads back its report.obj. */
	public BasicReport run(String aClass, String aId) throws Exception {
		BuilderExecutor.main(new String[] { "-workspace", root.getPath(), "-project", project.getName(),
				"-builderClass", aClass, "-builderId", aId });
		ObjectInputStream input = new ObjectInputStream(new FileInputStream(file("report/" + aId + "/report.obj")));
		try {
			return (BasicReport) input.readObject();
		} finally {
			input.close();
		}
	}
}
