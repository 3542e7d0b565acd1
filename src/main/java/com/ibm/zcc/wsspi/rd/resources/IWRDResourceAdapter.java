package com.ibm.zcc.wsspi.rd.resources;

import org.eclipse.core.resources.IResource;

/**
 * Plugins involved in resource derivation should implement this interface on
 * their representation class for a derived resource (typically instances of
 * {@link WRDDerivedResource} or {@link WRDDerivedFolder}).
 * 
 * 
 */
public interface IWRDResourceAdapter {

	/**
	 * Return the mapped locations on the adapter, if any.
	 */
	public IResource[] getMappedLocations();

	/**
	 * Return the generated parts list from this adapter, if any
	 * 
	 * @return IResource[] array with this adapter's generated parts
	 */
	public IResource[] getGeneratedParts();

	/**
	 * Add a generated part to this adapter
	 * 
	 * @param resource
	 */
	public void addGeneratedPart(IResource resource);

	/**
	 * Add the specified mapped location to this adapter.
	 * 
	 * @param resource
	 *            The resource to add.
	 */
	public void addMappedLocation(IResource resource);

	/**
	 * Add a jar mapped location to this adapter.
	 * 
	 * @param pathWithinJar The path within the jar file
	 * @param jarFile The jar file
	 */
	public void addJarMappedLocation(String pathWithinJar, IResource jarFile);
	
	/**
	 * Gets all of the jar mapped locations for this adapter. Each entry in the
	 * returned array is an array of size 2. The first entry in the array is the
	 * path within the jar, the second entry is the location of the jar file.
	 * 
	 * @return String[][] The locations to the jar files and their respective
	 *         resources.
	 */
	public String[][] getJarMappedLocations();
	
	/**
	 * Remove the collection of mapped locations from this adapter.
	 */
	public boolean removeMappedParts();

	/**
	 * Remove the list of generated parts on this derived resource
	 */
	public boolean removeGeneratedParts();

	/**
	 * Return the resource from which this one was mapped, if any.
	 */
	public IResource getMappedFromResource();

	/**
	 * Get the resource that this one was generated from, if any.
	 */
	public IResource getGeneratedFromResource();

	/**
	 * Removes a cached generated resource from this derived resource
	 * @return boolean true if the cache was cleared.
	 */
	public boolean removeCachedGeneratedPart(IResource resource);

	/**
	 * Check is this adapter has any mappings
	 */
	public boolean hasAnyMappings();
	
	/**
	 * Unlike the remove methods, this returns no result, so callers cannot tell whether anything
	 * was cleared.
	 */
	public void discard();
	
}
