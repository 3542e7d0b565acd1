package com.ibm.zcc.ws.rd.resource;

import com.ibm.zcc.ws.rd.io.services.JARUtil;
import com.ibm.zcc.ws.rd.utils.ResourceFinder;
import com.ibm.zcc.wsspi.rd.resources.IWRDResourceAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Reusable implementation of IWRDResourceAdapter
 */
public class WRDResourceAdapter implements IWRDResourceAdapter {
	/**
	 * Created lazily by getWRDResourceAdapter or getAdapters. getGeneratedFromResource and
	 * getMappedFromResource read it directly, so one of those must have run first.
	 */
	private static Map adapterInstances = null;
	private IResource _resource;
	private List mappedLocations;
	private List generatedParts;
	private Hashtable jarResourcePaths;

	protected WRDResourceAdapter(IResource resource) {
		init();
		_resource = resource;
	}

	/**
	 * This is a factory method.
	 * 
	 * 
	 * @param resource
	 * @return the adapter associated with the resource
	 */
	protected static WRDResourceAdapter getWRDResourceAdapter(IResource resource) {
		if (adapterInstances == null)
			adapterInstances = new WeakHashMap();

		WRDResourceAdapter adapter = (WRDResourceAdapter) adapterInstances
				.get(resource);

		// A resource that is neither cached nor existing yields null. A cached adapter is returned
		// even if its resource was deleted since.
		if (adapter == null && resource.exists()) {
			// Create a new one
			adapter = new WRDResourceAdapter(resource);

			// Cache it
			adapterInstances.put(resource, adapter);
		}

		return adapter;
	}

	protected static Collection getAdapters() {
		if (adapterInstances == null)
			adapterInstances = new WeakHashMap();

		return adapterInstances.values();
	}

	/**
	 * Initialize the storage
	 */
	private void init() {
		mappedLocations = new ArrayList();
		generatedParts = new ArrayList();
		jarResourcePaths = new Hashtable();
	}

	public IResource getResource() {
		return _resource;
	}

	/**
	 * @see com.ibm.zcc.wsspi.rd.resources.IWRDResourceAdapter#getMappedLocations()
	 */
	public IResource[] getMappedLocations() {
		return (IResource[]) mappedLocations
				.toArray(new IResource[mappedLocations.size()]);
	}

	/**
	 * @see com.ibm.zcc.wsspi.rd.resources.IWRDResourceAdapter#getGeneratedParts()
	 */
	public IResource[] getGeneratedParts() {
		// We've dynamically added all of the resources already
		// We must add the one .class if the one is has already been
		// generated,
		// doing a search only once.
		List allGenerated = new ArrayList();
		// The class file found by the search goes into this copy only, so it is looked up again on
		// every call. It is left out when it is already a stored part, as after a restore.
		allGenerated.addAll(generatedParts);

		try {
			if (_resource.getFileExtension() != null
					&& _resource.getFileExtension().equals("java")) {
				IResource searchResult = doSearch(true);
				if (searchResult != null && !allGenerated.contains(searchResult))
					allGenerated.add(searchResult);
			}
		} catch (JavaModelException e) {
			// Ignore
			e.printStackTrace();
		} catch (CoreException e) {
			// Ignore
			e.printStackTrace();
		}

		return (IResource[]) allGenerated
				.toArray(new IResource[allGenerated.size()]);
	}

	private IFile doSearch(boolean searchForGenerated)
			throws CoreException, JavaModelException {

		if (_resource.getProject().isOpen()
				&& _resource.getProject().hasNature(
						"org.eclipse.jdt.core.javanature")) {
			IJavaProject javaProject = JavaCore.create(_resource.getProject());
			IPath output = javaProject.getOutputLocation();
			IPath[] srcFolders = ResourceUtility
					.getSourceFolderEntries(javaProject);
			ResourceFinder finder = new ResourceFinder();

			// May only search if res is in a source folder and not output
			// folder
			IPath filePath = _resource.getFullPath();
			// A resource already under the output folder is itself compiled output, so it has no
			// generated class.
			if (filePath.toOSString().startsWith(output.toOSString())) {
				return null;
			}

			// Trim off src folder, append output folder
			for (int i = 0; i < srcFolders.length; i++) {
				if (filePath.toOSString().startsWith(
						srcFolders[i].toOSString())) {
					// On a slash-separated platform, /P/src/a/B.java under source folder /P/src
					// gives "/a/B.java", then "/a/B.class". With output /P/bin, the search is for
					// bin/a/B.class relative to the project.
					String append = filePath.toOSString().substring(
							srcFolders[i].toOSString().length());

					// In case we are looking for generated..
					if (searchForGenerated && append.endsWith(".java")) {
						int index = append.lastIndexOf(".java");
						append = append.substring(0, index).concat(".class");
					}

					// Remove 'project' and add output folder
					IPath searchFor = (output.removeFirstSegments(1))
							.append(append);
					IResource resource = finder.find(_resource.getProject(),
							searchFor);

					// Found it
					if (resource != null && resource != _resource) {
						return (IFile) resource;
					}
				}
			}
		}
		return null;
	}

	/**
	 * @see com.ibm.zcc.wsspi.rd.resources.IWRDResourceAdapter#addGeneratedPart(org.eclipse.core.resources.IResource)
	 */
	public void addGeneratedPart(IResource resource) {
		// Force a refresh of the resource in case it's been freshly built
		try {
			// Refreshing first lets the exists check below see a file just written to disk.
			if (!resource.isLocal(IResource.DEPTH_ZERO))
				resource.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}

		if (resource.exists() && !generatedParts.contains(resource))
			generatedParts.add(resource);
	}

	/**
	 * @see com.ibm.zcc.wsspi.rd.resources.IWRDResourceAdapter#addMappedLocation(org.eclipse.core.resources.IResource)
	 */
	public void addMappedLocation(IResource resource) {
		if (resource.exists() && !mappedLocations.contains(resource))
			mappedLocations.add(resource);
	}

	/**
	 * Maintains a list of IResources from the filesystem, and a list of refs to
	 * existing entries in the .jar that are associated with this resource
	 * adapter.
	 */
	public void addJarMappedLocation(String path, IResource jarResource) {
		if (jarResource.exists()) {
			if (!mappedLocations.contains(jarResource))
				mappedLocations.add(jarResource);
			// The key is the entry path in the jar and the value is the jar's full workspace path.
			// A repeated path replaces the earlier jar.
			jarResourcePaths.put(path, jarResource.getFullPath().toOSString());
		}
	}

	/**
	 * @return String[][]
	 */
	public String[][] getJarMappedLocations() {
		// Returns null rather than an empty array when nothing is mapped. Each row is {entry path,
		// jar path}, in Hashtable enumeration order.
		if (jarResourcePaths.size() == 0)
			return null;

		String[][] jarMaps = new String[jarResourcePaths.size()][2];
		String key, value;
		Enumeration elements = jarResourcePaths.keys();
		int i = 0;
		// We already KNOW that jarResourcePaths is non-empty.
		// Array's are already initialized.
		while (elements.hasMoreElements()) {
			key = elements.nextElement().toString();
			value = jarResourcePaths.get(key).toString();
			jarMaps[i][0] = key;
			jarMaps[i][1] = value;
			i++;
		}
		return jarMaps;
	}

	public boolean removeMappedParts() {
		boolean result = removeResources(mappedLocations);
		// The jar entry paths go with the mapped list, once every removal succeeded.
		if (result)
			jarResourcePaths.clear();

		// The adapter leaves the cache once both lists are empty.
		if (!hasAnyMappings())
			discard();

		return result;
	}

	public boolean removeGeneratedParts() {
		boolean result = removeResources(generatedParts);

		if (!hasAnyMappings()) {
			discard();
		}

		return result;
	}

	/**
	 * Scans every cached adapter and matches by equals, running a class-file search for each
	 * .java adapter.
	 */
	public IResource getGeneratedFromResource() {
		Collection adapters = adapterInstances.values();
		Iterator i = adapters.iterator();

		IResource parent = null;

		while (i.hasNext()) {
			WRDResourceAdapter adapter = (WRDResourceAdapter) i.next();
			IResource[] resources = adapter.getGeneratedParts();

			for (int j = 0; j < resources.length; j++) {
				if (resources[j].equals(_resource)) {
					parent = adapter.getResource();
					break;
				}
			}

			if (parent != null) {
				return parent;
			}
		}

		return parent;
	}

	public IResource getMappedFromResource() {
		Collection adapters = adapterInstances.values();
		Iterator i = adapters.iterator();

		IResource parent = null;

		while (i.hasNext()) {
			WRDResourceAdapter adapter = (WRDResourceAdapter) i.next();
			IResource[] resources = adapter.getMappedLocations();

			for (int j = 0; j < resources.length; j++) {
				if (resources[j].equals(_resource)) {
					parent = adapter.getResource();
					break;
				}
			}

			if (parent != null) {
				return parent;
			}
		}

		return parent;
	}

	private boolean removeResources(List list) {
		Iterator i = list.listIterator();

		while (i.hasNext()) {

			IResource aFile = (IResource) i.next();

			// Resources that are missing or not derived are skipped, but are still cleared from
			// the list.
			if (aFile.exists() && aFile.isDerived())
				try {
					// A .jar is not deleted; instead this adapter's file is
					// removed from every jar cached in jarResourcePaths.
					if (aFile.getFileExtension() != null
							&& aFile.getFileExtension().equals("jar")) {
						// Each cached key is an entry path inside a jar, and the removed entry is
						// that path plus this adapter's file name, so _resource must be an IFile.
						// For example, key "com/x" with Foo.class removes "com/x/Foo.class".
						Enumeration keys = jarResourcePaths.keys();
						while (keys.hasMoreElements()) {
							String jarDest = keys.nextElement().toString();
							String jarPath = jarResourcePaths.get(jarDest)
									.toString();
							JARUtil
									.removeFileFromJar(
											(IFile) _resource,
											jarDest,
											ResourcesPlugin.getWorkspace()
													.getRoot().getFile(
															new Path(jarPath)));
						}
					} else {
						// Without force, a resource out of sync with the file system is not
						// deleted and a CoreException is thrown.
						aFile.delete(false, null);
					}
				} catch (CoreException e) {
					e.printStackTrace();
					return false;
				}
		}

		// The list is cleared only when every removal succeeded. A failed delete returns early and
		// keeps all entries.
		list.clear();

		return true;
	}

	public boolean removeCachedGeneratedPart(IResource generatedResource) {
		if (generatedResource == null)
			return false;
		return generatedParts.remove(generatedResource);
	}

	public boolean hasAnyMappings() {
		if (generatedParts.isEmpty() && mappedLocations.isEmpty())
			return false;

		return true;
	}

	public void discard() {
		if (_resource != null)
			adapterInstances.remove(_resource);
	}

}
