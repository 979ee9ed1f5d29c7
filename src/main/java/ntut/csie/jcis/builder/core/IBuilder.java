/*
 * Contract for one build step. Callers set a workspace root, project name, builder ID, optional
 * integration ID and preference store, then call execute or asyncExecute. Results are read through
 * getReport. getRequireEnvironmentDesc is overloaded: one form returns a description and the other
 * takes one.
 */
package ntut.csie.jcis.builder.core;

import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.report.core.IPreferenceStore;
import ntut.csie.jcis.resource.core.IWorkspaceRoot;
import ntut.testingspace.predicate.IReport;

public interface IBuilder {
	String getIntegrationID();

	void setBuilderID(String aBuilderID);

	IReport getReport();

	void setIntegrationID(String aIntegrationID);

	String getName();

	IDescription getRequireEnvironmentDesc();

	void getRequireEnvironmentDesc(IDescription aDesc);

	IWorkspaceRoot getWorkspaceRoot();

	IPreferenceStore getPreferenceStore();

	String getProjectName();

	void execute() throws BuilderException;

	void asyncExecute();

	void setRuntimeEnvironment(IRuntimeEnvironment aRuntimeEnv);

	void setWorkspaceRoot(IWorkspaceRoot aWorkspaceRoot);

	void setPreferenceStore(IPreferenceStore aPreferenceStore);

	void setProjectName(String aProjectName);

	void addListener(IBuilderListener aListener);

	void removeListener(IBuilderListener aListener);

	IBuilderListener[] getListeners();
}
