package ntut.csie.jcis.project.core.internal;

import ntut.csie.jcis.project.core.IProjectReference;

/**
 * A reference by artifact ID, which is also the workspace project's name.
 */
public class ProjectReference implements IProjectReference {
	private String m_artifactId;

	public ProjectReference(String aArtifactId) {
		m_artifactId = aArtifactId;
	}

	@Override
	public String getAtrifactId() {
		return m_artifactId;
	}

	@Override
	public String getProjectName() {
		return m_artifactId;
	}
}
