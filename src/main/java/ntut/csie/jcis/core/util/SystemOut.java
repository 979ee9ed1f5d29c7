/*
 * Prints one line of text to the process's standard output stream.
 */
package ntut.csie.jcis.core.util;

public class SystemOut {
	public static void println(String aText) {
		System.out.println(aText);
	}
}
