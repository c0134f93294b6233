/*
 * JUnit 3 tests that write a jar from a fixed work directory and then read it back. All paths are
 * absolute and hardcoded under base. testJarReader reads the file produced by testJarWriter, so it
 * depends on the writer having run first. suite registers only testJarWriter, while main runs
 * every test method through the Swing runner.
 */
package com.aldetec.xbotts.Mapping.jar;

import java.io.File;
import java.util.jar.Manifest;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.swingui.TestRunner;

public class TestJar extends TestCase {

	String base = "/home/user/cvsroot/bie";

	String mapJarURI =
		new String(base + "/translation/data/maps/TestMapJar.jar");
	File[] resources =
		{
			new File(base + "/translation/data/maps/TestTranslatorMap.xml"),
			new File(base + "/translation/data/formats/AstraInventoryData.xsd"),
			new File(base + "/translation/data/formats/WGInventoryData.xsd")};
	File workDir =
		new File(base + "/translation/data/work/testJarWriter");
	String jarURI =
		new String(base + "/translation/data/testJarWriter.jar");

	public TestJar(String testName) {
		super(testName);
	}

	public void setUP() {
	}

	public void testJarWriter() throws Exception {
		/*
			Possbile improviements:
			* tamper a manifest
			* check the manifest
		*/
		MapJarWriter writer = new MapJarWriter();
		// An empty Manifest is enough to pass the writer's null check.
		writer.setManifest(new Manifest());
		writer.writeJar(jarURI, workDir);
		File jarFile = new File(jarURI);
		Assert.assertTrue(jarFile.exists());
	}

	public void testJarReader() throws Exception {
		/* 
			Possbile improviements:
			* checking each file
			* checking for bad jars
		*/
		MapJarReader reader = new MapJarReader();
		// Entries are unpacked relative to the current working directory, not into workDir.
		File[] files = reader.readJar(jarURI);
		Assert.assertNotNull(files);
	}

	public static Test suite() {
		TestSuite suite = new TestSuite();
		suite.addTest(new TestJar("testJarWriter"));
		return suite;
	}

	public static void main(String[] args) {
		TestRunner.run(TestJar.class);
	}
}
