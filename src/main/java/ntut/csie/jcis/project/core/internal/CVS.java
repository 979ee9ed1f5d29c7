/*
 * Holds the repository settings that ProjectDescription.getCVS reads from the cvs element; values
 * are fixed at construction. All six constructor arguments are strings, so passing them in the
 * wrong order still compiles and silently mixes up the fields.
 */
package ntut.csie.jcis.project.core.internal;

import ntut.csie.jcis.project.core.ICVS;

public class CVS implements ICVS {
	private String m_connectionType;
	private String m_host;
	private String m_repositoryPath;
	private String m_moduleName;
	private String m_userID;
	private String m_password;

	public CVS(String aConnectionType, String aHost, String aRepositoryPath,
			String aModuleName, String aUserID, String aPassword) {
		m_connectionType = aConnectionType;
		m_host = aHost;
		m_repositoryPath = aRepositoryPath;
		m_moduleName = aModuleName;
		m_userID = aUserID;
		m_password = aPassword;
	}

	@Override
	public String getConnectionType() {
		return m_connectionType;
	}

	@Override
	public String getHost() {
		return m_host;
	}

	@Override
	public String getRepositoryPath() {
		return m_repositoryPath;
	}

	@Override
	public String getModuleName() {
		return m_moduleName;
	}

	@Override
	public String getUserID() {
		return m_userID;
	}

	@Override
	public String getPassword() {
		return m_password;
	}
}
