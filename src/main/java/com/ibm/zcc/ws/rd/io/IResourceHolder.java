package com.ibm.zcc.ws.rd.io;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * A holder is saved through ISaveable, and its destination may be a project, a folder or a file.
 * Each of those getters may return null, so callers must check which one is set before writing.
 */
public interface IResourceHolder extends ISaveable {

	/**
	 * Return the path below which this file will be saved or next to which
	 * generated files will be stored.
	 * 
	 * @return the generation path
	 */
	public IPath getGenerationPath();

	/**
	 * Return this holder's destination project.
	 * 
	 * @return the destination project, may be null
	 */
	public IProject getDestinationProject();

	/**
	 * Return this holder's destination folder.
	 * 
	 * @return the destination folder, may be null
	 */
	public IFolder getDestinationFolder();

	/**
	 * Return this holder's destination file.
	 * 
	 * @return the destination file, may be null
	 */
	public IFile getDestinationFile();

	/**
	 * Return true if this holder holds a Java source resource.
	 * 
	 * @return true if this holder holds a Java source resource
	 */
	public boolean holdsJavaSource();

	/**
	 * Overrides for {@link #setParentTagSet(String)}. Parents set with this
	 * method are those specified externally by a Java annotation, or otherwise.
	 * 
	 * @see IResourceHolder#setParentTagSet(String)
	 */
	public String getParentTagSet();

	/**
	 * Internal method to allow overrides of parenting information within a WRD
	 * representation hierarchy. Overrides ensure that external models (most
	 * notably those representing Java annotations) correctly resolve to WDD or
	 * Ibm JAX-WS representations. Those overrides can be retrieved by use of
	 * {@link #getParentTagSet()}.
	 * 
	 * Note that this method will override computed parents unless it is set to
	 * null.
	 * 
	 * @param tagSet
	 */
	public void setParentTagSet(String tagSet);

}
