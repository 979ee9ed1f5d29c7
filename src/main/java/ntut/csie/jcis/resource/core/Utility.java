package ntut.csie.jcis.resource.core;

import java.nio.file.Paths;

public class Utility {
	/**
	 * The path of aTarget relative to the folder aBase, with "/" separators. Example: target
	 * "/ws/ref/bin/a.o" and base "/ws/p/bin" give "../../ref/bin/a.o".
	 */
	public static String createRelativePath(String aTarget, String aBase) {
		java.nio.file.Path theBase = Paths.get(aBase).normalize();
		java.nio.file.Path theTarget = Paths.get(aTarget).normalize();
		return theBase.relativize(theTarget).toString().replace('\\', '/');
	}
}
