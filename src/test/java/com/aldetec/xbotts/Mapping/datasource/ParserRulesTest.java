/*
 * Marshalls small inputs with one data source at a time and checks single element texts, then in
 * most cases the full round trip, reusing DataSourceRoundTripTest's source, toXml and fromXml.
 * text reads the text of the i-th element with a given tag anywhere in the document.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import junit.framework.TestCase;

import org.w3c.dom.Document;

/**
 * The rules the round trips rest on that CSVParserConfigTest leaves out: the typed tab
 * delimiter, fixed widths, X12 segment terminators and HL7 escapes and repeats.
 */
public class ParserRulesTest extends TestCase {

    /**
     * i counts from 0 in document order; if there are fewer than i+1 such elements, item returns
     * null and the call throws NullPointerException, which fails the test.
     */
    static String text(Document doc, String tag, int i) {
        return doc.getElementsByTagName(tag).item(i).getTextContent();
    }

    public void testCsvTabTypedAsBackslashT() throws Exception {
        // The separator typed as backslash-t means a real tab, so the comma in x,1 stays inside
        // field a.
        DataSource ds = DataSourceRoundTripTest.source(new CSVDataSource(), new Object[] {"SEPARATOR", "\\t",
            "HEADERTAGS", Arrays.asList(new String[] {"a", "b"})});
        Document doc = ds.marshall(new ByteArrayInputStream("x,1\ty\n".getBytes()));
        assertEquals("x,1", text(doc, "a", 0));
        assertEquals("y", text(doc, "b", 0));
    }

    /**
     * Header lines are skipped (an Integer count here), a short line gives a short last field,
     * and text past the last width is dropped.
     */
    public void testFixedWidths() throws Exception {
        // With widths 2 and 3, AABBBCC gives a=AA and b=BBB and drops CC, while AAB gives a=AA and
        // b=B; here the sizes are Integers, not Strings.
        DataSource ds = DataSourceRoundTripTest.source(new FLFDataSource(), new Object[] {"headerLength", new Integer(1),
            "headerNames", Arrays.asList(new String[] {"a", "b"}), "columnSizes", Arrays.asList(new Integer[] {new Integer(2), new Integer(3)})});
        Document doc = ds.marshall(new ByteArrayInputStream("TITLE\nAABBBCC\nAAB\n".getBytes()));
        // Two rows, because the TITLE line skipped by headerLength gives none.
        assertEquals(2, doc.getElementsByTagName("row").getLength());
        assertEquals("BBB", text(doc, "b", 0));
        assertEquals("B", text(doc, "b", 1));
    }

    /**
     * An ISA without its terminator, so x12 can append whichever terminator a test uses; its last
     * element is the ':' composite delimiter.
     */
    static final String ISA = "ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *060101*1200*U*00401*000000001*0*P*:";
    static final String[] SEGMENTS = {"GS*PO*S*R*20060101*1200*1*X*004010", "ST*850*0001", "BEG*00*SA*PO1", "SE*3*0001", "GE*1*1", "IEA*1*000000001"};

    /**
     * Joins ISA and the six other segments, each followed by the terminator and then lineEnd;
     * ("~", "\r\n") ends every segment with ~ CR LF, and ("\n", "") ends it with one line feed.
     */
    static String x12(String terminator, String lineEnd) {
        String s = ISA + terminator + lineEnd;
        for (int i = 0; i < SEGMENTS.length; i++) {
            s += SEGMENTS[i] + terminator + lineEnd;
        }
        return s;
    }

    public void testX12SegmentTerminators() throws Exception {
        Object[] props = {"segmentTerminator", "~", "terminatorCharType", "Character", "elementDelimiter", "*",
            "elementDelimCharType", "Character", "compositeDelimiter", ":", "compositeDelimCharType", "Character",
            "crlfProcessing", "true"};
        // CR LF after each terminator: the CRs are dropped on reading and written back.
        DataSource ds = DataSourceRoundTripTest.source(new X12DataSource(), props);
        String crlf = x12("~", "\r\n");
        assertEquals(crlf, new String(DataSourceRoundTripTest.fromXml(ds, DataSourceRoundTripTest.toXml(ds, crlf.getBytes()))));
        // A line feed as the terminator, typed as \n.
        props[1] = "\\n";
        // The last entry is crlfProcessing's value, turned off for the line-feed form.
        props[props.length - 1] = "false";
        ds = DataSourceRoundTripTest.source(new X12DataSource(), props);
        String lf = x12("\n", "");
        Document doc = ds.marshall(new ByteArrayInputStream(lf.getBytes()));
        // BEG03 PO1 shows that the elements of a line are split correctly when no ~ is present.
        assertEquals("PO1", text(doc, "BEG03", 0));
        assertEquals(lf, new String(DataSourceRoundTripTest.fromXml(ds, DataSourceRoundTripTest.toXml(ds, lf.getBytes()))));
    }

    /** With a line feed as the terminator, the next ISA still starts a new interchange. */
    public void testX12TwoInterchangesEndedByLineFeeds() throws Exception {
        DataSource ds = DataSourceRoundTripTest.source(new X12DataSource(), new Object[] {"segmentTerminator", "\\n",
            "terminatorCharType", "Character", "elementDelimiter", "*", "elementDelimCharType", "Character",
            "compositeDelimiter", ":", "compositeDelimCharType", "Character", "crlfProcessing", "false"});
        String lf = x12("\n", "");
        // Appends a second copy with both 000000001 control numbers, in ISA and IEA, changed to
        // 000000002, so two interchanges follow each other with only line feeds between segments.
        lf += lf.replaceAll("000000001", "000000002");
        Document doc = ds.marshall(new ByteArrayInputStream(lf.getBytes()));
        assertEquals(2, doc.getElementsByTagName("IEA").getLength());
        // The second ISA must sit directly under the document root, not nested in the first
        // interchange.
        assertEquals(doc.getDocumentElement(), doc.getElementsByTagName("ISA").item(1).getParentNode());
        // ISA16 of the second header is ':', so that ISA is split the same way as the first.
        assertEquals(":", text(doc, "ISA16", 1));
        assertEquals(lf, new String(DataSourceRoundTripTest.fromXml(ds, DataSourceRoundTripTest.toXml(ds, lf.getBytes()))));
    }

    public void testHL7EscapeAndRepeat() throws Exception {
        DataSource ds = DataSourceRoundTripTest.source(new HL7DataSource(), new Object[] {"fieldDelimiter", "|",
            "componentDelimiter", "^", "subcomponentDelimiter", "&", "escapeCharacter", "\\", "repeatCharacter", "~", "rootTag", "HL7"});
        // Field 2 escapes ^ with a backslash so it is not read as a component break; field 3 holds
        // two repeats separated by ~.
        String hl7 = "PID|1|A\\^B|X~Y\n";
        Document doc = ds.marshall(new ByteArrayInputStream(hl7.getBytes()));
        assertEquals("A^B", text(doc, "PID.2", 0));
        // The repeat gives a second PID.3 element, with Y at index 1.
        assertEquals("Y", text(doc, "PID.3", 1));
        // Writing back must restore both the escape and the ~, giving the input text exactly.
        assertEquals(hl7, new String(DataSourceRoundTripTest.fromXml(ds, DataSourceRoundTripTest.toXml(ds, hl7.getBytes()))));
    }
}
