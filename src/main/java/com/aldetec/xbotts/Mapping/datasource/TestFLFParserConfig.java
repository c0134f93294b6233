/*
 * JUnit 3 test that sets up an FLFParserConfig with header length 1, four header names and four
 * column widths, then runs a Xerces SAXParser on a bundled resource; having no assertions, it
 * fails only if setup or parsing throws.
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

public class TestFLFParserConfig extends TestCase {

    String URI = "/com/aldetec/xbotts/Mapping/datasource/test/csvtest.CSV";

    public TestFLFParserConfig(String testName) {
        super(testName);
    }

    public void testNewParserConfig() throws Exception {
        FLFParserConfig config = new FLFParserConfig();
        HashMap props = new HashMap();
        props.put("headerLength", new Integer(1));
        // The multi-valued names and widths are Lists, as the data source manager loads them.
        props.put("headerNames", java.util.Arrays.asList("H1,H2,H3,H4".split(",")));
        // Widths go in as Strings inside the List, unlike headerLength, which is an Integer.
        props.put("columnSizes", java.util.Arrays.asList("10,12,5,8".split(",")));

        config.setProperties(props);

        SAXParser parser = new SAXParser(config);

        // A leading slash resolves from the classpath root; a missing file yields null and the
        // next line then throws NullPointerException.
        URL url = TestFLFParserConfig.class.getResource(URI);

        parser.parse(new XMLInputSource(null, url.toExternalForm(), null));
    }

    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new TestFLFParserConfig("testNewParserConfig"));
        return suite;
    }

    public static void main(String[] args) {
        TestRunner.run(TestFLFParserConfig.class);
    }
}
