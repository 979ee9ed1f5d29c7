package ntut.csie.jcis.resource.visitor;

/**
 * Keeps the .java files.
 */
public class JavaVisitor extends ExtensionVisitor {
	public JavaVisitor() {
		super(".java");
	}
}
