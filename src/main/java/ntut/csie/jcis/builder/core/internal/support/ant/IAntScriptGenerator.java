/*
 * Declares the operations for building an Ant script and saving it.
 */
package ntut.csie.jcis.builder.core.internal.support.ant;

public interface IAntScriptGenerator {
	public void SaveBuildXmlFile(String build_xml);
	public String getBuildFileName();
	public void createScript();
}
