/*
 * JUnit round-trip test for CSVDataSource: a fixed CSV text is marshalled into a DOM document and
 * printed to standard output. It is then unmarshalled back and must equal the input character for
 * character.
 */
package com.aldetec.xbotts.Mapping.datasource.test;

import com.aldetec.xbotts.Mapping.datasource.CSVDataSource;
import com.aldetec.xbotts.Utility.XMLTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.w3c.dom.Document;

public class TestCSVDataSource extends TestCase {

    /**
     * 22 rows of nine three-digit fields; every row, the last one included, ends in a newline, so
     * unmarshall must write a trailing newline for the equality check to pass.
     */
    String data = "123,456,789,012,345,678,901,234,567\n" +
            "223,456,789,012,345,678,901,234,567\n" +
            "323,456,789,012,345,678,901,234,567\n" +
            "423,456,789,012,345,678,901,234,567\n" +
            "523,456,789,012,345,678,901,234,567\n" +
            "223,456,789,012,345,678,901,234,567\n" +
            "323,456,789,012,345,678,901,234,567\n" +
            "423,456,789,012,345,678,901,234,567\n" +
            "523,456,789,012,345,678,901,234,567\n" +
            "223,456,789,012,345,678,901,234,567\n" +
            "323,456,789,012,345,678,901,234,567\n" +
            "423,456,789,012,345,678,901,234,567\n" +
            "523,456,789,012,345,678,901,234,567\n" +
            "223,456,789,012,345,678,901,234,567\n" +
            "323,456,789,012,345,678,901,234,567\n" +
            "423,456,789,012,345,678,901,234,567\n" +
            "523,456,789,012,345,678,901,234,567\n" +
            "223,456,789,012,345,678,901,234,567\n" +
            "323,456,789,012,345,678,901,234,567\n" +
            "423,456,789,012,345,678,901,234,567\n" +
            "523,456,789,012,345,678,901,234,567\n" +
            "623,456,789,012,345,678,901,234,567\n";


    public TestCSVDataSource(String testName) {

        super(testName);
    }

    // test parse

    public void testNewParserConfig() throws Exception {

        HashMap props = new HashMap();

        CSVDataSource ds = new CSVDataSource();

        // Field separator, plus the element names for the document root and for each row.
        props.put("SEPARATOR", ",");
        props.put("ROOTNAME", "FILE");
        props.put("ROWNAME", "ROW");

        ArrayList tags = new ArrayList();
        // Tags "0" to "8", one per field, matching the nine fields in each row.
        for (int i = 0; i < 9; i++) {

            tags.add(new Integer(i).toString());
        }

        props.put("HEADERTAGS", tags);

        ds.setProperties(props);

        // getBytes here and toString below both use the platform default charset, so the round
        // trip compares like with like.
        ByteArrayInputStream in = new ByteArrayInputStream(data.getBytes());
        Document doc = ds.marshall(in);

        Assert.assertNotNull(doc);
        Assert.assertNotNull(doc.getDocumentElement());

        // Printed for inspection only; nothing is asserted on this output.
        XMLTools.serialize(System.out, doc);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ds.unmarshall(doc, out);
        String result = out.toString();
        Assert.assertEquals(data, result);
    }

    /**
     * Lets the test run from the command line through the text runner.
     */
    public static void main(String args[]) {
        TestRunner.run(TestCSVDataSource.class);
    }
}
