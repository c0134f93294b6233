/*
 * Writes a jar from a work directory using a manifest the caller must set through setManifest
 * before calling writeJar. writeJar refuses to run without one, then traverse recurses through
 * subdirectories and adds each regular file under its path relative to the work directory's
 * canonical path. Directories get no entries of their own.
 */
package com.aldetec.xbotts.Mapping.jar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public class MapJarWriter {
	public MapJarWriter() {
	}

	public void setManifest(Manifest mf) {
		manifest = mf;
	}

	Manifest manifest = null;

	public void writeJar(String mapJarURI, File workDir) throws Exception {
		// Checked before opening the output, so no file is created when it fails.
		if (manifest == null) throw new Exception("Manifest required to create jar: " + mapJarURI);
		JarOutputStream out = new JarOutputStream(new FileOutputStream(mapJarURI),manifest);
		try {
			traverse(out,workDir, workDir.getCanonicalPath());
		} finally {
			out.close();
		}
	}

	private void traverse(JarOutputStream out, File dir, String basePath) throws Exception {
		if(!dir.isDirectory()) return;
		File[] resources = dir.listFiles();
		byte[] buf = new byte[1024];
		for (int i=0; i < resources.length; i++) {
			if(!resources[i].isDirectory()) {
				FileInputStream in =
					new FileInputStream(resources[i]);
				try {
					String canon = resources[i].getCanonicalPath();
					// The plus one skips the separator that follows the base path.
					String relative = canon.substring(canon.indexOf(basePath) + basePath.length() + 1, canon.length());
					out.putNextEntry(new ZipEntry(relative));
					int read;
					while((read = in.read(buf)) > 0) {
						out.write(buf,0,read);
					}
					out.closeEntry();
				} finally {
					in.close();
				}
			} else {
				traverse(out,resources[i],basePath);
			}
		}
	}
}
