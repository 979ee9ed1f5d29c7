package ntut.csie.jcis.resource.core.util;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import ntut.csie.jcis.resource.core.IPath;

import org.apache.commons.io.FileUtils;

public class PackageUtil {
	/**
	 * The top-level package names under the source folders: the names of their sub-folders that
	 * are Java identifiers and hold a .java file somewhere beneath, sorted, each once. aSrc holds
	 * project-relative folders such as "/src".
	 */
	public static String[] getAllSub(String aProjectPath, IPath[] aSrc) {
		Set<String> thePackages = new TreeSet<String>();
		for (IPath theSrc : aSrc) {
			File[] theChildren = new File(aProjectPath, theSrc.getPathString()).listFiles();
			if (theChildren == null)
				continue;
			for (File theChild : theChildren) {
				if (theChild.isDirectory() && isIdentifier(theChild.getName())
						&& !FileUtils.listFiles(theChild, new String[] { "java" }, true).isEmpty())
					thePackages.add(theChild.getName());
			}
		}
		return thePackages.toArray(new String[thePackages.size()]);
	}

	private static boolean isIdentifier(String aName) {
		if (aName.length() == 0 || !Character.isJavaIdentifierStart(aName.charAt(0)))
			return false;
		for (int i = 1; i < aName.length(); i++) {
			if (!Character.isJavaIdentifierPart(aName.charAt(i)))
				return false;
		}
		return true;
	}
}
