/*
 * Drives each DataSource implementation through marshall and unmarshall and checks that the
 * external data comes back unchanged. source fills a data source's property map from alternating
 * key/value pairs. toXml marshalls bytes into a DOM and serializes it as indented text, and
 * fromXml parses that text again and unmarshalls it to bytes. assertRoundTrip chains the two and
 * also looks for fragments in the intermediate XML, so every round trip crosses a real text
 * serialization and reparse, not just the in-memory Document. The Excel, XML and blob tests
 * instead check their output by reading it back with a workbook reader, a DOM parser or a byte
 * comparison, and the XSLT test compares the stylesheet's text output.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import junit.framework.TestCase;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * One round trip per format, the way MessageFormatterFront runs it: "+" marshalls the external
 * data and prints the document indented, "-" parses that text and unmarshalls it. The properties
 * are given as a data-source file gives them: Strings, and Lists for multi-valued ones.
 */
public class DataSourceRoundTripTest extends TestCase {

    /**
     * Builds the property map from an even-length array of alternating keys and values; for
     * example {"SEPARATOR", ","} maps SEPARATOR to ",". An odd length throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static DataSource source(DataSource ds, Object[] props) {
        Map map = new HashMap();
        for (int i = 0; i < props.length; i += 2) {
            map.put(props[i], props[i + 1]);
        }
        ds.setProperties(map);
        return ds;
    }

    /** "+": external data to indented XML text. */
    static String toXml(DataSource ds, byte[] external) throws Exception {
        Document doc = ds.marshall(new ByteArrayInputStream(external));
        OutputFormat of = new OutputFormat();
        // Line width 0 turns off line wrapping in the serializer, so long text values stay on one
        // line when reparsed; indent 5 gives the indented form the front prints.
        of.setLineWidth(0);
        of.setIndent(5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLSerializer(out, of).serialize(doc);
        // Decoded as UTF-8, the encoding fromXml uses again to turn the text back into bytes for
        // the parser.
        return out.toString("UTF-8");
    }

    /** "-": XML text back to external data. */
    static byte[] fromXml(DataSource ds, String xml) throws Exception {
        // Reparses from UTF-8 bytes, matching the decoding in toXml; a new builder is made on each
        // call, and the factory's default builder is not namespace aware.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ds.unmarshall(doc, out);
        return out.toByteArray();
    }

    /**
     * Each inXml string must occur literally in the serialized XML, so the expected fragments
     * depend on the serializer's formatting, such as an empty element written as <qty/>. The
     * unmarshalled text must then equal the input exactly, trailing newlines included.
     */
    void assertRoundTrip(DataSource ds, String external, String[] inXml) throws Exception {
        String xml = toXml(ds, external.getBytes("UTF-8"));
        for (int i = 0; i < inXml.length; i++) {
            // The failure message carries the fragment and the whole XML, so a mismatch shows what
            // was produced.
            assertTrue(inXml[i] + " in\n" + xml, xml.indexOf(inXml[i]) != -1);
        }
        assertEquals(external, new String(fromXml(ds, xml), "UTF-8"));
    }

    public void testCsvHeaderRowNamesTheFields() throws Exception {
        DataSource ds = source(new CSVDataSource(), new Object[] {"SEPARATOR", ",", "STRINGQUALIFIER", "\"",
            "HASHEADERS", "true", "ROOTNAME", "orders", "ROWNAME", "order", "HEADERTAGS", Arrays.asList(new String[0])});
        assertRoundTrip(ds, "id,item,qty\n1,\"Bolt, M6\",100\n2,Nut,\n",
            new String[] {"<orders>", "<order>", "<item>Bolt, M6</item>", "<qty/>"});
    }

    public void testCsvTagsAndAnotherDelimiter() throws Exception {
        // With no header line, the names come from HEADERTAGS. A single quote as the qualifier
        // keeps ';' inside 'a;b'. No root or row name is set here.
        DataSource ds = source(new CSVDataSource(), new Object[] {"SEPARATOR", ";", "STRINGQUALIFIER", "'",
            "HEADERTAGS", Arrays.asList(new String[] {"id", "note"})});
        assertRoundTrip(ds, "1;'a;b'\n2;c\n", new String[] {"<id>1</id>", "<note>a;b</note>"});
    }

    public void testCsvRowWithTooFewFields() throws Exception {
        DataSource ds = source(new CSVDataSource(), new Object[] {"SEPARATOR", ",",
            "HEADERTAGS", Arrays.asList(new String[] {"id", "item", "qty"})});
        try {
            ds.marshall(new ByteArrayInputStream("1,Bolt,100\n2,Nut\n".getBytes()));
            fail();
        } catch (DataSourceException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Column length mismatch at line 2. 3 column(s) defined, 2 found in input.") != -1);
        }
    }

    public void testFixedLength() throws Exception {
        // Widths 4, 10 and 5 cut each 19-character line into 0001, "Bolt M6" plus three spaces,
        // and "100" plus two spaces. The padding stays in the element text, as the expected
        // <item>Bolt M6   </item> shows; the sizes are given as Strings here.
        DataSource ds = source(new FLFDataSource(), new Object[] {"ROOTNAME", "stock", "ROWNAME", "line",
            "headerNames", Arrays.asList(new String[] {"id", "item", "qty"}),
            "columnSizes", Arrays.asList(new String[] {"4", "10", "5"})});
        assertRoundTrip(ds, "0001Bolt M6   100  \n0002Nut       250  \n",
            new String[] {"<line>", "<item>Bolt M6   </item>", "<qty>250  </qty>"});
    }

    public void testHL7() throws Exception {
        DataSource ds = source(new HL7DataSource(), new Object[] {"fieldDelimiter", "|", "componentDelimiter", "^",
            "subcomponentDelimiter", "&", "escapeCharacter", "\\", "repeatCharacter", "~", "rootTag", "HL7"});
        // MSH field 9, ORU^R01, is split on ^ into MSH.9.1 and MSH.9.2. PID field 3, 12345^^^HOSP,
        // gives PID.3.4 HOSP, so the empty components keep their positions.
        assertRoundTrip(ds, "MSH|^~\\&|LAB|HOSP|EHR|CLINIC|200601011200||ORU^R01|MSG0001|P|2.3\n"
            + "PID|1||12345^^^HOSP||Doe^John^Q||19700101|M\n",
            new String[] {"<MSH.9.2>R01</MSH.9.2>", "<PID.5.1>Doe</PID.5.1>", "<PID.3.4>HOSP</PID.3.4>"});
    }

    /**
     * Builds an ISA header whose control number ends with the given digit, so 1 gives 000000001;
     * the segment then ends with ':' as the last element, '~' and a line feed.
     */
    static String isa(int control) {
        return "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *060101*1200*U*00401*00000000"
            + control + "*0*P*:~\n";
    }

    public void testX12TwoInterchanges() throws Exception {
        DataSource ds = source(new X12DataSource(), new Object[] {"segmentTerminator", "~", "terminatorCharType", "Character",
            "elementDelimiter", "*", "elementDelimCharType", "Character", "compositeDelimiter", ":",
            "compositeDelimCharType", "Character", "crlfProcessing", "false"});
        String x12 = "";
        for (int i = 1; i <= 2; i++) {
            // Each pass appends one full interchange numbered i, from ISA to IEA, with matching
            // GS/GE and ST/SE control numbers, so a second ISA follows the first IEA.
            x12 += isa(i) + "GS*PO*SENDER*RECEIVER*20060101*1200*" + i + "*X*004010~\nST*850*000" + i
                + "~\nBEG*00*SA*PO100" + i + "**20060101~\nN1*ST*Plant " + i + "~\nSE*4*000" + i + "~\nGE*1*" + i
                + "~\nIEA*1*00000000" + i + "~\n";
        }
        // ISA13 000000002 shows that the second interchange's header is read, and N102 Plant 2
        // shows its body.
        assertRoundTrip(ds, x12, new String[] {"<ISA01>00</ISA01>", "<ISA13>000000002</ISA13>", "<N102>Plant 2</N102>"});
    }

    public void testExcel() throws Exception {
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        WritableWorkbook w = Workbook.createWorkbook(xls);
        WritableSheet s = w.createSheet("Parts", 0);
        s.addCell(new Label(0, 0, "Part"));
        s.addCell(new Label(1, 0, "Qty"));
        s.addCell(new Label(0, 1, "Bolt"));
        // A numeric cell beside the labels, so both cell types go through the round trip.
        s.addCell(new jxl.write.Number(1, 1, 100));
        w.write();
        w.close();
        // HASHEADERS names the fields from the first row; PUREDATA is not set.
        DataSource ds = source(new ExcelDataSource(), new Object[] {"HASHEADERS", "true"});
        String xml = toXml(ds, xls.toByteArray());
        assertTrue(xml, xml.indexOf("<Qty index=\"1\" type=\"Number\"") != -1 && xml.indexOf("<format ") != -1);
        // The result is checked by reading the output as a workbook rather than by comparing
        // bytes: the sheet name, both header labels, the label and the numeric value must survive.
        Sheet back = Workbook.getWorkbook(new ByteArrayInputStream(fromXml(ds, xml))).getSheet(0);
        assertEquals("Parts", back.getName());
        assertEquals("Part|Qty", back.getCell(0, 0).getContents() + "|" + back.getCell(1, 0).getContents());
        assertEquals("Bolt", back.getCell(0, 1).getContents());
        assertEquals(100.0, ((jxl.NumberCell) back.getCell(1, 1)).getValue(), 0);
    }

    public void testXml() throws Exception {
        DataSource ds = source(new XMLDataSource(), new Object[0]);
        String xml = toXml(ds, "<order id=\"7\"><line sku=\"A1\">2</line><note>rush &amp; wrap</note></order>".getBytes());
        // The output is reparsed and compared by value: the id attribute, and the note text, whose
        // &amp; must come back decoded as a single &.
        Document back = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(fromXml(ds, xml)));
        assertEquals("7", back.getDocumentElement().getAttribute("id"));
        assertEquals("rush & wrap", back.getElementsByTagName("note").item(0).getTextContent());
    }

    public void testXsltWritesTheStylesheetsOutput() throws Exception {
        File xsl = File.createTempFile("lines", ".xsl");
        xsl.deleteOnExit();
        FileWriter fw = new FileWriter(xsl);
        // A text-output stylesheet that writes sku=value; for each line element under the order
        // root.
        fw.write("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output method='text'/>"
            + "<xsl:template match='/order'><xsl:for-each select='line'><xsl:value-of select='@sku'/>=<xsl:value-of select='.'/>;"
            + "</xsl:for-each></xsl:template></xsl:stylesheet>");
        fw.close();
        DataSource ds = source(new XSLTDataSource(), new Object[] {"STYLESHEET_URI", xsl.toURI().toString()});
        String xml = toXml(ds, "<order><line sku=\"A1\">2</line><line sku=\"B2\">5</line></order>".getBytes());
        // The external form is the stylesheet's text output for the marshalled document: one
        // sku=value; pair per line element, in document order.
        assertEquals("A1=2;B2=5;", new String(fromXml(ds, xml)));
    }

    public void testBlob() throws Exception {
        DataSource ds = source(new BlobDataSource(), new Object[] {"rootName", "payload", "enableBase64", "true"});
        // The bytes include markup characters, a zero byte, 0xff, which is not valid UTF-8 on its
        // own, and ]]>, which would close a CDATA section.
        byte[] data = {'a', '<', '&', 0, (byte) 0xff, '\n', ']', ']', '>'};
        String xml = toXml(ds, data);
        assertTrue(xml, xml.indexOf("<payload><![CDATA[") != -1);
        // Arrays.equals requires every byte back, including the zero and 0xff.
        assertTrue(Arrays.equals(data, fromXml(ds, xml)));
    }
}
