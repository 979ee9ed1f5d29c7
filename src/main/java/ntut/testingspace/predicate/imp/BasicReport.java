/*
 * A report that keeps successes and failures in insertion order, plus an extra map. getSuccess and
 * getFail return the live lists, so a caller's changes reach the report. clear empties both lists
 * but leaves the extra map as it is. setExtra replaces the map with the caller's own object.
 */
package ntut.testingspace.predicate.imp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ntut.testingspace.predicate.IReport;

public class BasicReport implements IReport, Serializable {
	private static final long serialVersionUID = 1L;

	private List m_success = new ArrayList();
	private List m_fail = new ArrayList();
	private Map m_extra = new HashMap();

	public void addSuccess(Object aSuccess) {
		m_success.add(aSuccess);
	}

	public void addFail(Object aFail) {
		m_fail.add(aFail);
	}

	public List getSuccess() {
		return m_success;
	}

	public List getFail() {
		return m_fail;
	}

	public Map getExtra() {
		return m_extra;
	}

	public void setExtra(Map aExtra) {
		m_extra = aExtra;
	}

	public void clear() {
		m_success.clear();
		m_fail.clear();
	}
}
