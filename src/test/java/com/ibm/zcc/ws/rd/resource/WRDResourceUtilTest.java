/*
 * Tests the link, query and remove calls of WRDResourceUtil against the registry, using real files
 * in the host's workspace. The host boots once per JVM and the registry's methods are static, so
 * each test makes its own project to keep its resources apart from those of other tests. Parts of
 * a Java file are expected to include its compiled class, found under bin for a file under src,
 * the layout that TestProjects.javaProject sets up.
 */
package com.ibm.zcc.ws.rd.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.zcc.ccl.annotations.resource.EclipseHost;
import com.ibm.zcc.ccl.annotations.resource.TestProjects;
import com.ibm.zcc.wsspi.rd.resources.IWRDResourceAdapter;

import java.util.Arrays;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EclipseHost.class)
public class WRDResourceUtilTest {

	/**
	 * Each file holds its own path as contents.
	 */
	private static IFile file(IProject project, String path, boolean derived) throws Exception {
		return TestProjects.file(project, path, path, derived);
	}

	@Test
	public void linkMappedLocation() throws Exception {
		IProject project = TestProjects.javaProject("mapped").getProject();
		IFile original = file(project, "a.txt", false);
		IFile mapped = file(project, "deploy/a.txt", true);
		WRDResourceUtil.linkMappedLocation(original, mapped);
		assertArrayEquals(new IResource[] { mapped }, WRDResourceUtil.getMappedLocations(original));
		// A link is seen from both ends: the original lists the part and the part names the
		// original as parent.
		assertEquals(original, WRDResourceUtil.getParentResource(mapped));
	}

	@Test
	public void registryRules() throws Exception {
		IProject project = TestProjects.javaProject("chain").getProject();
		IFile a = file(project, "a.txt", false);
		IFile b = file(project, "b.txt", false);
		IFile c = file(project, "c.txt", false);
		IFile unlinked = file(project, "d.txt", false);
		WRDResourceUtil.linkMappedLocation(a, b);
		// Builds the chain a, mapped to b, with b generating c.
		WRDResourceUtil.linkGeneratedPart(b, c);

		assertEquals(b, WRDResourceUtil.getParentResource(c));
		// getParentResource gives one step up, while getParentResourceFromRoot walks to the top of
		// the chain, which for a is a itself even though a has no parent.
		assertEquals(a, WRDResourceUtil.getParentResourceFromRoot(c));
		assertEquals(a, WRDResourceUtil.getParentResourceFromRoot(a));
		assertNull(WRDResourceUtil.getParentResource(a));
		// c's node takes the type that b's node had when c was linked
		assertSame(ResourceActionType.GENERATION, WRDResourceRegistry.getDerivedNode(c).getActionType());

		// A resource never linked gives an empty array rather than null, and null for both parent
		// lookups.
		assertEquals(0, WRDResourceUtil.getMappedLocations(unlinked).length);
		assertNull(WRDResourceUtil.getParentResource(unlinked));
		assertNull(WRDResourceUtil.getParentResourceFromRoot(unlinked));
	}

	@Test
	public void parentOfAPartLinkedThroughAnotherHandle() throws Exception {
		IProject project = TestProjects.javaProject("handles").getProject();
		IFile model = file(project, "model.xml", false);
		IFile part = file(project, "gen/late.xml", true);
		// part is queried before any link, and the links then pass new handles equal to part; the
		// adapter reached through part must still name model as its source for both kinds of link.
		WRDResourceUtil.getGeneratedParts(part);
		WRDResourceUtil.linkGeneratedPart(model, project.getFile("gen/late.xml"));
		WRDResourceUtil.linkMappedLocation(model, project.getFile("gen/late.xml"));
		IWRDResourceAdapter adapter = WRDResourceRegistry.getDerivedNode(part).getAdapter();
		assertEquals(model, adapter.getGeneratedFromResource());
		assertEquals(model, adapter.getMappedFromResource());
	}

	@Test
	public void generatedPartsListTheCompiledClass() throws Exception {
		IProject project = TestProjects.javaProject("generated").getProject();
		IFile java = file(project, "src/a/B.java", false);
		IFile compiled = file(project, "bin/a/B.class", true);
		IFile form = file(project, "gen/a/BForm.java", true);
		WRDResourceUtil.linkGeneratedPart(java, form);
		// For src/a/B.java the compiled class is bin/a/B.class, listed after the linked form.
		assertEquals(Arrays.asList(form, compiled), Arrays.asList(WRDResourceUtil.getGeneratedParts(java)));
		assertEquals(java, WRDResourceUtil.getParentResource(form));
	}

	@Test
	public void linkMappedLocationToJar() throws Exception {
		IProject project = TestProjects.javaProject("jarmapped").getProject();
		IFile compiled = file(project, "bin/a/B.class", true);
		IFile jar = TestProjects.file(project, "lib/b.jar", TestProjects.jar(new String[] { "a/B.class" }), true);
		WRDResourceUtil.linkMappedLocationToJar(compiled, "a", jar);
		// The adapter keeps each jar link as a pair of folder name and jar path, the jar counts as
		// a mapped location, and the jar's node takes the MAPPING_JAR type.
		WRDResourceAdapter adapter = (WRDResourceAdapter) WRDResourceRegistry.getDerivedNode(compiled).getAdapter();
		assertArrayEquals(new String[][] { { "a", "/jarmapped/lib/b.jar" } }, adapter.getJarMappedLocations());
		assertArrayEquals(new IResource[] { jar }, WRDResourceUtil.getMappedLocations(compiled));
		assertSame(ResourceActionType.MAPPING_JAR, WRDResourceRegistry.getDerivedNode(jar).getActionType());
	}

	@Test
	public void removeMappedParts() throws Exception {
		IProject project = TestProjects.javaProject("removemapped").getProject();
		IFile compiled = file(project, "bin/a/B.class", false);
		IFile derived = file(project, "deploy/a/B.class", true);
		IFile kept = file(project, "copy/a/B.class", false);
		IFile jar = TestProjects.file(project, "lib/b.jar", TestProjects.jar(new String[] { "a/B.class", "a/C.class" }), true);
		WRDResourceUtil.linkMappedLocation(compiled, derived);
		WRDResourceUtil.linkMappedLocation(compiled, kept);
		WRDResourceUtil.linkMappedLocationToJar(compiled, "a", jar);

		// Deletes the derived copy but not the non-derived one, removes a/B.class (folder a plus
		// the class's own name) from the jar while keeping its other entry and its manifest, and
		// drops the node of compiled.
		WRDResourceUtil.removeMappedParts(compiled);
		assertFalse(derived.exists());
		assertTrue(kept.exists());
		// JarFile needs a file system path, taken from the workspace file's location.
		JarFile rewritten = new JarFile(jar.getLocation().toFile());
		assertNull(rewritten.getEntry("a/B.class"));
		assertNotNull(rewritten.getEntry("a/C.class"));
		assertEquals("test", rewritten.getManifest().getMainAttributes().getValue("Created-By"));
		rewritten.close();
		assertFalse(WRDResourceRegistry.containsDerivedNode(compiled));
		assertEquals(0, WRDResourceUtil.getMappedLocations(compiled).length);

		IFile alsoGenerated = file(project, "bin/a/C.class", false);
		WRDResourceUtil.linkMappedLocationToJar(alsoGenerated, "a", jar);
		WRDResourceUtil.linkGeneratedPart(alsoGenerated, file(project, "gen/a/C.txt", true));
		// This node also holds a generated part, so it stays in the registry and only its jar
		// links are cleared, to null.
		WRDResourceUtil.removeMappedParts(alsoGenerated);
		assertNull(((WRDResourceAdapter) WRDResourceRegistry.getDerivedNode(alsoGenerated).getAdapter()).getJarMappedLocations());
	}

	@Test
	public void removeGeneratedParts() throws Exception {
		IProject project = TestProjects.javaProject("removegenerated").getProject();
		IFile model = file(project, "model/a.xml", false);
		IFile java = file(project, "gen/a/A.java", true);
		IFile text = file(project, "gen/a/A.txt", true);
		IFile kept = file(project, "gen/a/Kept.txt", false);
		WRDResourceUtil.linkGeneratedPart(model, java);
		WRDResourceUtil.linkGeneratedPart(model, kept);
		WRDResourceUtil.linkGeneratedPart(java, text);

		// Removal follows generated parts down the chain, so text, generated from java, goes too;
		// kept is not derived and stays on disk, yet all four nodes leave the registry.
		WRDResourceUtil.removeGeneratedParts(model);
		assertFalse(java.exists());
		assertFalse(text.exists());
		assertTrue(kept.exists());
		IFile[] all = { model, java, text, kept };
		for (int i = 0; i < all.length; i++)
			assertFalse(all[i].toString(), WRDResourceRegistry.containsDerivedNode(all[i]));
		assertEquals(0, WRDResourceUtil.getGeneratedParts(model).length);
	}

	@Test
	public void removeCachedGeneratedPart() throws Exception {
		IProject project = TestProjects.javaProject("cached").getProject();
		IFile single = file(project, "single.xml", false);
		IFile only = file(project, "gen/Only.txt", true);
		IFile shared = file(project, "shared.xml", false);
		IFile first = file(project, "gen/First.txt", true);
		IFile second = file(project, "gen/Second.txt", true);
		WRDResourceUtil.linkGeneratedPart(single, only);
		WRDResourceUtil.linkGeneratedPart(shared, first);
		WRDResourceUtil.linkGeneratedPart(shared, second);

		// Drops only the registry entry, not the file; a parent left with no parts leaves as well,
		// while shared keeps its node and its other part.
		WRDResourceUtil.removeCachedGeneratedPart(only);
		assertTrue(only.exists());
		assertFalse(WRDResourceRegistry.containsDerivedNode(only));
		assertFalse(WRDResourceRegistry.containsDerivedNode(single));

		WRDResourceUtil.removeCachedGeneratedPart(first);
		assertTrue(WRDResourceRegistry.containsDerivedNode(shared));
		assertArrayEquals(new IResource[] { second }, WRDResourceUtil.getGeneratedParts(shared));
	}
}
