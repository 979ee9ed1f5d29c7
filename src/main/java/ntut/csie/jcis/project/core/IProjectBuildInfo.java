package ntut.csie.jcis.project.core;

public interface IProjectBuildInfo {
	/**
	 * The number of builds done so far; 0 when project.xml names none.
	 */
	int getBuildCount();
}
