/*
 * Tests building, extracting and reading map jars. setUp gives each test its own fresh temporary
 * folder, and extractors come from the factory with a file-name suffix filter, so one jar can be
 * split by extension into different folders. The tests cover building and splitting the sample
 * data folder, unpacking entries by the reader relative to the working directory, and refusing an
 * entry whose name climbs out of the target.
 */
package com.aldetec.xbotts.Mapping.jar;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import junit.framework.TestCase;

/**
 * A map jar built from a folder holding the home template's sample map and its schemas, then
 * unpacked as the dashboard's map upload does: schemas into one folder, maps into another.
 */
public class MapJarTest extends TestCase {

    File work;

    protected void setUp() throws Exception {
        // createTempFile reserves a unique name; deleting it and making a directory there gives an
        // empty working folder.
        work = File.createTempFile("mapjar", "");
        work.delete();
        work.mkdirs();
    }

    /**
     * Returns a fresh extractor from the factory that accepts only files whose name ends with the
     * suffix.
     */
    private static Extractor extractor(final String suffix) {
        Extractor extractor = ExtractorFactory.newExtractorFactory().newExtractor();
        extractor.addFilter(new FileFilter() {
            public boolean accept(File f) {
                return f.getName().endsWith(suffix);
            }
        });
        return extractor;
    }

    public void testBuildAndExtract() throws Exception {
        File data = new File("src/main/home/translation/data");
        File jar = new File(work, "JonesPO.jar");
        // The data path is relative, so the test must run from the project root.
        BuilderFactory.newBuilderFactory().newBuilder().build(data, jar);

        File formats = new File(work, "formats");
        File maps = new File(work, "maps");
        extractor(".xsd").extract(jar, formats);
        extractor(".xml").extract(jar, maps);

        // Entry paths are kept below the target, so the schemas land in formats/formats and the
        // map in maps/maps.
        String[] schemas = new File(formats, "formats").list();
        Arrays.sort(schemas);
        assertEquals(Arrays.asList(new String[] {"JonesPO_CSV.xsd", "OrderLines.xsd"}), Arrays.asList(schemas));
        // formats holds nothing but its formats subfolder, so the .xml map was filtered out of it.
        assertEquals(Arrays.asList(new String[] {"formats"}), Arrays.asList(formats.list()));
        // Equal length serves as a quick check that the map was copied whole.
        assertEquals(new File(data, "maps/JonesPO.xml").length(), new File(maps, "maps/JonesPO.xml").length());
        // The .xsd entries were filtered out of the maps extraction.
        assertFalse(new File(maps, "formats").exists());
    }

    /** The reader unpacks into the working directory, making the folders of the entries. */
    public void testReaderMakesTheFoldersOfEntries() throws Exception {
        File jar = new File(work, "nested.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        // The entry name is relative, so it resolves against the working directory, under target
        // with the temporary folder's unique name so runs do not clash.
        String name = "target/" + work.getName() + "/maps/JonesPO.xml";
        out.putNextEntry(new ZipEntry(name));
        out.write("<Map/>".getBytes());
        out.close();
        File[] files = new MapJarReader().readJar(jar);
        assertEquals(Arrays.asList(new File[] {new File(name)}), Arrays.asList(files));
        // The content <Map/> is six bytes, so the length shows the file was written in full.
        assertEquals(6, new File(name).length());
    }

    public void testEntryOutsideTargetIsRefused() throws Exception {
        File jar = new File(work, "bad.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        // The leading ../ climbs one level above the target, which would place the file at
        // work/outside.xml.
        out.putNextEntry(new ZipEntry("../outside.xml"));
        out.write("<Map/>".getBytes());
        out.close();
        File target = new File(work, "maps");
        try {
            extractor(".xml").extract(jar, target);
            fail();
        } catch (IOException expected) {
        }
        // Besides the exception, nothing may have been written outside the target before the
        // refusal.
        assertFalse(new File(work, "outside.xml").exists());
    }
}
