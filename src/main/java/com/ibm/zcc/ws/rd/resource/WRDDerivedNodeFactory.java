package com.ibm.zcc.ws.rd.resource;

import com.ibm.zcc.wsspi.rd.resources.IWRDResourceAdapter;

import org.eclipse.core.resources.IResource;

/**
 * Makes the derived nodes that the registry stores.
 */
public class WRDDerivedNodeFactory {

	private WRDDerivedNodeFactory() {

	}

	public static WRDDerivedNode createInstance(IResource resource, IWRDResourceAdapter adapter) {
		return new WRDDerivedNode(resource, adapter);
	}
}
