package ntut.csie.jcis.project.core;

/**
 * The source repository of a project (CVS or SVN). Values missing from project.xml are "".
 */
public interface ICVS {
	String getConnectionType();

	String getHost();

	String getRepositoryPath();

	String getModuleName();

	String getUserID();

	String getPassword();
}
