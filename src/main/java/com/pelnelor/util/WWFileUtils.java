package com.pelnelor.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for file operations
 */
public class WWFileUtils {

	/**
	 * Copies a file from the given source to the given destination.
	 * 
	 * @param from
	 *            The orignal file, may not be <code>null</code>
	 * @param to
	 *            The new file to be copied
	 * @throws IOException
	 *             If copy fails
	 */
	public static void copyFile(File from, File to) throws IOException {
		// Create input stream
		InputStream in = new FileInputStream(from);

		OutputStream out = null;
		try {
			// Create output stream
			out = new FileOutputStream(to);

			// Create buffer of bytes
			byte[] buf = new byte[1024];
			int len;

			// Copy bytes from in to out
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			// Close in put stream
			in.close();

			// Close out put stream
			if (out != null)
				out.close();
		}
	}

	/**
	 * Cleans the given directory by deleting the files in it.
	 * 
	 * @param dir
	 *            The directory to clean
	 */
	public static void cleanDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	/**
	 * Read the given file in to a string.
	 * 
	 * @param file
	 *            The file to read
	 * @return The string for the contents of the file
	 */
	public static String readFileToString(File file) {
		StringBuffer content = new StringBuffer();

		if (file == null) {
			return null;
		}

		try {
			BufferedReader reader = null;
			
			reader = new BufferedReader(new FileReader(file));			

			try {
				String line = null;
				while ((line = reader.readLine()) != null) {
					content.append(line).append(
							System.getProperty("line.separator"));
				}
			} finally {
				reader.close();
			}
		} catch (IOException ex) {
			content = null;
		}

		return (content != null) ? content.toString() : null;
	}
}
