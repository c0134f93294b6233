/*
 * Contract for unpacking a jar into a directory, with pluggable file filters.
 */
package com.aldetec.xbotts.Mapping.jar;

import java.io.File;
import java.io.FileFilter;

public interface Extractor {
	public void extract(File jarFile, File destDir) throws Exception;
	public void addFilter(FileFilter fileFilter);
}
