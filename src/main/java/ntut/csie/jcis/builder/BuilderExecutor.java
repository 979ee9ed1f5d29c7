/*
 * Runs one builder from the command line or from other code. The constructor sets two system
 * properties. A generateBuilder overload then asks the BuilderFactory singleton for a builder by
 * class path and fills in its workspace root, project name, builder ID and, if given, integration
 * ID. After that, execute runs the builder. Each generateBuilder call replaces the builder kept in
 * m_builder, so execute always runs the one created last.
 */
package ntut.csie.jcis.builder;

import java.util.HashMap;
import java.util.Map;

import ntut.csie.jcis.builder.core.IBuilder;
import ntut.csie.jcis.builder.core.internal.BuilderFactory;
import ntut.csie.jcis.builder.exception.BuilderException;
import ntut.csie.jcis.resource.core.IWorkspaceRoot;
import ntut.csie.jcis.resource.core.internal.WorkspaceRoot;

public class BuilderExecutor {
	private IBuilder m_builder = null;

	/**
	 * JCIS Builder Executor
	 */
	public BuilderExecutor() {
		// Sets these library and XSL locations as relative paths, so they resolve against the
		// JVM's working directory, before any builder is created.
		System.setProperty("ntut.csie.jcis.LibPath", "libs");
		System.setProperty("ntut.csie.jcis.builderReport.xslPath", "xsl");
	}

	public void generateBuilder(String classPath) {
		BuilderFactory theFactory = BuilderFactory.getInstance();
		// Stores whatever the factory returns for this class path; the other overloads configure
		// it right after this call.
		m_builder = theFactory.getBuilder(classPath);
	}

	/**
	 * Builds the builder exactly like the four-argument overload, then also tags it with an
	 * integration ID.
	 */
	public void generateBuilder(String workSpaceRoot, String projectName, String classPath, String builderID, String integrationID) {
		generateBuilder(workSpaceRoot, projectName, classPath, builderID);

		m_builder.setIntegrationID(integrationID);
	}

	/**
	 * The builder must exist before the setters run. The workspace root is wrapped in a new
	 * WorkspaceRoot on every call.
	 */
	public void generateBuilder(String workSpaceRoot, String projectName, String classPath, String builderID) {
		generateBuilder(classPath);

		m_builder.setBuilderID(builderID);
		m_builder.setWorkspaceRoot(createWorkspaceRoot(workSpaceRoot));
		m_builder.setProjectName(projectName);
	}

	private IWorkspaceRoot createWorkspaceRoot(String workSpaceRoot) {
		return new WorkspaceRoot(workSpaceRoot);
	}

	/**
	 * Runs the builder made by the latest generateBuilder call, and fails with a message if none
	 * was made. A BuilderException from the builder is wrapped as the cause of a
	 * BuilderExecutorException.
	 */
	public void execute() throws BuilderExecutorException {
		if (m_builder == null) {
			throw new BuilderExecutorException("No executed builder instance.");
		}
		try {
			m_builder.execute();
		} catch (BuilderException e) {
			throw new BuilderExecutorException(e);
		}
	}

	/**
	 * Usage: -workspace W -project P -builderClass C -builderId I [-integrationId N]
	 */
	public static void main(String[] args) {
		Map<String, String> options = new HashMap<String, String>();
		// Reads the arguments as flag/value pairs, and a repeated flag keeps its last value. A
		// trailing flag with no value is dropped, and a missing value shifts the pairs. For
		// example, "-workspace -project P" maps "-workspace" to "-project" and drops "P".
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i], args[i + 1]);
		}

		BuilderExecutor theExecutor = new BuilderExecutor();
		String workspace = options.get(BuilderExecutorParameter.WORKSPACE_ROOT);
		String project = options.get(BuilderExecutorParameter.PROJECT_NAME);
		String builderClass = options.get(BuilderExecutorParameter.BUILDER_CLASSPATH);
		String builderID = options.get(BuilderExecutorParameter.BUILDER_ID);
		String integrationID = options.get(BuilderExecutorParameter.INTEGRATION_ID);
		try {
			// With no -integrationId, the builder's integration ID is left unset. An absent flag
			// is passed on as null.
			if (integrationID == null) {
				theExecutor.generateBuilder(workspace, project, builderClass, builderID);
			} else {
				theExecutor.generateBuilder(workspace, project, builderClass, builderID, integrationID);
			}
			theExecutor.execute();
		} catch (BuilderExecutorException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
