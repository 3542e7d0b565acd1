/*
 * Checks, inside the Eclipse host, that the plug-in bundle is active and that saving the workspace
 * after one mapped-location link leaves a file whose name contains resource.maps in the plug-in's
 * state location.
 */
package com.ibm.zcc.ccl.annotations.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.zcc.ws.rd.resource.WRDResourceUtil;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;

@RunWith(EclipseHost.class)
public class ResourcePluginTest {

	@Test
	public void startRegistersTheSaveComponent() throws Exception {
		assertEquals(Bundle.ACTIVE, ResourcePlugin.getDefault().getBundle().getState());
		IProject project = TestProjects.javaProject("started").getProject();
		WRDResourceUtil.linkMappedLocation(TestProjects.file(project, "a.txt", "a", false), TestProjects.file(project, "b.txt", "b", true));
		ResourcesPlugin.getWorkspace().save(true, null);
		String[] saved = ResourcePlugin.getDefault().getStateLocation().toFile().list();
		// The saved file list is also the failure message, so a failing run shows what was
		// written.
		assertTrue(Arrays.toString(saved), Arrays.toString(saved).contains("resource.maps"));
	}
}
