package com.ibm.zcc.ws.rd.io;

import org.eclipse.core.resources.IFolder;

/**
 * Represents a thing that is capable of being saved to disk, given a
 * destination project and path.
 */
public interface ISaveable {

	/**
	 * Externalize this object to disk, using its internally-defined settings.
	 * 
	 * @return true if the operation was successful
	 */
	public boolean externalize() throws Exception;

	/**
	 * Externalize this object to disk, using an externally-defined path. The
	 * given path folder must be part of a project structure, as the object will
	 * be written relative to that structure.
	 * 
	 * @param path
	 * @return true if the operation was successful
	 */
	public boolean externalize(IFolder path) throws Exception;

}
