/*
 * Stand-in for an XML resource of an embedded XML:DB database (see FileDatabase). Its content is
 * XML text, or a DOM node: an element is copied into a document of its own, so the owner
 * document of getContentAsDOM() is the resource's document; text is parsed on getContentAsDOM(),
 * stored or not. Only the XML:DB API members the product calls.
 */
package xmldb.files;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotSupportedException;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

public class FileResource implements XMLResource {

    private FileCollection collection;
    private String id;
    private Object content;

    FileResource(FileCollection collection, String id, Object content) {
        this.collection = collection;
        this.id = id;
        this.content = content;
    }

    public Collection getParentCollection() {
        return collection;
    }

    public String getId() {
        return id;
    }

    public String getResourceType() {
        return RESOURCE_TYPE;
    }

    /**
     * The XML text; for a text or attribute node, its value.
     */
    public Object getContent() throws XMLDBException {
        if (!(content instanceof Node))
            return content;
        Node node = (Node) content;
        if (node.getNodeType() != Node.ELEMENT_NODE)
            return node.getNodeValue();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter text = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(text));
            return text.toString();
        } catch (Exception e) {
            throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.toString(), e);
        }
    }

    public void setContent(Object value) {
        content = value;
    }

    public Node getContentAsDOM() throws XMLDBException {
        if (content instanceof Node)
            return (Node) content;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader((String) content)))
                .getDocumentElement();
        } catch (Exception e) {
            throw new XMLDBException(ErrorCodes.WRONG_CONTENT_TYPE, e.toString(), e);
        }
    }

    public void setContentAsDOM(Node node) throws XMLDBException {
        if (node instanceof Document) {
            node = ((Document) node).getDocumentElement();
        } else if (node.getNodeType() == Node.ELEMENT_NODE) {
            try {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                node = document.appendChild(document.importNode(node, true));
            } catch (Exception e) {
                throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.toString(), e);
            }
        }
        content = node;
    }

    /**
     * getDocumentId and both SAX methods throw NOT_IMPLEMENTED, where an XML:DB XMLResource gives
     * its document id, streams its content to a ContentHandler, or returns a handler that builds
     * new content.
     */
    public String getDocumentId() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public void getContentAsSAX(ContentHandler handler) throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    public ContentHandler setContentAsSAX() throws XMLDBException {
        throw FileDatabase.notImplemented();
    }

    /**
     * Every SAX feature, set or read, throws SAXNotSupportedException here, whatever its name.
     */
    public void setSAXFeature(String feature, boolean value) throws SAXNotSupportedException {
        throw new SAXNotSupportedException(feature);
    }

    public boolean getSAXFeature(String feature) throws SAXNotSupportedException {
        throw new SAXNotSupportedException(feature);
    }
}
