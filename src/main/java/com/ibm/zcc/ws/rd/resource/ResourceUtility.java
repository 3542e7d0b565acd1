package com.ibm.zcc.ws.rd.resource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Java project helpers for the adapters.
 */
public class ResourceUtility {

	private ResourceUtility() {

	}

	/**
	 * @return the full workspace paths of the project's source folders, such as /P/src
	 */
	public static IPath[] getSourceFolderEntries(IJavaProject javaProject) throws JavaModelException {
		IClasspathEntry[] entries = javaProject.getRawClasspath();
		List paths = new ArrayList();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE)
				paths.add(entries[i].getPath());
		}
		return (IPath[]) paths.toArray(new IPath[paths.size()]);
	}
}
