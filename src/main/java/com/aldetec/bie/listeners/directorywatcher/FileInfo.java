/*
 * Captures a file's path, modification time and length so the watcher can compare successive
 * polls; convertFiles keys snapshots by path, and equals or compareFile report a change when any
 * field differs.
 */
package com.aldetec.bie.listeners.directorywatcher;

import java.io.File;
import java.util.HashMap;

/**
 * Snapshot of a file's modification time and length.
 */
class FileInfo {
	public File orig;
	public long modified;
	public long length;
	
	public FileInfo(File f) {
		orig = f;
		modified = f.lastModified();
		// Directories get length 0, so only their timestamp or type can signal a change.
		if (f.isDirectory()) {
			length = 0;
		} else {
			length = f.length();
		}
	}
	
	public static HashMap convertFiles(File [] files) {
		// The watcher treats this null result as "Not a directory" and stops.
		if (files == null) return null;
		HashMap map = new HashMap();
		for (int i=0;i<files.length;i++) {
			map.put(files[i].getPath(), new FileInfo(files[i]));
		}
		return map;
	}

	public boolean equals(FileInfo fi) {
		return (orig.equals(fi.orig) 
				&& (modified == fi.modified)
				&& (orig.isDirectory() == fi.orig.isDirectory())
				&& length == fi.length);
	}
	
	public boolean compareFile(File f) {
		long f_length;
		
		if (f.isDirectory()) {
			f_length = 0;
		} else {
			f_length = f.length();
		}
		return (orig.equals(f) 
				&& (modified == f.lastModified())
				&& (orig.isDirectory() == f.isDirectory())
				&& length == f_length);
	}
}
