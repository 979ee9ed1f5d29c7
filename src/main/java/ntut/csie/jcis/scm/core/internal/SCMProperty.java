/*
 * Holds version-control account and location settings as plain strings, each starting empty. The
 * log commands read the access name to find the working copy. SvnGenLog also passes the login id
 * and password to svn when the id is non-empty.
 */
package ntut.csie.jcis.scm.core.internal;

import ntut.csie.jcis.scm.core.ISCMProperty;

public class SCMProperty implements ISCMProperty {
	private String m_loginId = "";
	private String m_loginPawd = "";
	private String m_moduleName = "";
	private String m_accessName = "";
	private String m_connectionMethod = "";

	public void setLoginId(String aLoginId) {
		m_loginId = aLoginId;
	}

	public String getLoginId() {
		return m_loginId;
	}

	public void setLoginPawd(String aLoginPawd) {
		m_loginPawd = aLoginPawd;
	}

	public String getLoginPawd() {
		return m_loginPawd;
	}

	public void setModuleName(String aModuleName) {
		m_moduleName = aModuleName;
	}

	public void setAccessName(String aAccessName) {
		m_accessName = aAccessName;
	}

	public String getAccessName() {
		return m_accessName;
	}

	public void setConnectionMethod(String aConnectionMethod) {
		m_connectionMethod = aConnectionMethod;
	}
}
