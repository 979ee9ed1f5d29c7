package ntut.csie.jcis.scm.core;

/**
 * The account and location of a project under version control. The access name is the project's
 * folder name under the local root directory.
 */
public interface ISCMProperty {
	void setLoginId(String aLoginId);

	String getLoginId();

	void setLoginPawd(String aLoginPawd);

	String getLoginPawd();

	void setModuleName(String aModuleName);

	void setAccessName(String aAccessName);

	String getAccessName();

	void setConnectionMethod(String aConnectionMethod);
}
