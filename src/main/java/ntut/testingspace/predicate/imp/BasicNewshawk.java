package ntut.testingspace.predicate.imp;

import ntut.testingspace.predicate.INews;
import ntut.testingspace.predicate.INewshawk;
import ntut.testingspace.predicate.IReport;

/**
 * Adds good news to a report as successes and bad news as failures.
 */
public class BasicNewshawk implements INewshawk {
	public void reportGoodNews(IReport aReport, INews aNews) {
		aReport.addSuccess(aNews);
	}

	public void reportBadNews(IReport aReport, INews aNews) {
		aReport.addFail(aNews);
	}
}
