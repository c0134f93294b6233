package com.aldetec.toolkit.xmlsvelte;

import com.aldetec.xbotts.Utility.XMLTools;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Turns an Element tree into a W3C DOM document.
 */
public class DOMBuilder {

    public static Document buildDOMDocument(Element root) throws Exception {
        Document doc = XMLTools.getEmptyDocument();
        doc.appendChild(build(doc, root));
        return doc;
    }

    private static org.w3c.dom.Element build(Document doc, Element e) {
        org.w3c.dom.Element out = doc.createElement(e.name);
        for (Iterator i = e.attributes.entrySet().iterator(); i.hasNext();) {
            Map.Entry a = (Map.Entry) i.next();
            if (a.getValue() != null) out.setAttribute((String) a.getKey(), (String) a.getValue());
        }
        if (e.comment != null) out.appendChild(doc.createComment(e.comment));
        if (e.text != null) out.appendChild(doc.createTextNode(e.text));
        for (Iterator i = e.children.iterator(); i.hasNext();) {
            out.appendChild(build(doc, (Element) i.next()));
        }
        return out;
    }
}
