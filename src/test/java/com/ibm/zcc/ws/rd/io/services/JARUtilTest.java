package com.ibm.zcc.ws.rd.io.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ibm.zcc.ccl.annotations.resource.EclipseHost;
import com.ibm.zcc.ccl.annotations.resource.TestProjects;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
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

	@Test
	public void removeFileFromJarKeepsAJarItCannotRewrite() throws Exception {
		byte[] whole = TestProjects.jar(new String[] { "a/B.class", "a/C.class", "a/X.class" });
		String text = new String(whole, StandardCharsets.ISO_8859_1);
		int header = text.indexOf("PK\u0003\u0004", text.indexOf("a/B.class"));
		byte[][] jars = {
				// cut in the name of a/C.class, then in its data
				Arrays.copyOf(whole, header + 34),
				Arrays.copyOf(whole, header + 41),
				// a/X.class renamed to a second a/C.class
				text.replace("a/X.class", "a/C.class").getBytes(StandardCharsets.ISO_8859_1) };
		File jar = File.createTempFile("lib", ".jar");
		for (int i = 0; i < jars.length; i++) {
			Files.write(jar.toPath(), jars[i]);
			JARUtil.removeFileFromJar("/elsewhere/B.class", "a", jar.getPath());
			assertArrayEquals(jars[i], Files.readAllBytes(jar.toPath()));
			assertFalse(new File(jar.getPath() + ".tmp").exists());
		}
		jar.delete();
	}
}
