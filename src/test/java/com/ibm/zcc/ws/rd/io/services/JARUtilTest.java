package com.ibm.zcc.ws.rd.io.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ibm.zcc.ccl.annotations.resource.EclipseHost;
import com.ibm.zcc.ccl.annotations.resource.TestProjects;

import java.io.File;
import java.nio.file.Files;
import java.util.jar.JarFile;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EclipseHost.class)
public class JARUtilTest {

	@Test
	public void removeFileFromJar() throws Exception {
		File jar = File.createTempFile("lib", ".jar");
		Files.write(jar.toPath(), TestProjects.jar(new String[] { "a/B.class", "a/C.class", "B.class" }));

		JARUtil.removeFileFromJar("/elsewhere/B.class", "a", jar.getPath());
		try (JarFile rewritten = new JarFile(jar)) {
			assertNull(rewritten.getEntry("a/B.class"));
			assertNotNull(rewritten.getEntry("a/C.class"));
			assertNotNull(rewritten.getEntry("B.class"));
			assertEquals("test", rewritten.getManifest().getMainAttributes().getValue("Created-By"));
		}
		assertFalse(new File(jar.getPath() + ".tmp").exists());
		jar.delete();
	}
}
