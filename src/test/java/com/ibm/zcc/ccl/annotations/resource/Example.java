package com.ibm.zcc.ccl.annotations.resource;

import com.ibm.zcc.ws.rd.resource.WRDResourceUtil;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Plays the part of a plug-in that calls this one: it links a Java file to a generated part and to
 * a mapped location, prints the links, and saves the workspace so that the plug-in keeps them.
 * Run it through EclipseHost; on a later run of the same workspace it prints the restored links.
 */
public class Example {

	public static void main(String[] args) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("shop"); //$NON-NLS-1$
		IFile cart = project.getFile("src/shop/Cart.java"); //$NON-NLS-1$
		System.out.println("Links held for " + cart.getFullPath() + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		print(cart, project);

		if (!project.exists()) {
			TestProjects.javaProject(project.getName());
			TestProjects.file(project, "src/shop/Cart.java", "package shop;\npublic class Cart {}\n", false); //$NON-NLS-1$ //$NON-NLS-2$
			IFile form = TestProjects.file(project, "gen/shop/CartForm.java", "package shop;\nclass CartForm {}\n", true); //$NON-NLS-1$ //$NON-NLS-2$
			IFile copy = TestProjects.file(project, "deploy/shop/Cart.java", "package shop;\npublic class Cart {}\n", true); //$NON-NLS-1$ //$NON-NLS-2$
			WRDResourceUtil.linkGeneratedPart(cart, form);
			WRDResourceUtil.linkMappedLocation(cart, copy);
			System.out.println("Linked " + form.getFullPath() + " as a generated part and " + copy.getFullPath() + " as a mapped location:"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			print(cart, project);
		}

		ResourcesPlugin.getWorkspace().save(true, null);
		System.out.println("Saved the workspace."); //$NON-NLS-1$
	}

	private static void print(IFile cart, IProject project) {
		System.out.println("  generated parts:  " + Arrays.toString(WRDResourceUtil.getGeneratedParts(cart))); //$NON-NLS-1$
		System.out.println("  mapped locations: " + Arrays.toString(WRDResourceUtil.getMappedLocations(cart))); //$NON-NLS-1$
		System.out.println("  parent of the mapped location: " //$NON-NLS-1$
				+ WRDResourceUtil.getParentResource(project.getFile("deploy/shop/Cart.java"))); //$NON-NLS-1$
	}
}
