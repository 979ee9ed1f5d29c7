package ntut.csie.jcis.resource.core.internal;

import ntut.csie.jcis.resource.core.IPath;

/**
 * Any path text, even a whole class path such as "a:b:"; only its separators are normalised:
 * "\" becomes "/", runs of "/" become one, and a trailing "/" is dropped (a lone "/" stays).
 */
public class Path implements IPath {
	private String m_path;

	public Path(String aPath) {
		String thePath = aPath.replace('\\', '/').replaceAll("/{2,}", "/");
		if (thePath.length() > 1 && thePath.endsWith("/"))
			thePath = thePath.substring(0, thePath.length() - 1);
		m_path = thePath;
	}

	@Override
	public String getPathString() {
		return m_path;
	}

	@Override
	public IPath append(String aPath) {
		return new Path(m_path + "/" + aPath);
	}

	@Override
	public boolean isValidPath() {
		return new java.io.File(m_path).isFile();
	}

	@Override
	public String toString() {
		return m_path;
	}
}
