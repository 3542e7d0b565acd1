package com.ibm.zcc.ws.rd.resource;

import com.ibm.zcc.wsspi.rd.resources.IWRDResourceAdapter;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;

/**
* {@code WRDResourceHelper} enables a force push to the registry.
*/
public class WRDResourceHelper {

	/**
		* Prevents instantiation.
	*/
	private WRDResourceHelper() {

	}
	
	/**
	 * Pushes existing knowledge into the registry.
	 * 
	 * @param key
	 *            {@code IResource} Resource that is being mapped elsewhere.
	 * @param linkTarget
	 *            {@code IResource} Resource that part of the original resource
	 *            is being mapped to.
	 * @param destinationPath
	 *            {@code String} Location inside the link target, if any.
	 * @param actionType
	 *            {@code ResouceActionType} Action Type defined for this
	 *            mapping.
	 */
	public static void pushToRegistry(IResource key, IResource linkTarget, String destinationPath, ResourceActionType actionType) {
		// The adapter is looked up from the key; a key without an adapter records nothing.
		pushToRegistry(key, linkTarget, getAdapter(key), destinationPath, actionType); 
	}
	
	/**
	 * Pushes existing knowledge into the registry.
	 * 
	 * @param key
	 *            {@code IResource} Resource that is being mapped elsewhere.
	 * @param linkTarget
	 *            {@code IResource} Resource that part of the original resource
	 *            is being mapped to.
	 * @param actionType
	 *            {@code ResouceActionType} Action Type defined for this
	 *            mapping.
	 */
	public static void pushToRegistry(IResource key, IResource linkTarget, ResourceActionType actionType) {
		pushToRegistry(key, linkTarget, getAdapter(key), null, actionType);
	}
	
	/**
	 * Every entry maps a resource to one link target, with no destination path.
	 */
	public static void pushToRegistry(Map m, ResourceActionType actionType) {
		Set keys = m.keySet();
		Iterator i = keys.iterator();
		while (i.hasNext()) {
			IResource resource = (IResource)i.next();
			IWRDResourceAdapter adapter = getAdapter(resource);
			IResource linkTarget = (IResource)m.get(resource);
			pushToRegistry(resource, linkTarget, adapter, null, actionType);
		}
	}
	
	/**
	 * The link is added to the adapter first, and then the key's derived node is made to carry
	 * this action type and adapter. The type checks are tried in the order mapping, jar,
	 * generation; any other type adds no link but still updates the node.
	 */
	private static void pushToRegistry(IResource key, IResource linkTarget, IWRDResourceAdapter adapter, String destinationPath, ResourceActionType actionType) {
		if (adapter == null) return;
		
		if (actionType.isMappingType())
		{
			adapter.addMappedLocation(linkTarget);		
		}
		else if  (actionType.isMappingToJarType())
		{
			adapter.addJarMappedLocation(destinationPath, linkTarget);
		}
		else if (actionType.isGenerationType())
		{
			adapter.addGeneratedPart(linkTarget);
		}		
			
		// An existing node is overwritten with the latest action type and adapter; otherwise a new
		// node is registered for the key.
		WRDDerivedNode dNode  = WRDResourceRegistry.getDerivedNode(key);
		if (dNode != null) {
			dNode.setActionType(actionType);
			dNode.setAdapter(adapter);
		} 
		else {
			WRDDerivedNode dNewNode = WRDDerivedNodeFactory.createInstance(key,
					adapter);
			dNewNode.setActionType(actionType);
			WRDResourceRegistry.addDerivedNode(key, dNewNode);
		}		
	}
	
	
	/**
	 * Get the generated parts for the resource.
	 * @param resource {@code IResource} assumed to be mapped to this resource.
	 * @return IResource[]. A list of zero or more {@code IResource} which are a physical part
	 * of the main mapped resource, or null if the resource has no adapter.
	 *
	 */
	public static IResource[] getGeneratedParts(IResource resource) {
		// The registered node's adapter wins. Without a node, the resource's own adapter is used,
		// and null comes back only when neither exists.
		WRDDerivedNode dNode  = WRDResourceRegistry.getDerivedNode(resource);
		if (dNode != null)
		{
			return dNode.getAdapter().getGeneratedParts();
		}
		else
		{
			WRDResourceAdapter adapt = getAdapter(resource);
			if (adapt != null)
			{
				return adapt.getGeneratedParts();
			}
		}
		return null;
	}

	/**
	 * Get the mapped locations of this resource.
	 * @param resource {@code IResource} assumed to be mapped to this resource.
	 * @return IResource[]. An array of zero or more {@code IResource} which are any other resource mapped to this resource
	 */
	public static IResource[] getMappedLocations(IResource resource) {
		WRDDerivedNode dNode  = WRDResourceRegistry.getDerivedNode(resource);
		if (dNode != null)
		{
			return dNode.getAdapter().getMappedLocations();
		}
		// Unlike getGeneratedParts, an unregistered resource gives an empty array here, not null.
		return new IResource[0];
	}
	
	/**
	 * Remove the mapped locations from this resource.
	 * @param resource {@code IResource} assumed to be library resource for example.
	 */
	public static void removeMappedParts(IResource resource) {		
		WRDDerivedNode dNode = WRDResourceRegistry.getDerivedNode(resource);
		if (dNode != null)
		{
			// The node leaves the registry only when something was removed and the adapter has no
			// mappings of any kind left.
			if (dNode.getAdapter().removeMappedParts() && !dNode.getAdapter().hasAnyMappings()) {
				WRDResourceRegistry.removeResource(resource);
			}
		}
	}
	
	/**
	 * Remove any generated parts from this resource
	 * @param resource {@code IResource} such as a JAR file that has subparts such as Beans etc
	 */
	public static void removeGeneratedParts(IResource resource) {
		// Generated parts of the children are removed first, so nested generated trees are cleared
		// from the bottom up.
		IResource[] genParts = getGeneratedParts(resource);
		if (genParts != null){
			for (int i = 0; i < genParts.length; i++) {
				removeGeneratedParts(genParts[i]);
			}
		}
		doRemovedGeneratedParts(resource);
	}
	
	private static void doRemovedGeneratedParts(IResource resource) {		
		WRDDerivedNode dNode = WRDResourceRegistry.getDerivedNode(resource);
		if (dNode != null)
		{
			if (dNode.getAdapter().removeGeneratedParts() && !dNode.getAdapter().hasAnyMappings()) {
				WRDResourceRegistry.removeResource(resource);
			}		
		}
	}
	
	/** 
	 * Walk up to the top of the tree, or directly to the parent resource.
	 * @param resource {@code IResource} for a mapped resource.
	 * @param fromRoot {@code boolean} Walk from the root element or return the immediate parent
	 * @return {@code IResource} The parent or root resource
	 */
	public static IResource getParentResource(IResource resource, boolean fromRoot) {
		WRDDerivedNode dNode  = WRDResourceRegistry.getDerivedNode(resource);
		// A resource without a node gives null in both modes. With fromRoot, a node that has no
		// parent returns its own resource.
		if (dNode != null)
			if (fromRoot)
			{
				WRDDerivedNode par;
				while ((par = dNode.getParent()) != null) {
					dNode = par;
				}
				return dNode.getResource();
			}
			else
			{
				WRDDerivedNode parentNode = dNode.getParent();
				if (parentNode != null) {
					return parentNode.getResource();
				}
			}
		return null;
	}
	

	/**
	 * Sets a new ancestor for the resource provided
	 * @param child {@code IResource} The mapped location of interest, a child this is
	 * @param parent {@code IResource} The parent of interest
	 */
	public static void setParentResource(IResource child, IResource parent) {
		WRDDerivedNode dNode  = WRDResourceRegistry.getDerivedNode(child);
		if (dNode != null) {
			// An existing node gets its parent replaced, which is null when the parent is
			// unregistered; its action type is unchanged.
			dNode.setParent(WRDResourceRegistry.getDerivedNode(parent));
		}
		else {
			// A new node inherits its action type from the parent, but only when the parent is
			// registered.
			WRDDerivedNode newNode = WRDDerivedNodeFactory.createInstance(child, getAdapter(child));
			WRDDerivedNode parentNode = WRDResourceRegistry.getDerivedNode(parent);
			if (parentNode != null) {
				newNode.setParent(parentNode);
				newNode.setActionType(parentNode.getActionType());
			}
			WRDResourceRegistry.addDerivedNode(child, newNode);
		}
	}
	
	/**
	 * The platform adapter lookup is tried first, then the adapter class's own lookup. The cast
	 * requires every IWRDResourceAdapter found here to be a WRDResourceAdapter.
	 */
	private static WRDResourceAdapter getAdapter(IResource resource) {
		Object adapterObject = resource.getAdapter(IWRDResourceAdapter.class);
		if (adapterObject != null)
		{
			return (WRDResourceAdapter)adapterObject;
		}
		return WRDResourceAdapter.getWRDResourceAdapter(resource);
	}
	
	/**
	 * Remove the resource (replaced part) from the cache.
	 * @param generatedResource 
	 */
	public static void removeCachedGeneratedPart(IResource generatedResource) {
		if (generatedResource == null)
		{
	//			Fail quietly
			return;
		}
		WRDDerivedNode node = WRDResourceRegistry.getDerivedNode(generatedResource);
		if (node != null)
		{
			WRDDerivedNode parentNode = node.getParent();
			if (parentNode != null)
			{
				IWRDResourceAdapter adapter = parentNode.getAdapter();
				// When this was the parent's last mapping, the parent's entry is removed.
				// removeResource already discards a node it finds, so discard is called directly
				// only when the parent was not registered.
				if (adapter.removeCachedGeneratedPart(generatedResource) && !adapter.hasAnyMappings()) {
					boolean hasParent = WRDResourceRegistry.removeResource(parentNode.getResource());			
					if (!hasParent) {
						parentNode.discard();					
					}
				}
			}			
			// The generated resource's own entry is removed only when it has no mappings of its
			// own.
			if (!node.getAdapter().hasAnyMappings())
			{
				WRDResourceRegistry.removeResource(generatedResource);
			}
		}		
	}
}
