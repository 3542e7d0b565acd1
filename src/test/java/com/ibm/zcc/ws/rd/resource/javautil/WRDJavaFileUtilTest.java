/*
 * Exercises WRDJavaFileUtil.INST against sources written into a workspace project named
 * "annotations", checking how the "@annotations-disabled" marker and its tagSet attributes are
 * written into a file's header and read back. Each test writes a file through source(), wraps it
 * with unit(), calls the utility, then reads the bytes back with text() to compare. Because
 * project() reuses the project when it already exists, all tests share it and each uses its own
 * file name.
 */
package com.ibm.zcc.ws.rd.resource.javautil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.zcc.ccl.annotations.resource.EclipseHost;
import com.ibm.zcc.ccl.annotations.resource.TestProjects;
import com.ibm.zcc.ws.rd.resource.WRDResourceUtil;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EclipseHost.class)
public class WRDJavaFileUtilTest {

	private static final WRDJavaFileUtil UTIL = WRDJavaFileUtil.INST;

	private static IProject project() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("annotations");
		// Reuses the project if an earlier test or run created it, otherwise creates a Java
		// project of the same name.
		return project.exists() ? project : TestProjects.javaProject(project.getName()).getProject();
	}

	private static IFile source(String name, String text) throws Exception {
		// Files land under src/a, which is why every sample source declares package a.
		return TestProjects.file(project(), "src/a/" + name + ".java", text, false);
	}

	private static ICompilationUnit unit(IFile file) {
		return JavaCore.createCompilationUnitFrom(file);
	}

	private static String text(IFile file) throws Exception {
		try (InputStream in = file.getContents()) {
			// Decodes with the platform default charset, which is enough for the ASCII-only
			// sources used here.
			return new String(in.readAllBytes());
		}
	}

	@Test
	public void disableAnnotations() throws Exception {
		IFile file = source("Disabled", "package a;\nclass Disabled {}\n");
		IFile form = TestProjects.file(project(), "gen/a/DisabledForm.java", "", true);
		IFile xml = TestProjects.file(project(), "gen/a/disabled.xml", "", true);
		WRDResourceUtil.linkGeneratedPart(file, form);
		WRDResourceUtil.linkGeneratedPart(file, xml);

		// Tag set names are stored in lower case, so "EJB" is expected back as tagSet="ejb" next
		// to "web".
		assertTrue(UTIL.disableAnnotations(unit(file).getWorkingCopy(null), "EJB", new String[] { "web" }).isOK());
		String text = text(file);
		// With no marker present, one is prepended as a line comment above the package
		// declaration.
		assertTrue(text, text.startsWith("// @annotations-disabled tagSet=\""));
		assertTrue(text, text.endsWith("\"\npackage a;\nclass Disabled {}\n"));
		assertTrue(text, text.contains("tagSet=\"ejb\"") && text.contains("tagSet=\"web\""));
		// Disabling also touches the linked generated parts: the form is expected to stop being
		// derived and the XML file to be deleted.
		assertFalse(form.isDerived());
		assertFalse(xml.exists());
	}

	@Test
	public void disableRules() throws Exception {
		// An existing marker inside a block comment is extended in place; the order of the old and
		// new tag sets is not fixed, hence the [ab] pattern below.
		IFile inPlace = source("InPlace", "/* keep @annotations-disabled tagSet=\"a\" here */\npackage a;\nclass InPlace {}\n");
		UTIL.disableAnnotations(unit(inPlace).getWorkingCopy(null), "B", null);
		String text = text(inPlace);
		assertTrue(text, text.matches("/\\* keep @annotations-disabled tagSet=\"[ab]\" tagSet=\"[ab]\" here \\*/\npackage a;\nclass InPlace \\{\\}\n"));
		assertFalse(UTIL.isAnnotationEnabled(unit(inPlace), "a"));
		assertFalse(UTIL.isAnnotationEnabled(unit(inPlace), "b"));

		IFile all = source("All", "// @annotations-disabled tagSet=\"a\"\npackage a;\nclass All {}\n");
		// The no-argument form replaces the tagSet list with a bare marker, which means every tag
		// set is disabled.
		UTIL.disableAnnotations(unit(all).getWorkingCopy(null));
		assertEquals("// @annotations-disabled \npackage a;\nclass All {}\n", text(all));
		assertFalse(UTIL.isAnnotationEnabled(all));
		// everything is disabled already, so nothing more is written
		UTIL.disableAnnotations(unit(all).getWorkingCopy(null), "c", null);
		assertEquals("// @annotations-disabled \npackage a;\nclass All {}\n", text(all));
	}

	@Test
	public void askAboutTagSets() throws Exception {
		// The marker is still found when it sits in a line comment after a Javadoc comment.
		IFile file = source("Asked", "/** Cart. */\n// @annotations-disabled tagSet=\"EJB\"\npackage a;\nclass Asked {}\n");
		ICompilationUnit unit = unit(file);
		// Lookup ignores case, so "EJB" matches "ejb" and "Ejb"; the no-tag checks stay true
		// because only some tag sets are off.
		assertTrue(UTIL.disabledFor(unit).isDisabled("ejb"));
		assertFalse(UTIL.isAnnotationEnabled(unit, "Ejb"));
		assertTrue(UTIL.isAnnotationEnabled(unit, "web"));
		assertTrue(UTIL.isAnnotationEnabled(unit));
		assertTrue(UTIL.isAnnotationEnabled(file));
		assertTrue(UTIL.anyTagsetsDisabled(unit));
		assertTrue(UTIL.anyTagsetsDisabled(file));
	}

	@Test
	public void tagRules() throws Exception {
		// A bare marker inside a Javadoc comment disables every tag name, including one never
		// mentioned.
		IFile bare = source("Bare", "/**\n * @annotations-disabled\n */\npackage a;\nclass Bare {}\n");
		assertFalse(UTIL.isAnnotationEnabled(unit(bare)));
		assertFalse(UTIL.isAnnotationEnabled(unit(bare), "any"));

		// A marker after the package declaration is not part of the header and is ignored.
		IFile late = source("Late", "package a;\n/* @annotations-disabled */\nclass Late {}\n");
		assertFalse(UTIL.anyTagsetsDisabled(unit(late)));
		assertTrue(UTIL.isAnnotationEnabled(late));

		IFile plain = source("Plain", "package a;\nclass Plain {}\n");
		assertFalse(UTIL.anyTagsetsDisabled(plain));
		assertTrue(UTIL.disabledFor(unit(plain)).noTagsAreDisabled());
		// a unit that cannot be read counts as all disabled, and the problem is logged
		assertTrue(UTIL.disabledFor(unit(project().getFile("src/a/Missing.java"))).allTagsAreDisabled());
	}
}
