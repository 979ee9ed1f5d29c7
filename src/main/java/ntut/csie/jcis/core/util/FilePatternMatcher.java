package ntut.csie.jcis.core.util;

import java.util.Arrays;
import java.util.List;

/**
 * Matches file extensions against a ':'-separated list such as "java:cpp:c:h".
 */
public class FilePatternMatcher {
	private List<String> m_extensions;

	public FilePatternMatcher(String aPattern) {
		m_extensions = Arrays.asList(aPattern.split(":"));
	}

	public boolean matches(String aExtension) {
		return m_extensions.contains(aExtension);
	}
}
