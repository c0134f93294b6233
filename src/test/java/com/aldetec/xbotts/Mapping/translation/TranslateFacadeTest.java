/*
 * Runs the translation facade end to end on a temporary home. A two-row CSV stream put through the
 * JonesPO map must come out as XML with one Line per row and derived fields filled in. A map name
 * that is not in the repository must raise FileNotFoundException.
 */
package com.aldetec.xbotts.Mapping.translation;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.xbotts.Utility.XMLTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

import junit.framework.TestCase;

import org.w3c.dom.Element;

/**
 * The facade on a home made from src/main/home: its sample map JonesPO reads CSV through the
 * JonesPO_CSV data source and writes XML through StandardXML.
 */
public class TranslateFacadeTest extends TestCase {

    protected void setUp() throws Exception {
        TemporaryHome.create(false);
    }

    public void testCsvStreamToXml() throws Exception {
        String csv = "Number,FirstName,LastName,Sku,Quantity,Price\n"
            + "PO-1001,Ada,Jones,BK-17,3,12.5\n"
            + "PO-1002,Tom,Smith,PN-02,10,0.75\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TranslateFacade().translate(Translator.MAP_REPOSITORY + "/JonesPO.xml",
            new ByteArrayInputStream(csv.getBytes("UTF-8")), out);
        Element lines = XMLTools.createDocument(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
        assertEquals("OrderLines", lines.getTagName());
        assertEquals(2, lines.getElementsByTagName("Line").getLength());
        assertEquals("PO-1002", lines.getElementsByTagName("Number").item(1).getTextContent());
        // item(1) is the second CSV row, so Customer is its LastName and FirstName joined by a
        // comma and a space.
        assertEquals("Smith, Tom", lines.getElementsByTagName("Customer").item(1).getTextContent());
        // 7.5 equals the second row's Quantity times Price, 10 × 0.75.
        assertEquals("7.5", lines.getElementsByTagName("Amount").item(1).getTextContent());
        // the stylesheet written for the run is gone once it is done
        String[] left = new File(System.getProperty("xbotts.home"), "translation/data").list();
        // A name ending in tmp.xsl fails the test, with that name as the failure message.
        for (int i = 0; i < left.length; i++) assertFalse(left[i], left[i].endsWith("tmp.xsl"));
    }

    public void testMapNotInRepository() throws Exception {
        Element order = XMLTools.createDocument(new ByteArrayInputStream("<root/>".getBytes())).getDocumentElement();
        try {
            // Only FileNotFoundException passes. A normal return reaches fail(), and any other
            // exception ends the test as an error.
            TranslatorFactory.newTranslator().translate("NoSuchMap.xml", order);
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
