/*
 * Exercises the EDIFACT path in both directions. The first test parses an interchange opened by a
 * UNA header into XML, checks fields by their position-based element names, and writes that same
 * DOM back, expecting the input text exactly. The second test parses indented XML and writes it
 * with separators supplied as a map, showing that whitespace text nodes never reach the output.
 */
package com.aldetec.xbotts.Mapping.datasource.edifact;

import com.aldetec.toolkit.xmlsvelte.DOMBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The EDIFACT interpreter turns an interchange into XML (one element per segment, SIMPLE_ and
 * COMPOSITE_ elements by position), and EdifactClient writes that XML back as EDIFACT.
 */
public class EdifactTest extends TestCase {

    public void testInterchangeToXmlAndBack() throws Exception {
        // The UNA header sets the separators, and in the FTX text the release character ? precedes
        // +, : and the apostrophe.
        String edi = "UNA:+.? 'UNB+UNOA:1+SENDER+RECEIVER+060101:1200+1'UNH+1+ORDERS:D:96A:UN'"
            + "NAD+BY+5412345000013::9'FTX+AAI+++Net?+tax?: 5?'s'UNT+4+1'UNZ+1+1'";
        InterpreterClient ic = new InterpreterClient(edi);
        ic.run();
        // The interpreter's output is parsed into a DOM so it can be both searched and handed to
        // EdifactClient.
        Document doc = DOMBuilder.buildDOMDocument(ic.writeDocument());

        Element nad = (Element) doc.getElementsByTagName("NAD").item(0);
        assertEquals("BY", nad.getElementsByTagName("SIMPLE_010").item(0).getTextContent());
        // In NAD, 020 is the second data element and is composite; the empty component between the
        // two colons keeps the third component numbered 030.
        assertEquals("5412345000013", nad.getElementsByTagName("COMPONENT_020_010").item(0).getTextContent());
        assertEquals("9", nad.getElementsByTagName("COMPONENT_020_030").item(0).getTextContent());
        // The release character ? lets separators stand as data.
        Element ftx = (Element) doc.getElementsByTagName("FTX").item(0);
        // SIMPLE_040 is the fourth element because the two empty elements before it still count;
        // the release characters are dropped from the text.
        assertEquals("Net+tax: 5's", ftx.getElementsByTagName("SIMPLE_040").item(0).getTextContent());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new EdifactClient(doc, out).unmarshall();
        // An exact match requires the writer to re-release the special characters and to reproduce
        // the UNA and envelope segments.
        assertEquals(edi, out.toString());
    }

    /** Indented XML, as a map or an editor writes it, gives the same EDIFACT as compact XML. */
    public void testIndentedXmlToEdifact() throws Exception {
        String xml = "<root>\n  <NAD>\n    <SIMPLE_010>BY</SIMPLE_010>\n    <COMPOSITE_020>\n"
            + "      <COMPONENT_020_010>5412345000013</COMPONENT_020_010>\n      <COMPONENT_020_020/>\n"
            + "      <COMPONENT_020_030>9</COMPONENT_020_030>\n    </COMPOSITE_020>\n  </NAD>\n</root>";
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        // The values follow the order of the UNA header and are keyed by their position, 0 to 5.
        Map separators = new HashMap();
        String[] values = {":", "+", ".", "?", " ", "'"};
        for (int i = 0; i < values.length; i++) {
            separators.put(new Integer(i), values[i]);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EdifactClient client = new EdifactClient(doc, out);
        client.setSeparatorValues(separators);
        client.unmarshall();
        // No UNA is written here, and the empty COMPONENT_020_020 keeps its place as the second
        // colon.
        assertEquals("NAD+BY+5412345000013::9'", out.toString());
    }
}
