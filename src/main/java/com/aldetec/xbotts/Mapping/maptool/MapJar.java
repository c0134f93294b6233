package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.jar.Extractor;
import com.aldetec.xbotts.Mapping.jar.ExtractorFactory;
import com.aldetec.xbotts.Mapping.translation.Translator;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A map jar, as the jar wizard writes it: its schemas (*.xsd) go into the schema repository, its
 * maps (*.xml) into the map repository. A signed jar is read only when every entry matches its
 * signature; an unsigned one is read as it is. A jar holding no map is refused.
 */
public class MapJar extends AbstractMapJar {

	public void readToRepository() throws Exception {
		verify();
		extract(".xsd", Translator.SCHEMA_REPOSITORY);
		extract(".xml", Translator.MAP_REPOSITORY);
	}

	void verify() throws Exception {
		JarFile jarFile = new JarFile(jar, true);
		boolean hasMap = false;
		boolean signed = false;
		String unsigned = null;
		try {
			byte[] buf = new byte[4096];
			for (Enumeration entries = jarFile.entries(); entries.hasMoreElements();) {
				JarEntry entry = (JarEntry)entries.nextElement();
				hasMap |= entry.getName().endsWith(".xml") && !entry.getName().startsWith("META-INF/");
				// a signed entry is checked against its digest as it is read
				InputStream in = jarFile.getInputStream(entry);
				try {
					while (in.read(buf) != -1);
				} finally {
					in.close();
				}
				if (entry.getCodeSigners() != null) signed = true;
				else if (!entry.isDirectory() && !isSignatureFile(entry.getName())) unsigned = entry.getName();
			}
		} catch (SecurityException altered) {
			throw new GeneralSecurityException(altered.getMessage());
		} finally {
			jarFile.close();
		}
		if (signed && unsigned != null) throw new GeneralSecurityException(unsigned + " in " + jar.getName() + " is not signed");
		if (!hasMap) throw new Exception(jar.getName() + " is not a map jar: it holds no map");
	}

	private static boolean isSignatureFile(String name) {
		String upper = name.toUpperCase(Locale.ENGLISH);
		if (upper.equals("META-INF/MANIFEST.MF")) return true;
		if (!upper.startsWith("META-INF/") || upper.indexOf('/', 9) >= 0) return false;
		return upper.endsWith(".SF") || upper.endsWith(".DSA") || upper.endsWith(".RSA") || upper.endsWith(".EC");
	}

	void extract(final String suffix, String repository) throws Exception {
		Extractor extractor = ExtractorFactory.newExtractorFactory().newExtractor();
		extractor.addFilter(new FileFilter() {
			public boolean accept(File f) {
				return f.getName().endsWith(suffix);
			}
		});
		extractor.extract(jar, new File(repository));
	}
}
