package ntut.csie.jcis.resource.core.util;

/**
 * The platform a builder entry runs on.
 */
public class ProjectBuilderEnvironment {
	private String m_platform;

	public ProjectBuilderEnvironment(String aPlatform) {
		m_platform = aPlatform;
	}

	public String getPlatformString() {
		return m_platform;
	}
}
