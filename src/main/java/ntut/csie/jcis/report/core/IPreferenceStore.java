package ntut.csie.jcis.report.core;

import ntut.testingspace.predicate.INewshawk;

/**
 * Where a builder puts its report and derived resources, and who hears its news. Folders are
 * project-relative, e.g. "/report/compile".
 */
public interface IPreferenceStore {
	String getReportFolder();

	void setReportFolder(String aReportFolder);

	String getReportUrl();

	void setReportUrl(String aReportUrl);

	String getDerivedResourceFolder();

	void setDerivedResourceFolder(String aDerivedResourceFolder);

	String getDerivedResourceUrl();

	void setDerivedResourceUrl(String aDerivedResourceUrl);

	/**
	 * ";"-separated project-relative folders the builder produces.
	 */
	String getArtifactPath();

	void setArtifactPath(String aArtifactPath);

	INewshawk getNewshawk();

	void setNewshawk(INewshawk aNewshawk);
}
