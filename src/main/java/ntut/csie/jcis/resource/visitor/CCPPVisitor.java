package ntut.csie.jcis.resource.visitor;

import java.util.ArrayList;
import java.util.List;

import ntut.csie.jcis.resource.core.IResource;
import ntut.csie.jcis.resource.core.internal.Path;

/**
 * Keeps the .c and .cpp files, except those under the paths given to setFilters.
 */
public class CCPPVisitor extends ExtensionVisitor {
	private List<String> m_excludedPaths = new ArrayList<String>();

	public CCPPVisitor() {
		super(".c", ".cpp");
	}

	/**
	 * aFilters: ";"-separated project-relative paths, e.g. "/src/test;/lib", whose files are left
	 * out.
	 */
	public void setFilters(String aFilters, String aProjectName) {
		m_excludedPaths.clear();
		for (String theFilter : aFilters.split(";")) {
			if (!theFilter.trim().equals(""))
				m_excludedPaths.add(new Path(aProjectName + "/" + theFilter.trim()).getPathString());
		}
	}

	@Override
	protected boolean isKept(IResource aResource) {
		String thePath = aResource.getPath().getPathString();
		for (String theExcluded : m_excludedPaths) {
			if (thePath.equals(theExcluded) || thePath.startsWith(theExcluded + "/"))
				return false;
		}
		return super.isKept(aResource);
	}
}
