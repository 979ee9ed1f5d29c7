package ntut.testingspace.predicate;

/**
 * Hands news over to a report.
 */
public interface INewshawk {
	void reportGoodNews(IReport aReport, INews aNews);

	void reportBadNews(IReport aReport, INews aNews);
}
