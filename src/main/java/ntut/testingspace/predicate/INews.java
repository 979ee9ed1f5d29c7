package ntut.testingspace.predicate;

/**
 * One piece of news from a builder: its source, its exception text and named values.
 */
public interface INews {
	void setSource(Object aSource);

	void setException(String aException);

	void put(String aKey, Object aValue);
}
