package com.aldetec.xbotts.Mapping.maptool;

import com.aldetec.xbotts.Mapping.jar.Extractor;
import com.aldetec.xbotts.Mapping.jar.ExtractorFactory;
import com.aldetec.xbotts.Mapping.translation.Translator;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertPathValidator;
import java.security.cert.PKIXParameters;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A signed map jar. Only a jar whose every entry is signed, unaltered, by a certificate that
 * chains to one the Java runtime trusts (its cacerts) is read: its schemas (*.xsd) go into the
 * schema repository, its maps (*.xml) into the map repository.
 */
public class MapJar extends AbstractMapJar {

	public void readToRepository() throws Exception {
		verify();
		extract(".xsd", Translator.SCHEMA_REPOSITORY);
		extract(".xml", Translator.MAP_REPOSITORY);
	}

	void verify() throws Exception {
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		FileInputStream cacerts = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts");
		trusted.load(cacerts, null);
		cacerts.close();
		PKIXParameters parameters = new PKIXParameters(trusted);
		parameters.setRevocationEnabled(false);
		JarFile jarFile = new JarFile(jar, true);
		try {
			byte[] buf = new byte[4096];
			for (Enumeration entries = jarFile.entries(); entries.hasMoreElements();) {
				JarEntry entry = (JarEntry)entries.nextElement();
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
				InputStream in = jarFile.getInputStream(entry);
				try {
					while (in.read(buf) != -1);
				} catch (SecurityException altered) {
					throw new GeneralSecurityException(altered.getMessage());
				} finally {
					in.close();
				}
				CodeSigner[] signers = entry.getCodeSigners();
				if (signers == null) throw new GeneralSecurityException(entry.getName() + " is not signed");
				for (int i = 0; i < signers.length; i++) {
					CertPathValidator.getInstance("PKIX").validate(signers[i].getSignerCertPath(), parameters);
				}
			}
		} finally {
			jarFile.close();
		}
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
