/*
 * Marker type with no methods, passed to IBuilder's listener methods.
 */
package ntut.csie.jcis.builder.core;

public interface IBuilderListener {

}
