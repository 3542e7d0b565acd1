package com.ibm.zcc.ws.rd.resource;

import org.eclipse.core.resources.IResource;

/**
 * {@code WRDResourceUtil} is a class available for linking and unlinking resources so that
 * they can be shared.
 * 
 */
public class WRDResourceUtil {

	/**
	 * This method is called to store a mapping between to resources.  The original resource may be a build state library for example
	 * and the target could be the location (in the worker overlay) of the restored technology.
	 *  
	 * @param originalResource {@code IResource}
	 * @param mappedResource {@code IResource}
	 */
	public static void  linkMappedLocation(IResource originalResource, IResource mappedResource) {
		// Order matters here. The push first gives the original resource its node, and
		// setParentResource then finds that node as the parent and copies its action type.
		WRDResourceHelper.pushToRegistry(originalResource, mappedResource, ResourceActionType.MAPPING);
		WRDResourceHelper.setParentResource(mappedResource, originalResource);
	}
	
	
	/**
	 * This method is called to store a mapping between two resources.  With the provisio that the original resource should be "mapped"
	 * and stored in a Jar file at a specific location.  Both the path and the Jar file should be passed into this method.
	 *  
	 * @param originalResource {@code IResource}
	 * @param destinationPath {@code String}
	 * @param jarFile {@code IResource}
	 */
	public static void  linkMappedLocationToJar(IResource originalResource, String destinationPath, IResource jarFile) {
		// The destination path is kept with the jar link, and the jar becomes a child of the
		// original resource.
		WRDResourceHelper.pushToRegistry(originalResource, jarFile, destinationPath, ResourceActionType.MAPPING_JAR);
		WRDResourceHelper.setParentResource(jarFile, originalResource);
	}	
	
	/**
	 * This method is called to store a mapping between to resources.  These are dependent resources.  So a "parent" resource may point 
	 * to multiple physical "child" entities.
	 * @param originalResource
	 * @param generatedResource
	 */
	public static void linkGeneratedPart(IResource originalResource, IResource generatedResource) {
		// The generated resource becomes a child of the original, so removing the original's
		// generated parts reaches it.
		WRDResourceHelper.pushToRegistry(originalResource, generatedResource, ResourceActionType.GENERATION);
		WRDResourceHelper.setParentResource(generatedResource, originalResource);
	}

	/**
	 * Can be called on any resource even though it may be a "mapped" or a true physical resource.  You get what you get
	 * -- i.e. an array of resources.
	 * @param resource {@code IResource}
	 * @return {@code IResource[]}
	 */
	public static IResource[] getMappedLocations(IResource resource) {			
		// An unregistered resource gives an empty array.
		return WRDResourceHelper.getMappedLocations(resource);		
	}
	
	/**
	 * Can be called on any resource even though it may be a "mapped" or a true physical resource.  You get what you get
	 * -- i.e. an array of resources.
	 * @param resource {@code IResource}
	 * @return {@code IResource[]}
	 */
	public static IResource[] getGeneratedParts(IResource resource) {
		// Returns null when the resource has neither a node nor an adapter.
		return WRDResourceHelper.getGeneratedParts(resource);
	}
	
	/**
	 * Remove all mapped parts from this resource.
	 * @param resource {@code IResource}
	 */
	public static void removeMappedParts(IResource resource) {
		WRDResourceHelper.removeMappedParts(resource);
	}
	
	/**
	 * Remove all generated parts from this resource.
	 * @param resource {@code IResource}
	 */
	public static void removeGeneratedParts(IResource resource) {
		WRDResourceHelper.removeGeneratedParts(resource);
	}
	
	/** 
	 * Immediate parent of any resource.  If {@code resource} does not appear in a structure calling this method
	 * will return null.
	 * @param resource {@code IResource}
	 * @return {@code IResoource} The immediate parent
	 */
	public static IResource getParentResource(IResource resource) {
		// Returns null when the resource is unregistered or its node has no parent.
		return getParentResource(resource, false);	
	}
	
	/** 
	 * The root of the tree for this resource.  If {@code resource} does not appear in a structure calling this method
	 * will return null.
	 * @param resource {@code IResource}
	 * @return {@code IResoource} The real root
	 */
	public static IResource getParentResourceFromRoot(IResource resource) {
		// A registered resource with no parent returns itself.
		return getParentResource(resource, true);	
	}
	
	/**
	 * Get a parent resource (the immediate one) or the root. Root will discover the resource at the top of the tree.
	 * @param resource {@code IResource}
	 * @param fromRoot {@code boolean}
	 * @return {@code IResoource}
	 */
	private static IResource getParentResource(IResource resource, boolean fromRoot) {
		return WRDResourceHelper.getParentResource(resource, fromRoot);	
	}
	
	/**
	 * Remove the cached generated part from this resource.  The generated part may be cached but the underlying original resource may not be.
	 * @param generatedResource {@code IResource}
	 */
	public static void  removeCachedGeneratedPart(IResource generatedResource) {
		// A null resource is ignored.
		WRDResourceHelper.removeCachedGeneratedPart(generatedResource);
	}

}
