/*
 * Tests how a workspace save stores the registry's links and how retrieveFromFile reads them back.
 * A full save writes resource.maps, resource.gens and resource.jar.loc into the plug-in's state
 * location, all ending in the same number. Each file is keyed by the original's full path, with
 * the linked paths joined by semicolons. A later full save replaces the files and removes the old
 * ones, a snapshot save leaves them alone, and reading them back rebuilds the links in stored
 * order.
 */
package com.ibm.zcc.ws.rd.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ibm.zcc.ccl.annotations.resource.EclipseHost;
import com.ibm.zcc.ccl.annotations.resource.ResourcePlugin;
import com.ibm.zcc.ccl.annotations.resource.TestProjects;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EclipseHost.class)
public class WRDResourceAdapterSaveParticipantTest {

	/**
	 * Kind codes passed to retrieveFromFile, telling it which of the three files it is reading.
	 */
	private static final int MAPS = 0, GENS = 1, JARS = 2;

	/**
	 * Used only to read files back; writing goes through the workspace save.
	 */
	private WRDResourceAdapterSaveParticipant participant = new WRDResourceAdapterSaveParticipant();

	/** The one state file of that kind; the files of earlier saves must be gone. */
	private static File stateFile(String base) {
		File[] files = ResourcePlugin.getDefault().getStateLocation().toFile().listFiles();
		File found = null;
		for (int i = 0; i < files.length; i++) {
			// Pattern.quote keeps the dots in the base literal, and the digits must run to the
			// end, so resource.maps7 matches but resource.maps7.tmp and resourceXmaps7 do not.
			if (files[i].getName().matches(Pattern.quote(base) + "\\d+")) {
				// A second match fails the test, which is how a file left over from an earlier
				// save is caught.
				assertNull("a second " + base + " file: " + files[i], found);
				found = files[i];
			}
		}
		assertNotNull(base, found);
		return found;
	}

	private static Properties read(File file) throws Exception {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	@Test
	public void saveAndRestore() throws Exception {
		IProject project = TestProjects.javaProject("saved").getProject();
		IFile original = TestProjects.file(project, "a.txt", "a", false);
		IFile mapped = TestProjects.file(project, "b.txt", "b", true);
		IFile generated = TestProjects.file(project, "c.txt", "c", true);
		IFile jar = TestProjects.file(project, "d.jar", TestProjects.jar(new String[] { "x/a.txt" }), true);
		IFile jar2 = TestProjects.file(project, "f.jar", TestProjects.jar(new String[] { "y/a.txt" }), true);
		IFolder folder = (IFolder) TestProjects.file(project, "gendir/part.txt", "p", true).getParent();
		WRDResourceUtil.linkMappedLocation(original, mapped);
		WRDResourceUtil.linkGeneratedPart(original, generated);
		WRDResourceUtil.linkGeneratedPart(original, folder);
		WRDResourceUtil.linkMappedLocationToJar(original, "x", jar);
		WRDResourceUtil.linkMappedLocationToJar(original, "y", jar2);
		ResourcesPlugin.getWorkspace().save(true, null);

		File maps = stateFile("resource.maps");
		// The suffix of the maps file, such as 3 in resource.maps3, must end the other two names
		// as well.
		String number = maps.getName().substring("resource.maps".length());
		// Jar links count as mapped locations, so both jars follow b.txt here; the jar file pairs
		// each jar path with its folder name, as in /saved/d.jar;x.
		assertEquals("/saved/b.txt;/saved/d.jar;/saved/f.jar", read(maps).getProperty("/saved/a.txt"));
		assertEquals("resource.gens" + number, stateFile("resource.gens").getName());
		assertEquals("resource.jar.loc" + number, stateFile("resource.jar.loc").getName());
		assertEquals("/saved/c.txt;/saved/gendir", read(stateFile("resource.gens")).getProperty("/saved/a.txt"));
		assertEquals("/saved/d.jar;x;/saved/f.jar;y", read(stateFile("resource.jar.loc")).getProperty("/saved/a.txt"));

		IFile later = TestProjects.file(project, "e.txt", "e", true);
		WRDResourceUtil.linkGeneratedPart(original, later);
		// A snapshot save; joining the snapshot family waits for it, and the checks below show the
		// maps file is still the same one and the gens file still lacks e.txt.
		ResourcesPlugin.getWorkspace().save(false, null);
		Job.getJobManager().join(ResourcesPlugin.FAMILY_SNAPSHOT, null);
		assertEquals(maps, stateFile("resource.maps"));
		assertEquals("/saved/c.txt;/saved/gendir", read(stateFile("resource.gens")).getProperty("/saved/a.txt"));
		ResourcesPlugin.getWorkspace().save(true, null);
		// The next full save writes new files and deletes the old maps file, and e.txt now follows
		// the earlier parts.
		assertFalse(maps.exists());
		assertEquals("/saved/c.txt;/saved/gendir;/saved/e.txt", read(stateFile("resource.gens")).getProperty("/saved/a.txt"));

		WRDResourceRegistry.removeResource(original);
		// With the node gone the original has no links, so whatever the three reads below find
		// comes only from the files.
		assertEquals(0, WRDResourceUtil.getMappedLocations(original).length);
		participant.retrieveFromFile(stateFile("resource.maps"), MAPS);
		participant.retrieveFromFile(stateFile("resource.gens"), GENS);
		participant.retrieveFromFile(stateFile("resource.jar.loc"), JARS);
		assertArrayEquals(new IResource[] { mapped, jar, jar2 }, WRDResourceUtil.getMappedLocations(original));
		assertArrayEquals(new IResource[] { generated, folder, later }, WRDResourceUtil.getGeneratedParts(original));
		WRDResourceAdapter adapter = (WRDResourceAdapter) WRDResourceRegistry.getDerivedNode(original).getAdapter();
		// The adapter gives each pair as folder name then jar path, the reverse of the stored
		// order.
		assertArrayEquals(new String[][] { { "x", "/saved/d.jar" }, { "y", "/saved/f.jar" } }, adapter.getJarMappedLocations());
		// Restoring also gives each linked part its original as parent.
		assertEquals(original, WRDResourceUtil.getParentResource(generated));
	}

	/**
	 * A key whose resource was deleted after the save is skipped on restore, so no node is made
	 * for it.
	 */
	@Test
	public void restoreDropsAKeyWhoseFileIsGone() throws Exception {
		IProject project = TestProjects.javaProject("gone").getProject();
		IFile original = TestProjects.file(project, "a.txt", "a", false);
		WRDResourceUtil.linkGeneratedPart(original, TestProjects.file(project, "b.txt", "b", true));
		ResourcesPlugin.getWorkspace().save(true, null);
		WRDResourceRegistry.removeResource(original);
		original.delete(true, null);

		participant.retrieveFromFile(stateFile("resource.gens"), GENS);
		assertFalse(WRDResourceRegistry.containsDerivedNode(original));
	}

	@Test
	public void restoredClassIsListedOnce() throws Exception {
		IProject project = TestProjects.javaProject("restored").getProject();
		IFile cart = TestProjects.file(project, "src/shop/Cart.java", "package shop;", false);
		IFile compiled = TestProjects.file(project, "bin/shop/Cart.class", "", true);
		IFile form = TestProjects.file(project, "gen/shop/CartForm.java", "package shop;", true);
		WRDResourceUtil.linkGeneratedPart(cart, form);
		ResourcesPlugin.getWorkspace().save(true, null);
		WRDResourceRegistry.removeResource(cart);

		participant.retrieveFromFile(stateFile("resource.gens"), GENS);
		// The compiled class under bin follows the restored part and appears only once.
		assertEquals(Arrays.asList(form, compiled), Arrays.asList(WRDResourceUtil.getGeneratedParts(cart)));
	}
}
