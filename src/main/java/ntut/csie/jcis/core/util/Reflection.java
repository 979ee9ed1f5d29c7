package ntut.csie.jcis.core.util;

public class Reflection {
	/**
	 * A new instance of the named class, made with its no-argument constructor.
	 */
	public static Object invoke(String aClassName) {
		try {
			return Class.forName(aClassName).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + aClassName, e);
		}
	}
}
