/*
 * A workspace file; it declares no members beyond those of IResource.
 */
package ntut.csie.jcis.resource.core;

public interface IFile extends IResource {
}
