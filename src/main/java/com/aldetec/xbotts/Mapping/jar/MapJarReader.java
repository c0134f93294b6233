/*
 * Unpacks each jar entry to a path resolved against the current working directory and returns the
 * files written, rejecting with an IOException any entry whose canonical path lands outside that
 * directory before anything is written for it.
 */
package com.aldetec.xbotts.Mapping.jar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class MapJarReader {
	static File[] empty = new File[0];

	public MapJarReader() {
	}
	
	public File[] readJar(String jarFileURI) throws Exception {
		return readJar(new File(jarFileURI));
	}
	
	public File[] readJar(File jarFile) throws Exception {
		JarInputStream in = new JarInputStream(new FileInputStream(jarFile));
		JarEntry nextJarEntry;
		ArrayList entries = new ArrayList();
		// The canonical working directory is the boundary that checkInside enforces for every
		// entry.
		File baseDir = new File(".").getCanonicalFile();
		try {
		while((nextJarEntry = in.getNextJarEntry())!=null) {
			File file = new File(nextJarEntry.getName());
			checkInside(baseDir, file);
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			FileOutputStream out =new FileOutputStream(file);
			try {
			byte[] buf = new byte[1024];
			int read;
			// in.read returns only the current entry's bytes and signals its end, so each output
			// file gets exactly one entry.
			while ((read=in.read(buf))>0) {
				out.write(buf,0,read);
			}			
			entries.add(file);
			out.flush();
			} finally {
				out.close();
			}
		}
		} finally {
			in.close();
		}
		return (File[])entries.toArray(empty);
	}

	private static void checkInside(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		// Appending the separator stops a sibling such as /work2 from passing as inside /work.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Jar entry is outside of the target directory: " + file.getPath());
		}
	}

}
