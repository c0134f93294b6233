/*
 * Unpacks a jar below a directory one entry at a time, writing only the file entries that pass the
 * filters added beforehand; with no filters every file entry is written.
 */
package com.aldetec.xbotts.Mapping.jar;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Writes the entries of a jar that every filter accepts below destDir, keeping their relative
 * paths. Entries that would land outside destDir are refused.
 */
public class DefaultExtractor implements Extractor {

	ArrayList filters = new ArrayList();

	public void addFilter(FileFilter fileFilter) {
		filters.add(fileFilter);
	}

	public void extract(File jarFile, File destDir) throws Exception {
		// The trailing separator makes the prefix test exact: without it, an entry resolving to
		// "/out2/a" would pass for a destDir of "/out".
		String destPath = destDir.getCanonicalPath() + File.separator;
		JarInputStream in = new JarInputStream(new FileInputStream(jarFile));
		JarEntry entry;
		byte[] buf = new byte[1024];
		try {
		while ((entry = in.getNextJarEntry()) != null) {
			File file = new File(destDir, entry.getName());
			// This runs before the directory and filter checks, so any entry outside destDir, even
			// one the filters would skip, aborts the whole extraction.
			if (!file.getCanonicalPath().startsWith(destPath))
				throw new IOException("Jar entry is outside of the target directory: " + entry.getName());
			if (entry.isDirectory() || !accepted(file)) continue;
			// Directory entries are skipped, so each file's folders are made here.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
			int read;
			// read returns -1 at the end of the current entry, not at the end of the jar.
			while ((read = in.read(buf)) > 0) {
				out.write(buf, 0, read);
			}
			} finally {
			out.close();
			}
		}
		} finally {
		in.close();
		}
	}

	private boolean accepted(File file) {
		for (int i = 0; i < filters.size(); i++) {
			if (!((FileFilter)filters.get(i)).accept(file)) return false;
		}
		return true;
	}
}
