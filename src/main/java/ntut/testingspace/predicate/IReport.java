package ntut.testingspace.predicate;

import java.util.List;
import java.util.Map;

/**
 * The result of one builder run: its successes, its failures and extra values such as dates.
 */
public interface IReport {
	void addSuccess(Object aSuccess);

	void addFail(Object aFail);

	List getSuccess();

	List getFail();

	void setExtra(Map aExtra);

	void clear();
}
