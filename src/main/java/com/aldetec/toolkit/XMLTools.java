/*
 * Builds, parses and queries W3C DOM documents. Parsing uses a non-validating factory with
 * external entities and external DTD loading turned off, and wraps any failure in IOException; new
 * empty documents come from a namespace-aware factory. The other methods append or create elements
 * that carry text, and read text back. They do this either with a DOM traversal NodeIterator that
 * looks for a node name or by collecting an element's character-data children.
 */
package com.aldetec.toolkit;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.SAXException;

public class XMLTools {
	
    public static Document getNonValidatingDOMObject(InputStream is)
            throws IOException {
        Document doc = null;
        try {
            // This factory keeps its default of not being namespace aware, unlike the one in
            // getNewXMLDoc.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(false);
            // Do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(is);
        } catch (SAXException sae) {
            sae.printStackTrace();
            // Any failure, including a factory that rejects one of the feature names, reaches the
            // caller as an IOException after the stack trace is printed.
            throw (new IOException("Sax Exception thrown"));
        } catch (Exception e) {
            e.printStackTrace();
            throw (new IOException("Regular Exception thrown"));
        }
        
        // Return the document;
        return doc;
    }
    
    /**
     * Returns a document with no root element, so isEmpty reports it as empty. If configuration
     * fails, the trace is printed and null is returned.
     */
    public static Document getNewXMLDoc() {
    	Document doc = null;
		try {
			DocumentBuilderFactory dbf = 
				DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			DocumentBuilder db = 
				dbf.newDocumentBuilder();
			doc = db.newDocument();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		
		return doc;
    }

    /**
     * Returns the parent appendTo, not the new child. A null value becomes an empty text node, so
     * the child always holds one text node.
     */
    public static Element appendChildTo(
    		Document doc, Element appendTo, 
    		String newElement, String elementValue) {
        Element emt=doc.createElement(newElement);
        if (elementValue == null) {
        	elementValue = "";
        }
        emt.appendChild(doc.createTextNode(elementValue));
        appendTo.appendChild(emt);
        
        // Return the result
        return appendTo;
    }


	
    /**
     * The element is created in doc but not attached, so the caller must append it.
     */
    public static Element createElementWithText(
    		Document doc,String elementName,
    		String elementText) { 

        Element e=doc.createElement(elementName); 
        e.appendChild(doc.createTextNode(elementText)); 
        
        // Return the result
        return e; 
    }

    /**
     * The document counts as empty when there is no root element or the root has no children of
     * any kind, text included.
     */
    public static boolean isEmpty(Document doc) {
        Node root = doc.getDocumentElement();
        
        return ((root==null) || (!root.hasChildNodes()));
    }
    

    /**
     * Finds the first node in document order whose getNodeName equals nodeName, then takes the
     * very next node the iterator returns, which is its first child if it has one. That node's
     * value is returned only if it is a text node. For <a><b>hi</b></a> and "b" the result is
     * "hi", while <b><c/>x</b> gives "" because c comes next. Unsupported traversal, no match or
     * any exception also give the empty string.
     */
    public static String findNodeValue(Document doc, String nodeName) {
        NodeIterator iter=null;
        Node node, txtArea;
        String data="";

        try {
            if ((doc!=null)&&(doc.isSupported("Traversal", "2.0"))) {
                DocumentTraversal dct=(DocumentTraversal)doc;
                // SHOW_ALL visits every node type, so the node after a match may be a comment or
                // an element as well as text.
                iter=dct.createNodeIterator(doc, NodeFilter.SHOW_ALL, null,
                                             true);
                while ((node=iter.nextNode())!=null) {
                    if (node.getNodeName().equals(nodeName)) {
                    	txtArea=iter.nextNode();
                        if ((txtArea.getNodeType())==(Node.TEXT_NODE)) {
                            data=txtArea.getNodeValue();
                        }
                        break;
                    }
                }
            } else {
                System.out.println("Traversal Not Supported");
            }
        } catch (DOMException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return data;
    }

    /**
     * Runs the same search as the Document overload but rooted at the given node, so only that
     * node and its descendants are scanned. The iterator is created from the node's owner
     * document.
     */
    public static String findNodeValue(Node doc, String nodeName) {
        NodeIterator iter=null;
        Node node, txtArea;
        String data = "";

        try {
            if ((doc!=null)&&(doc.isSupported("Traversal", "2.0"))) {
                DocumentTraversal dct=(DocumentTraversal)doc.getOwnerDocument();
                iter=dct.createNodeIterator(doc, NodeFilter.SHOW_ALL, null,
                                             true);
                while ((node=iter.nextNode())!=null) {
                    if (node.getNodeName().equals(nodeName)) {
                    	txtArea=iter.nextNode();
                        if ((txtArea.getNodeType())==(Node.TEXT_NODE)) {
                            data=txtArea.getNodeValue();
                        }
                        break;
                    }
                }
            } else {
                System.out.println("Traversal Not Supported");
            }

        } catch (DOMException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return data;
    }

    /**
     * Character data, including comments and CDATA, returns its raw untrimmed value. An element
     * yields the trimmed concatenation of only its direct character-data children, so <p>
     * a<b>x</b>c </p> gives "ac". An attribute yields its value, and any other node type, or null,
     * gives null.
     */
    public static String getNodeText(Node node) {
        if (node instanceof CharacterData) {
            return node.getNodeValue();
        } 
        if (node instanceof Element) {
        	Element elem = (Element)node;
            StringBuffer ret = new StringBuffer();
            NodeList nl = elem.getChildNodes();
            for (int i=0; i<nl.getLength(); i++) {
            	Node n = nl.item(i);
            	if (n instanceof CharacterData) {
            		ret.append(n.getNodeValue());
            	}
            }
            return ret.toString().trim();
        }
        if (node instanceof Attr) {
        	return ((Attr)node).getValue();
        }
        return null;
    }


}
