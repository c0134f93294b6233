/*
 * Checks schema inference end to end. A sample DOM goes through SchemaGenerator, the result is
 * serialized to text and compiled as a W3C schema, and the sample's own text is validated against
 * it before any declaration is inspected. One test infers from a CSV data source's marshalled
 * output, the other from a hand-written document with attributes and repeated children.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Arrays;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import junit.framework.TestCase;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Schema inference as SchemaGeneratorFront runs it: the data source's document in, an XSD out,
 * which must be a valid schema that the sample itself passes.
 */
public class SchemaGeneratorTest extends TestCase {

    /** The schema is checked as the front prints it, as text. */
    static Document infer(Document sample, String sampleText) throws Exception {
        Document xsd = new SchemaGenerator().generateSchema(sample, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compiling from the serialized bytes rather than from the DOM checks the printed form,
        // including its namespace declarations.
        new XMLSerializer(out, new OutputFormat()).serialize(xsd);
        // newSchema throws if the generated XSD is not a valid schema and validate throws if the
        // sample breaks it, so either failure ends the test with that exception.
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(new ByteArrayInputStream(out.toByteArray())))
            .newValidator().validate(new StreamSource(new StringReader(sampleText)));
        return xsd;
    }

    /**
     * Returns the first xs:element, in document order, whose name or ref equals the given name, or
     * null if none does. It matches the literal tag name, so it depends on the generator writing
     * the xs prefix.
     */
    static Element declaration(Document xsd, String name) {
        NodeList nl = xsd.getElementsByTagName("xs:element");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            if (e.getAttribute("name").equals(name) || e.getAttribute("ref").equals(name)) return e;
        }
        return null;
    }

    public void testSchemaFromCsvSample() throws Exception {
        // Configures the CSV source with a comma separator, a header line, orders as root, row as
        // the row element, and an empty header tag list.
        DataSource ds = DataSourceRoundTripTest.source(new CSVDataSource(), new Object[] {"SEPARATOR", ",",
            "HASHEADERS", "true", "ROOTNAME", "orders", "ROWNAME", "row", "HEADERTAGS", Arrays.asList(new String[0])});
        byte[] csv = "id,item\n1,Bolt\n2,Nut\n".getBytes();
        // The CSV is marshalled twice: once to a DOM for inference, and once to text for
        // validation.
        Document xsd = infer(ds.marshall(new ByteArrayInputStream(csv)), DataSourceRoundTripTest.toXml(ds, csv));
        // The first xs:element in document order is the root's declaration.
        assertEquals("orders", ((Element) xsd.getElementsByTagName("xs:element").item(0)).getAttribute("name"));
        // Two data lines give two row elements, which is expected to produce maxOccurs unbounded
        // and a named type derived from the element name.
        assertEquals("unbounded", declaration(xsd, "row").getAttribute("maxOccurs"));
        assertEquals("rowType", declaration(xsd, "row").getAttribute("type"));
        assertNotNull(declaration(xsd, "item"));
    }

    /**
     * Attributes of an element with only text go in a simpleContent extension of xs:string;
     * attributes of an element with children follow its sequence.
     */
    public void testAttributesAndRepeats() throws Exception {
        String xml = "<order id='7'><line sku='A1'>2</line><line sku='B2'>5</line><note>x</note></order>";
        Document sample = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
        Document xsd = infer(sample, xml);
        Element line = declaration(xsd, "line");
        assertEquals("unbounded", line.getAttribute("maxOccurs"));
        // line is the only element in the sample with both text and attributes, so the first
        // xs:extension belongs to it.
        Element extension = (Element) xsd.getElementsByTagName("xs:extension").item(0);
        assertEquals("xs:simpleContent", extension.getParentNode().getNodeName());
        assertEquals("sku", ((Element) extension.getElementsByTagName("xs:attribute").item(0)).getAttribute("name"));
        // note appears once, so no maxOccurs is written; getAttribute returns an empty string for
        // an absent attribute.
        assertEquals("", declaration(xsd, "note").getAttribute("maxOccurs"));
    }
}
