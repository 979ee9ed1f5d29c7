/*
 * Holds one private constant naming the JUnit jar file and nothing else.
 */
package ntut.csie.jcis.builder.core.internal.support.junit;

public class TestClassSelection {
	private static String JUNIT_JAR_FILE = "junit.jar";
}
