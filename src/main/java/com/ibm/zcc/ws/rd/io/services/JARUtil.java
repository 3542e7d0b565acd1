package com.ibm.zcc.ws.rd.io.services;

import com.ibm.zcc.ccl.annotations.resource.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.eclipse.core.resources.IFile;

/**
 * Removes an entry from a jar by rewriting the whole jar. Transfer buffers come from a shared
 * pool. A stream error stops a removal and leaves the jar as it was.
 */
public class JARUtil {
	/**
	 * All transfer buffers are the same size.
	 */
	public final static int TRANSFER_BUFFER_SIZE = 32768;

	/**
	 * This vector holds all transfer buffers that have been in use.
	 */
	protected static Vector transferBuffers = new Vector();

	/**
	 * This vector holds buffers available for allocation.
	 */
	protected static Vector availableBuffers = new Vector();

	/**
	 * This method removes a specified file from a JAR with a specified file
	 * path and a specified JAR name, if the file is found, simply by rebuilding
	 * the JAR without including the specified file
	 * 
	 * @param filename
	 *            The name of the file to be removed.
	 * @param pathToFile
	 *            The path of the file to be removed, if the file does not
	 *            reside at the root of the JAR.
	 * @param jarname
	 *            The name of the jarfile from which the file is to be removed.
	 */

	public static void removeFileFromJar(IFile filename, String pathToFile,
			IFile jarname) {
		String fn = filename.getLocation().toOSString();
		String jn = jarname.getLocation().toOSString();
		removeFileFromJar(fn, pathToFile, jn);
	}

	/**
	 * The entry name is pathToFile plus the base name of filename, so "com/x" and ".../Foo.class"
	 * give "com/x/Foo.class". pathToFile must not be null, as it is converted first.
	 */
	public static void removeFileFromJar(String filename, String pathToFile,
			String jarname) {
		// convert any native file separator characters into forward slashes
		// so that it's platform independent.

		filename = convertFileSeparators(filename);
		jarname = convertFileSeparators(jarname);
		pathToFile = convertFileSeparators(pathToFile);

		// Add trailing slash if necessarily to the path
		pathToFile = endWithFileSeparator(pathToFile);
		JarEntry jarentry = null;

		// Removing a jar from itself is treated as a no-op.
		if (filename.equals(jarname))
			return;

		if (pathToFile != null)
			jarentry = new JarEntry(pathToFile
					+ new File(filename).getName());
		else
			jarentry = new JarEntry(filename);

		FileInputStream inputJarFile = openFileToRead(jarname);
		if (inputJarFile == null)
			return;

		FileOutputStream tempJarStream = null;
		try {
			boolean found = false;
			// The rebuilt jar is written to a sibling named jarname plus ".tmp". An existing file
			// of that name is overwritten.
			tempJarStream = new FileOutputStream(jarname
					+ ".tmp");

			JarInputStream jarInputStream = openJar(inputJarFile);
			// JarInputStream consumes the manifest itself, so it never comes back as an entry.
			// Passing it here is the only way the rewritten jar keeps it.
			JarOutputStream tempJarOutputStream = new JarOutputStream(
					tempJarStream, jarInputStream.getManifest());

			JarEntry current = getNext(jarInputStream);
			while (current != null) {
				if (current.getName().equals(jarentry.getName()))
					found = true;
				else {
					putNext(tempJarOutputStream, current);
					// output the content of the current JarEntry
					baseTransfer(Messages.Jar_Current, jarInputStream,
							Messages.Temp_Jar_File, tempJarOutputStream);
					tempJarOutputStream.closeEntry();
				}
				current = getNext(jarInputStream);
			}

			// The jar and temp file stay open until here. All streams must be closed before the
			// delete and rename below.
			tempJarOutputStream.close();
			jarInputStream.close();
			tempJarStream.close();

			// Now replace the old file with the temp file; the old file stays if that fails.
			File outdated = new File(jarname);
			File temp = new File(jarname + ".tmp");
			Files.move(temp.toPath(), outdated.toPath(), StandardCopyOption.REPLACE_EXISTING);

		} catch (IOException e) {
			// Failures are only printed, and callers get no result either way. The jar is left as
			// it was and the temp file is dropped.
			e.printStackTrace();
			try {
				inputJarFile.close();
				if (tempJarStream != null)
					tempJarStream.close();
			} catch (IOException e2) {
			}
			new File(jarname + ".tmp").delete();
		}
	}

	/**
	 * Open a file as a JarInputStream; an error stops removeFileFromJar
	 */
	private static JarInputStream openJar(InputStream input) throws IOException {
		return new JarInputStream(input);
	}

	/**
	 * Find the next entry in the input file, returning null at its end; an
	 * error stops removeFileFromJar
	 */
	private static JarEntry getNext(JarInputStream jarInput) throws IOException {
		return jarInput.getNextJarEntry();
	}

	/**
	 * Start the given entry in the output file; an error stops
	 * removeFileFromJar
	 */
	private static void putNext(JarOutputStream jarOutput, JarEntry entry) throws IOException {
		jarOutput.putNextEntry(entry);
	}

	/**
	 * Allocate a buffer from the pool
	 */
	protected static byte[] allocateBuffer() {
		// A buffer is created only when none is free, and each one is recorded in transferBuffers,
		// which never shrinks. Both vectors are guarded by the availableBuffers lock.
		synchronized (availableBuffers) {
			byte[] buffer;
			if (availableBuffers.size() == 0) {
				buffer = new byte[TRANSFER_BUFFER_SIZE];
				transferBuffers.add(buffer);
			} else {
				// grab the buffer to be returned
				buffer = (byte[]) availableBuffers.elementAt(0);

				// NOTE: We just remove the entry from the element list here
				// which does not decrement the ref count so we don't
				// need to call synchronized ... we're guarded by it.
				availableBuffers.removeElementAt(0);
			}

			return buffer;
		}
	}

	/**
	 * Release a buffer to the pool
	 */
	protected static void releaseBuffer(byte[] buffer) {
		synchronized (availableBuffers) {
			// make sure we've seen this and that we should actually keep it
			if (transferBuffers.contains(buffer)) {
				availableBuffers.addElement(buffer);
			} else {
				System.out.println(Messages.Jar_Force_Discard);
			}
		}
	}

	/**
	 * Transfer all data until the end of the input stream; a read or write
	 * error is thrown.
	 */
	private static long baseTransfer(String inputPath, InputStream input,
			String outputPath, OutputStream output) throws IOException {
		// get a buffer to use to transfer bytes from the input stream
		// to the output stream
		byte[] transferBuffer = allocateBuffer();
		long totRead = 0;
		try {
			boolean keepReading = true;

			while (keepReading) {
				int bytesRead = 0;

				// read from the input stream
				bytesRead = input.read(transferBuffer);
				if (bytesRead > 0) {
					totRead = totRead + bytesRead;

					// write the bytes to output stream
					output.write(transferBuffer, 0, bytesRead);
				} else {
					// we're done
					keepReading = false;
				}
			}

			return totRead;
		} finally {
			// release the buffer back into the pool
			// Released in finally so the buffer returns to the pool even if the transfer throws.
			releaseBuffer(transferBuffer);
		}
	}

	/**
	 * Convert any native file separator characters to forward slashes in the
	 * given file name in order to make the name platform-independent.
	 * 
	 */
	private static String convertFileSeparators(String fileName) {
		return fileName.replace(File.separatorChar, '/');
	}

	/**
	 * Add a / (file separator) at the end to the specified value if it does not
	 * already has a / at the end.
	 */

	private static String endWithFileSeparator(String fileName) {
		if (!fileName.endsWith("/")) {
			fileName += "/";
		}
		return fileName;
	}

	/**
	 * @param fileName
	 * @return FileInputStream
	 */
	private static FileInputStream openFileToRead(String fileName) {
		try {
			return new FileInputStream(fileName);
		} catch (IOException e) {
			return null;
		}
	}

}
