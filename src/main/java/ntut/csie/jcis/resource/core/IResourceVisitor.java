package ntut.csie.jcis.resource.core;

/**
 * Visited with every resource under what accepts it; keeps some of them.
 */
public interface IResourceVisitor {
	void visit(IResource aResource);

	/**
	 * The resources kept so far, in visiting order.
	 */
	IResource[] getFilters();
}
