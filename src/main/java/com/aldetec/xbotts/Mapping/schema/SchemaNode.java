/*
 * Read and write view of a schema node: name, tag name, attributes and ordered children.
 */
package com.aldetec.xbotts.Mapping.schema;

public interface SchemaNode {

     public SchemaNodeList getChildNodes();
     public void appendChild(SchemaNode child);
     public String getAttribute(String name); //name
     public void setAttribute(String name, String value); //name, value
     public String getName();
     public String getTagName();

}
