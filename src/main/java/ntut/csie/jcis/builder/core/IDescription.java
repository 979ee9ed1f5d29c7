/*
 * Named values, set as String or Object and read back by name.
 */
package ntut.csie.jcis.builder.core;

public interface IDescription {
	void set(String aName, Object aValue);

	void set(String aName, String aValue);

	Object ObjectValue(String aName);

	String stringValue(String aName);
}
