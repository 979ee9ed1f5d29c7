/*
 * True when the os.name property contains "linux" in any letter case.
 */
package ntut.csie.jcis.builder.core.internal.support;

public class PlatformUtil {
	public static boolean isLinux() {
		return System.getProperty("os.name").toLowerCase().contains("linux");
	}
}
