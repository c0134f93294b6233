/*
 * Keeps Nodes in insertion order in a growable list. Indexes start at 0, and a bad index makes
 * itemAt and remove throw IndexOutOfBoundsException.
 */
package com.aldetec.xbotts.Mapping.structures;

import java.util.ArrayList;

public class DefaultNodeList implements NodeList {

  ArrayList nodes = new java.util.ArrayList();

  public DefaultNodeList() {
     // Call the base constructor
     super();
   }


  public void add(Node n) {
    nodes.add(n);
  }

  public int getLength() {
    return nodes.size();
  }
  public Node itemAt(int index) {
    return (Node)nodes.get(index);
  }
  public Node remove(int index) {
   return (Node)nodes.remove(index);
  }

}
