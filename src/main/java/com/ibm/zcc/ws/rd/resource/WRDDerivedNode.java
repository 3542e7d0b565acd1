package com.ibm.zcc.ws.rd.resource;

import com.ibm.zcc.wsspi.rd.resources.IWRDDerivedNode;
import com.ibm.zcc.wsspi.rd.resources.IWRDResourceAdapter;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;

/**
 * The registry's entry for a resource: its adapter, the node of the resource it was mapped or
 * generated from, and the action type of that link.
 */
public class WRDDerivedNode implements IWRDDerivedNode {

	private IResource resource;
	private IWRDResourceAdapter adapter;
	private WRDDerivedNode parent = null;
	private ResourceActionType actionType = null;

	public WRDDerivedNode(IResource resource, IWRDResourceAdapter adapter) {
		this.resource = resource;
		this.adapter = adapter;
	}

	public IResource getResource() {
		return resource;
	}

	public IWRDResourceAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(IWRDResourceAdapter adapter) {
		this.adapter = adapter;
	}

	public WRDDerivedNode getParent() {
		return parent;
	}

	public void setParent(WRDDerivedNode parent) {
		this.parent = parent;
	}

	public ResourceActionType getActionType() {
		return actionType;
	}

	public void setActionType(ResourceActionType actionType) {
		this.actionType = actionType;
	}

	public boolean isReadOnly() {
		ResourceAttributes attributes = resource.getResourceAttributes();
		return attributes != null && attributes.isReadOnly();
	}

	public boolean isDerived() {
		return resource.isDerived();
	}

	/**
	 * Called when the node leaves the registry; its adapter leaves the adapter cache. A node made
	 * for a resource that had no adapter has none to discard.
	 */
	public void discard() {
		if (adapter != null)
			adapter.discard();
	}
}
