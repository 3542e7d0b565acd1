package com.ibm.zcc.ccl.annotations.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Makes the projects and files that the tests and the example link, in the host's workspace.
 */
public class TestProjects {

	/**
	 * A Java project with source folder src and output folder bin. The workspace does not build,
	 * so bin holds only what a caller puts there.
	 */
	public static IJavaProject javaProject(String name) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription description = workspace.getDescription();
		description.setAutoBuilding(false);
		workspace.setDescription(description);

		IProject project = workspace.getRoot().getProject(name);
		project.create(null);
		project.open(null);
		IProjectDescription projectDescription = project.getDescription();
		projectDescription.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(projectDescription, null);
		folders(project.getFolder("src")); //$NON-NLS-1$
		folders(project.getFolder("bin")); //$NON-NLS-1$
		IJavaProject javaProject = JavaCore.create(project);
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFolder("src").getFullPath()) }, //$NON-NLS-1$
				project.getFolder("bin").getFullPath(), null); //$NON-NLS-1$
		return javaProject;
	}

	public static IFile file(IProject project, String path, String contents, boolean derived) throws CoreException {
		return file(project, path, contents.getBytes(), derived);
	}

	public static IFile file(IProject project, String path, byte[] contents, boolean derived) throws CoreException {
		IFile file = project.getFile(path);
		folders(file.getParent());
		file.create(new ByteArrayInputStream(contents), true, null);
		file.setDerived(derived, null);
		return file;
	}

	private static void folders(IContainer container) throws CoreException {
		if (!container.exists()) {
			folders(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}

	/**
	 * A jar whose manifest says Created-By: test, with the given entries, each holding its name.
	 */
	public static byte[] jar(String[] entries) throws IOException {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
		manifest.getMainAttributes().putValue("Created-By", "test"); //$NON-NLS-1$ //$NON-NLS-2$
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream out = new JarOutputStream(bytes, manifest);
		for (int i = 0; i < entries.length; i++) {
			out.putNextEntry(new JarEntry(entries[i]));
			out.write(entries[i].getBytes());
			out.closeEntry();
		}
		out.close();
		return bytes.toByteArray();
	}
}
