/*
 * Holds a resource with the lists of its mapped locations and generated parts given to the
 * constructor; each getter returns the same list reference it received, so changes through it show
 * in the holder.
 */
package com.ibm.zcc.ws.rd.resource;

import java.util.List;

import org.eclipse.core.resources.IResource;

public class WRDResourceLinker {
	
	private IResource resource;
	private List mappedLocations;
	private List generatedParts;

	
	public WRDResourceLinker(IResource resource, List mappedLocation, List generatedParts) {		
		this.resource = resource;
		this.mappedLocations = mappedLocation;
		this.generatedParts = generatedParts;
	}
	
	public List getGeneratedParts() {		
		return generatedParts;
	}
	
	public List getMappedLocations() {		
		return mappedLocations;
	}
	
	public IResource getResource() {
		return resource;
	}

}
