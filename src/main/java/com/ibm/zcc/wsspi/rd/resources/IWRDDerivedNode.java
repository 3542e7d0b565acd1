package com.ibm.zcc.wsspi.rd.resources;

import com.ibm.zcc.ws.rd.resource.ResourceActionType;
import com.ibm.zcc.ws.rd.resource.WRDDerivedNode;

import org.eclipse.core.resources.IResource;

/**
 * Plugins involved in resource derivation should implement this interface on
 * their representation class for a derived resource (typically instances of
 * {@link WRDDerivedResource} or {@link WRDDerivedFolder}).
 * 
 * 
 */

public interface IWRDDerivedNode {
	/**
	 * Each derived node exposes the workspace resource it stands for, and the adapter that holds
	 * its mappings.
	 */
	public IResource getResource();

	public IWRDResourceAdapter getAdapter();

	/**
	 * The parent is typed as the concrete WRDDerivedNode class, not as this interface.
	 */
	public WRDDerivedNode getParent();

	public ResourceActionType getActionType();

	public boolean isReadOnly();

	public boolean isDerived();
}
