/*
 * Collects files during a resource walk: visit keeps each IFile that isKept accepts, and
 * getFilters returns them in visit order. Subclasses narrow isKept further and call super for the
 * extension check.
 */
package ntut.csie.jcis.resource.visitor;

import java.util.ArrayList;
import java.util.List;

import ntut.csie.jcis.resource.core.IFile;
import ntut.csie.jcis.resource.core.IResource;
import ntut.csie.jcis.resource.core.IResourceVisitor;

/**
 * Keeps the files whose extension (with its dot) is one of the given ones.
 */
public abstract class ExtensionVisitor implements IResourceVisitor {
	private String[] m_extensions;
	private List<IResource> m_filters = new ArrayList<IResource>();

	protected ExtensionVisitor(String... aExtensions) {
		m_extensions = aExtensions;
	}

	@Override
	public void visit(IResource aResource) {
		if (aResource instanceof IFile && isKept(aResource))
			m_filters.add(aResource);
	}

	protected boolean isKept(IResource aResource) {
		for (String theExtension : m_extensions) {
			// The match is exact and case-sensitive and includes the dot: "a.C" is not kept for
			// ".c". The extension runs from the last dot, so "a.tar.gz" gives ".gz".
			if (theExtension.equals(aResource.getFileExtension()))
				return true;
		}
		return false;
	}

	@Override
	public IResource[] getFilters() {
		return m_filters.toArray(new IResource[m_filters.size()]);
	}
}
