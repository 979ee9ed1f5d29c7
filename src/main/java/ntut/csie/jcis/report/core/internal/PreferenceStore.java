/*
 * Each getter returns exactly what its setter last stored, null included; nothing is checked,
 * split or normalized. The artifact path stays one ";"-separated string, and callers must split it
 * themselves.
 */
package ntut.csie.jcis.report.core.internal;

import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.testingspace.predicate.INewshawk;

/**
 * Plain holder; every string starts as "" and the newshawk as null.
 */
public class PreferenceStore implements IPreferenceStore {
	private String m_reportFolder = "";
	private String m_reportUrl = "";
	private String m_derivedResourceFolder = "";
	private String m_derivedResourceUrl = "";
	private String m_artifactPath = "";
	/**
	 * Stays null until setNewshawk is called, so callers must check it before passing news on.
	 */
	private INewshawk m_newshawk = null;

	@Override
	public String getReportFolder() {
		return m_reportFolder;
	}

	@Override
	public void setReportFolder(String aReportFolder) {
		m_reportFolder = aReportFolder;
	}

	@Override
	public String getReportUrl() {
		return m_reportUrl;
	}

	@Override
	public void setReportUrl(String aReportUrl) {
		m_reportUrl = aReportUrl;
	}

	@Override
	public String getDerivedResourceFolder() {
		return m_derivedResourceFolder;
	}

	@Override
	public void setDerivedResourceFolder(String aDerivedResourceFolder) {
		m_derivedResourceFolder = aDerivedResourceFolder;
	}

	@Override
	public String getDerivedResourceUrl() {
		return m_derivedResourceUrl;
	}

	@Override
	public void setDerivedResourceUrl(String aDerivedResourceUrl) {
		m_derivedResourceUrl = aDerivedResourceUrl;
	}

	@Override
	public String getArtifactPath() {
		return m_artifactPath;
	}

	@Override
	public void setArtifactPath(String aArtifactPath) {
		m_artifactPath = aArtifactPath;
	}

	@Override
	public INewshawk getNewshawk() {
		return m_newshawk;
	}

	@Override
	public void setNewshawk(INewshawk aNewshawk) {
		m_newshawk = aNewshawk;
	}
}
