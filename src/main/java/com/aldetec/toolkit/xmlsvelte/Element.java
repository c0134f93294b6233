package com.aldetec.toolkit.xmlsvelte;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A light element tree, turned into a W3C DOM by DOMBuilder. Children keep insertion order.
 */
public class Element {

    String name;
    Map attributes = new LinkedHashMap();
    String text;
    String comment;
    List children = new ArrayList();

    public Element(String name) {
        this.name = name;
    }

    public Element(String name, Map attributes) {
        this(name, attributes, null);
    }

    public Element(String name, Map attributes, String text) {
        this.name = name;
        if (attributes != null) {
            for (Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                setAttribute((String) e.getKey(), (String) e.getValue());
            }
        }
        this.text = text;
    }

    public Element addChild(Element child) {
        children.add(child);
        return child;
    }

    public Element addChild(String name) {
        return addChild(new Element(name));
    }

    public Element addChild(String name, Map attributes) {
        return addChild(new Element(name, attributes));
    }

    public Element addChild(String name, String text) {
        return addChild(new Element(name, null, text));
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
