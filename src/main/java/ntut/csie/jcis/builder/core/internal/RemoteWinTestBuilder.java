/*
 * Behaves as AntJUnitBuilder, except that getName returns remoteWinTest.
 */
package ntut.csie.jcis.builder.core.internal;

public class RemoteWinTestBuilder extends AntJUnitBuilder {
	
	private String BUILDER_NAME = "remoteWinTest";

	@Override
	public String getName() {
		return BUILDER_NAME;
	}
}
