/*
 * JUnit round-trip test for FLFDataSource: fixed-width lines are marshalled into a DOM document
 * using seven named columns and printed. They are then unmarshalled back, and the output must
 * match the input exactly.
 */
package com.aldetec.xbotts.Mapping.datasource.test;

import com.aldetec.xbotts.Mapping.datasource.FLFDataSource;
import com.aldetec.xbotts.Utility.XMLTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.w3c.dom.Document;

public class TestFLFDataSource extends TestCase {

    /**
     * 34 identical lines of 28 characters: A, BB, CCC and so on up to seven G, so widths 1 to 7
     * (1+2+...+7 = 28) cut each line into one letter run per column; every line ends in a newline.
     */
    String data = "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n" +
                  "ABBCCCDDDDEEEEEFFFFFFGGGGGGG\n";


    public TestFLFDataSource(String testName) {

        super(testName);
    }

    // test parse

    public void testNewParserConfig() throws Exception {

        HashMap props = new HashMap();

        FLFDataSource ds = new FLFDataSource();

        List hnames = new ArrayList();

        // Seven header names, h1 to h7, the same count as the seven widths below.
        for (int i = 1; i <= 7; i++)
            hnames.add("h"+i);

        props.put("headerNames", hnames);


        List csizes = new ArrayList();
        // Widths 1 to 7 in order: the third width, 3, covers characters 4 to 6 of each line, which
        // are CCC.
        for (int i = 1; i <= 7; i++)
            csizes.add(new Integer(i));

        props.put("columnSizes", csizes);

        ds.setProperties(props);

        // Default charset on both sides, as with getBytes here and out.toString below.
        ByteArrayInputStream in = new ByteArrayInputStream(data.getBytes());
        Document doc = ds.marshall(in);

        Assert.assertNotNull(doc);
        Assert.assertNotNull(doc.getDocumentElement());

        // Printed for inspection only.
        XMLTools.serialize(System.out, doc);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ds.unmarshall(doc, out);
        String result = out.toString();

        // Expected value first, actual second; any change in widths, padding or line endings on
        // unmarshall fails here.
        Assert.assertEquals(data, result);
    }

    /**
     * Runs the test with the text runner.
     */
    public static void main(String args[]) {
        TestRunner.run(TestFLFDataSource.class);
    }
}
