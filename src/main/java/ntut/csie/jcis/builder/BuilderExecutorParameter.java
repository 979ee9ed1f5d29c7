/*
 * Flag names that BuilderExecutor.main looks up in its parsed pairs. A flag only matches if its
 * exact, case-sensitive text appears.
 */
package ntut.csie.jcis.builder;

public interface BuilderExecutorParameter {
	String WORKSPACE_ROOT = "-workspace";
	String PROJECT_NAME = "-project";
	String BUILDER_CLASSPATH = "-builderClass";
	String BUILDER_ID = "-builderId";
	String INTEGRATION_ID = "-integrationId";
}
