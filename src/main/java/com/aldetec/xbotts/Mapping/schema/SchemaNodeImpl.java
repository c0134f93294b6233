/*
 * Wraps a DOM schema element as a SchemaNode. Its name and every attribute are copied into a map
 * at construction, and the element is kept only to answer getTagName.
 */
package com.aldetec.xbotts.Mapping.schema;

import java.util.HashMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class SchemaNodeImpl implements SchemaNode {

     Element elementReference;
     public SchemaNodeImpl(Element element) {
       this.elementReference = element;
       // DOM getAttribute gives an empty string when the attribute is absent, so name is never
       // null.
       this.name = element.getAttribute("name");

       NamedNodeMap nnm = element.getAttributes();
       for(int i=0; i<nnm.getLength(); i++) {

         Attr attr = (Attr)nnm.item(i);
         attributes.put(attr.getName(), attr.getValue());

       }
     }

     SchemaNodeList children = new SchemaNodeList();
    public void appendChild(SchemaNode child) {
        children.add(child);
    }

    HashMap attributes = new HashMap();

    /**
     * Unlike DOM, this returns null for an attribute that was never copied or set.
     */
    public String getAttribute(String name) {
        return (String)attributes.get(name);
    }

    public SchemaNodeList getChildNodes() {
        return children;
    }

       String name;
    public String getName() {
        return name;
    }

    public String getTagName() {
        return elementReference.getTagName();
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }


}
