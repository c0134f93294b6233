/*
 * JUnit 3 test that gives a CSVParserConfig a comma separator, ROOT and ROW element names and nine
 * header tags, then runs a Xerces SAXParser over a bundled CSV resource; having no assertions, it
 * fails only if parsing throws.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.net.URL;
import java.util.HashMap;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.xni.parser.XMLInputSource;

/**
 * Test Driver.
 */

public class TestParserConfiguration extends TestCase {

    String URI = "/com/aldetec/xbotts/Mapping/datasource/test/csvtest.CSV";

    public TestParserConfiguration(String testName) {
        super(testName);
    }

    public void testNewParserConfig() throws Exception {
        CSVParserConfig csvConfig = new CSVParserConfig();
        HashMap props = new HashMap();
        props.put("SEPARATOR", ",");
        // Every property here is a String, HASHEADERS included, but the multi-valued HEADERTAGS
        // is a List, as the data source manager loads it.
        props.put("STRINGQUALIFIER", "");
        props.put("ROOTNAME", "ROOT");
        props.put("ROWNAME", "ROW");
        props.put("HEADERTAGS", java.util.Arrays.asList("H1,H2,H3,H4,H5,H6,H7,H8,H9".split(",")));
        props.put("HASHEADERS", "0");
        csvConfig.setProperties(props);

        SAXParser parser = new SAXParser(csvConfig);

        // A leading slash resolves from the classpath root; a missing file yields null and the
        // next line then throws NullPointerException.
        URL url = TestParserConfiguration.class.getResource(URI);

        parser.parse(new XMLInputSource(null, url.toExternalForm(), null));
    }

    /**
     * suite names its one test explicitly, while main passes the class to TestRunner, which
     * collects every test method by reflection.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new TestParserConfiguration("testNewParserConfig"));
        return suite;
    }

    public static void main(String[] args) {
        TestRunner.run(TestParserConfiguration.class);
    }
}
