/*
 * News that a report can serialize. The exception text and the named values survive serialization,
 * but the transient source comes back null after deserialization. put overwrites an existing key,
 * and get returns null for an absent key.
 */
package ntut.testingspace.predicate.imp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ntut.testingspace.predicate.INews;

/**
 * News kept in a report; its source is not serialized.
 */
public class BasicNews implements INews, Serializable {
	private static final long serialVersionUID = 1L;

	private transient Object m_source = null;
	private String m_exception = "";
	private Map<String, Object> m_values = new HashMap<String, Object>();

	public void setSource(Object aSource) {
		m_source = aSource;
	}

	public void setException(String aException) {
		m_exception = aException;
	}

	public void put(String aKey, Object aValue) {
		m_values.put(aKey, aValue);
	}

	public Object get(String aKey) {
		return m_values.get(aKey);
	}
}
