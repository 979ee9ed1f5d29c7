package ntut.csie.jcis.builder.core.internal.support;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import ntut.csie.jcis.core.util.CloseStreamUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes a jar holding only a manifest whose Class-Path lists the added entries, so one short
 * classpath entry stands for a long list. The manifest is also written to the manifest path when
 * one is set.
 */
public class JarClassPath {
	private Log log = LogFactory.getLog(getClass());
	private String m_jar_path = "";
	private String m_manifest_path = null;
	private List<String> m_classPaths = new ArrayList<String>();

	public void setJar_path(String aJarPath) {
		m_jar_path = aJarPath;
	}

	public String getJar_path() {
		return m_jar_path;
	}

	public void setManifest_path(String aManifestPath) {
		m_manifest_path = aManifestPath;
	}

	/**
	 * Adds every entry of a File.pathSeparator-separated list; empty entries are skipped.
	 */
	public void addClassStringPath(String aList) {
		for (String thePath : aList.split(File.pathSeparator)) {
			if (thePath.trim().length() > 0) {
				addClassPath(thePath.trim());
			}
		}
	}

	public void addClassPath(String aPath) {
		m_classPaths.add(aPath);
	}

	/**
	 * Drops the added entries; the paths stay.
	 */
	public void clear() {
		m_classPaths.clear();
	}

	/**
	 * Failures are only logged.
	 */
	public void doJar() {
		Manifest theManifest = new Manifest();
		Attributes theAttributes = theManifest.getMainAttributes();
		theAttributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		theAttributes.put(Attributes.Name.CLASS_PATH, getClassPathAttribute());

		OutputStream theOutput = null;
		try {
			if (m_manifest_path != null) {
				theOutput = new FileOutputStream(m_manifest_path);
				theManifest.write(theOutput);
				theOutput.close();
			}
			theOutput = new JarOutputStream(new FileOutputStream(m_jar_path), theManifest);
		} catch (IOException e) {
			log.error("Cannot write " + m_jar_path, e);
		} finally {
			CloseStreamUtil.close(theOutput);
		}
	}

	/**
	 * Class-Path entries are URLs separated by spaces, relative to the jar's folder: a relative
	 * path keeps its form with '/' separators, an absolute one becomes a file: URL.
	 */
	private String getClassPathAttribute() {
		StringBuilder theBuilder = new StringBuilder();
		for (String thePath : m_classPaths) {
			File theFile = new File(thePath);
			if (theFile.isAbsolute()) {
				theBuilder.append(theFile.toURI().toString());
			} else {
				theBuilder.append(thePath.replace('\\', '/').replace(" ", "%20"));
			}
			theBuilder.append(' ');
		}
		return theBuilder.toString().trim();
	}
}
