/*
 * Describes a tree node that carries a name, a value, a map of named attributes and an ordered
 * list of child nodes returned as a NodeList.
 */
package com.aldetec.xbotts.Mapping.structures;

import java.util.HashMap;

public interface Node {

   public void addChild(Node child);
   public Node removeChild(int index);
   public NodeList getChildren();
  
   public HashMap getAttributes();
   public void setAttributes(HashMap map);
   public Object getAttribute(String key);
   public void setAttribute(String key, Object value);

   public void setName(String name);
   public String getName();
   public void setValue(Object o);
   public Object getValue();

}
