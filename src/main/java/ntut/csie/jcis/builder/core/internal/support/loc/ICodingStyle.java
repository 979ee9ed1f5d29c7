/*
 * Four formatter style names, each string equal to the name of its constant.
 */
package ntut.csie.jcis.builder.core.internal.support.loc;

public interface ICodingStyle {
	
	// Styles of code formatter
	public static final String ANSI = "ANSI";
	public static final String GNU = "GNU";
	public static final String Linux = "Linux";
	public static final String Java = "Java";

}
