/*
 * Read-only indexed access to a sequence of Nodes: its length and the item at an index.
 */
package com.aldetec.xbotts.Mapping.structures;

public interface NodeList {

   public int getLength();
   public Node itemAt(int index);

}
