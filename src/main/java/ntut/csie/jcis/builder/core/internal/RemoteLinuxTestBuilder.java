/*
 * Behaves as AntJUnitBuilder, except that getName returns remoteLinuxTest.
 */
package ntut.csie.jcis.builder.core.internal;

public class RemoteLinuxTestBuilder extends AntJUnitBuilder {

	private String BUILDER_NAME = "remoteLinuxTest";

	@Override
	public String getName() {
		return BUILDER_NAME;
	}
}
