/*
 * Creates builders by reflection from a fully qualified class name, through one lazily created
 * shared factory instance.
 */
package ntut.csie.jcis.builder.core.internal;

import ntut.csie.jcis.builder.core.IBuilder;

public class BuilderFactory {

	private static BuilderFactory m_builderFactory = null;

	private static String builderPackage = "ntut.csie.jcis.builder.core.internal";

	private BuilderFactory() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static BuilderFactory getInstance() {
		if (m_builderFactory == null) {
			m_builderFactory = new BuilderFactory();
		}
		return m_builderFactory;
	}

	/**
	 * Uses the no-argument constructor; a missing class or failed instantiation prints the stack
	 * trace and returns null, while a class that is not an IBuilder throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public IBuilder getBuilder(String className) {
		IBuilder theBuilder = null;
		Class builderClass = null;

		try {
			builderClass = Class.forName(className);
			theBuilder = (IBuilder) builderClass.newInstance();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return theBuilder;
	}

}
