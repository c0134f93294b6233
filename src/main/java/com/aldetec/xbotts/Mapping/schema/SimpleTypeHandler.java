package com.aldetec.xbotts.Mapping.schema;

import com.aldetec.xbotts.Mapping.compiler.Linkable;

import org.w3c.dom.Element;

/**
 * Registered for simpleType tags, so those nodes are dispatched here and produce nothing.
 */
public class SimpleTypeHandler implements NodeStrategy {

     public void handleNode(Linkable linkable, Element element) throws Exception {
         //TODO: see how this will work, probably never to be used.
     }

    public void setContext(SchemaContext ctx) { }

    public void handleNode(SchemaNode node, Element element) throws Exception {

    }
}
