package com.ibm.zcc.ws.rd.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Finds workspace resources by their path inside a project.
 */
public class ResourceFinder {

	/**
	 * @return the existing resource at the project-relative path, or null
	 */
	public IResource find(IProject project, IPath projectRelativePath) {
		return project.findMember(projectRelativePath);
	}
}
