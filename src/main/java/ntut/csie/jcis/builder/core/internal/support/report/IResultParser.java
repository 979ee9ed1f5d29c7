/*
 * Parses a build step's outcome into good and bad news arrays.
 */
package ntut.csie.jcis.builder.core.internal.support.report;

import ntut.testingspace.predicate.INews;

public interface IResultParser {
	public void process();
	public INews[] getGoodNews();
	public INews[] getBadNews();
}
