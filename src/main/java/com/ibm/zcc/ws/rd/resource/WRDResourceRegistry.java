package com.ibm.zcc.ws.rd.resource;

import com.ibm.zcc.ccl.annotations.resource.ResourcePlugin;
import com.ibm.zcc.ws.rd.save.WRDSaveParticipant;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IResource;

/**
 * REGISTRY 
 * 
 * 
 * (1) All ADAPETERS for RESOURCES are stored against their mapped resources.
 * (2) If the resource is a library the top of the tree for that library points to a regeneration of that library.
 * (3) If the original resource is a JSP, for example it itself corresponds to a compiled JAva file, which in turn can corresponds to
 *     Beans etc.  This model allows you to store those mappings and to traverse them.
 * 
 * [xxx.javab] --> [$xxx.class, xxx2.java, xxx3.java]  -- top node has ADAPTER.
 * [$xxx.class, xxx2.java, xxx3.java] --> [Ayyy.class, Ayyy$1.class, $Ayyy.class, $Ayyy$1.class, JAVA]
 * 
 * So xxx.java corresponds to X to Y mappings for Bytecode regeneration (xxx.javab).
 * 
 *  
 *         xxx.javab  (An adapter on this instance)
 *         /        \
 *   $xxx.class  xxx2.java
 *    /  \
 * Ayyy.class $Ayyy.class ...
 * 
 * 
 */
public class WRDResourceRegistry {
	
	/**
	 * Keys are held weakly, so an entry disappears once its key is no longer reachable elsewhere.
	 * Access is not synchronized.
	 */
	private static Map registryMap = new WeakHashMap();

	static {
		// The first use of this class restores saved links, which calls back into this class while
		// the initializer is still running. registryMap must therefore stay declared above this
		// block.
		WRDSaveParticipant saveParticipant = ResourcePlugin.getDefault().getSaveParticipant();
		saveParticipant.registerSaveComponent("WRDResourceAdapterSaveParticipant"); //$NON-NLS-1$
		saveParticipant.loadSaveComponentState("WRDResourceAdapterSaveParticipant"); //$NON-NLS-1$ 
	}

	private WRDResourceRegistry() {

	}
	
	/**
	 * Returns a read-only view; changes go through addDerivedNode and removeResource.
	 */
	public static Map getRegistry() {
		return Collections.unmodifiableMap(registryMap);
	}
	
	public static WRDDerivedNode getDerivedNode(IResource resourceKey) {
		return (WRDDerivedNode)registryMap.get(resourceKey);
	}
	
	public static void addDerivedNode(IResource resourceKey, WRDDerivedNode derivedNode) {
		registryMap.put(resourceKey, derivedNode);
	}
	

	
	/**
	 * The removed node is discarded. The result tells whether the key was registered.
	 */
	public static boolean removeResource(IResource resourceKey) {
		WRDDerivedNode node = (WRDDerivedNode)registryMap.remove(resourceKey);
		if (node != null)
		{
			node.discard();
			return true;
		}
		return false;
	}		
	

	
	public static boolean containsDerivedNode(IResource resourceKey) {
		return registryMap.containsKey(resourceKey);
	}
	
}
