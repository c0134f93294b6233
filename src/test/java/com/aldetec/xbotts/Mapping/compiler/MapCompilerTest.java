package com.aldetec.xbotts.Mapping.compiler;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.util.TranslationFront;
import com.aldetec.xbotts.Mapping.maptool.MapToolController;
import com.aldetec.xbotts.Mapping.maptool.MapToolDataModel;
import com.aldetec.xbotts.Mapping.translation.Translator;
import com.aldetec.xbotts.Utility.XMLTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A map from PurchaseOrder.xsd to Invoice.xsd (test resources) opened by the Map Builder's
 * controller (checked against the home's map.xsd, schema trees under "/", its links and
 * functions), compiled into its stylesheet and run by TranslationFront: direct links, an attribute,
 * a context link from Item to Line, Concat and Arithmetic functions.
 */
public class MapCompilerTest extends TestCase {

    File home;
    Document map;
    MapToolDataModel model;
    Linkable source;
    Linkable target;

    protected void setUp() throws Exception {
        home = TemporaryHome.create(false);
        copy("PurchaseOrder.xsd", Translator.SCHEMA_REPOSITORY);
        copy("Invoice.xsd", Translator.SCHEMA_REPOSITORY);
        copy("POInvoice.xml", Translator.MAP_REPOSITORY);
        System.setProperty("user.dir", home.getPath());
        open();
    }

    /** Opens the map as the Map Builder does: checked against map.xsd, its trees, its functions. */
    private void open() throws Exception {
        MapToolController controller = MapToolController.getInstance();
        controller.loadMap(Translator.MAP_REPOSITORY + "/POInvoice.xml");
        model = controller.getMapDataModel();
        map = model.getOwnerDocument();
        source = controller.getSourceRoot();
        target = controller.getTargetRoot();
    }

    private void copy(String resource, String folder) throws Exception {
        InputStream in = getClass().getResourceAsStream(resource);
        FileOutputStream out = new FileOutputStream(new File(folder, resource));
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
        in.close();
        out.close();
    }

    /** Loads the links as the controller does, compiles and saves the map; returns the stylesheet. */
    private Element compile() throws Exception {
        model.init(source, target);
        Document xsl = MapCompilerFactory.createMapCompiler().compile(map, source, target);
        XMLTools.serialize(new File(Translator.MAP_REPOSITORY, "POInvoice.xml"), map);
        return xsl.getDocumentElement();
    }

    /** What TranslationFront prints for the map and the input file po.xml. */
    private Element translate() throws Exception {
        copy("po.xml", home.getPath());
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            TranslationFront.main(new String[] {"POInvoice.xml", new File(home, "po.xml").getPath()});
        } finally {
            System.setOut(old);
        }
        return XMLTools.createDocument(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
    }

    private static String text(Element e, String name, int index) {
        return e.getElementsByTagName(name).item(index).getTextContent();
    }

    public void testCompileAndTranslate() throws Exception {
        compile();
        Element invoice = translate();
        assertEquals("2026-12-01", invoice.getAttribute("date"));
        assertEquals("PO-1001", text(invoice, "OrderNumber", 0));
        assertEquals("Jones, Ada", text(invoice, "Customer", 0));
        assertEquals(2, invoice.getElementsByTagName("Line").getLength());
        assertEquals("PN-02", text(invoice, "Sku", 1));
        assertEquals("37.5", text(invoice, "Amount", 0));
        assertEquals("7.5", text(invoice, "Amount", 1));
        // the bounds are the target's: the required Remark is written though the optional Note
        // is missing, and the single Phone takes the first of the repeating ones
        assertEquals("", text(invoice, "Remark", 0));
        assertEquals(1, invoice.getElementsByTagName("Phone").getLength());
        assertEquals("555-0100", text(invoice, "Phone", 0));
    }

    public void testPathRoundTrip() throws Exception {
        Linkable[] roots = {source, target};
        for (int r = 0; r < roots.length; r++) {
            Enumeration nodes = ((LinkableTreeNode)roots[r]).preorderEnumeration();
            while (nodes.hasMoreElements()) {
                Linkable node = (Linkable)nodes.nextElement();
                assertSame(node, PathUtils.find(new LinkPath(node).toString(), roots[r]));
            }
        }
        Linkable date = PathUtils.find("/PurchaseOrder/@date", source);
        assertEquals("attributeNode", date.getNodeType());
        assertEquals("/PurchaseOrder", new LinkPath(date.getOwner()).toString());
        // a step that matches nothing is skipped: the deepest node reached comes back
        assertEquals("Buyer", PathUtils.find("/PurchaseOrder/Buyer/Fax", source).getName());
    }

    public void testContextLink() throws Exception {
        Element stylesheet = compile();
        NodeList templates = stylesheet.getElementsByTagName("xsl:template");
        Element item = (Element)templates.item(2);
        assertEquals("PurchaseOrder/Item", item.getAttribute("match"));
        // inside the template the context node is Item: its fields are named alone
        assertEquals("Sku", ((Element)item.getElementsByTagName("xsl:value-of").item(0)).getAttribute("select"));
        // the Invoice element applies the templates where the Lines go
        Element invoice = (Element)((Element)templates.item(1)).getElementsByTagName("xsl:element").item(0);
        assertEquals("*", ((Element)invoice.getElementsByTagName("xsl:apply-templates").item(0)).getAttribute("select"));
        // and the text of source nodes no template takes stays out of the result
        NodeList children = translate().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.TEXT_NODE) assertEquals("", children.item(i).getNodeValue().trim());
        }
    }

    public void testFunctionNesting() throws Exception {
        // the Customer's second string is fed by the Arithmetic function instead of FirstName
        Element link = (Element)model.getLinks().item(5);
        assertEquals("/PurchaseOrder/Buyer/FirstName", link.getAttribute("from"));
        link.setAttribute("from", "1");
        XMLTools.serialize(new File(Translator.MAP_REPOSITORY, "POInvoice.xml"), map);
        open();
        Element stylesheet = compile();
        String select = ((Element)stylesheet.getElementsByTagName("xsl:value-of").item(2)).getAttribute("select");
        assertEquals("com.aldetec.xbotts.Mapping.macro.Concat:concat(child::Buyer/LastName, "
            + "com.aldetec.xbotts.Mapping.macro.Arithmetic:calculate(child::Item/Quantity, child::Item/Price, \"*\"), \", \")", select);
        assertEquals("Jones, 37.5", text(translate(), "Customer", 0));
    }

    public void testSchemaWithImportAndReference() throws Exception {
        // an import that names only a namespace, and a reference without bounds of its own
        File xsd = new File(Translator.SCHEMA_REPOSITORY, "Notes.xsd");
        FileOutputStream out = new FileOutputStream(xsd);
        out.write(("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
            + "<xs:import namespace=\"http://www.w3.org/XML/1998/namespace\"/>"
            + "<xs:element name=\"Order\"><xs:complexType><xs:sequence><xs:element ref=\"Note\"/>"
            + "</xs:sequence></xs:complexType></xs:element><xs:element name=\"Note\" type=\"xs:string\"/></xs:schema>").getBytes("UTF-8"));
        out.close();
        Element order = (Element)XMLTools.createDocumentNS(xsd.getPath(), false).getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "element").item(0);
        Linkable note = PathUtils.find("/Order/Note", MapToolController.getInstance().createSchemaContext(order, xsd.getPath()).getRoot());
        assertEquals("Note", note.getName());
        assertEquals("1", note.getMinOccurs());
        assertEquals("1", note.getMaxOccurs());
    }
}
