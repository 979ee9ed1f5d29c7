package ntut.csie.jcis.resource.visitor;

/**
 * Keeps the .jar files.
 */
public class JarVisitor extends ExtensionVisitor {
	public JarVisitor() {
		super(".jar");
	}
}
