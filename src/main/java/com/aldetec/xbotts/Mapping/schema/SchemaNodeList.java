/*
 * ArrayList of SchemaNode with NodeList-style item and getLength accessors; item casts each entry.
 */
package com.aldetec.xbotts.Mapping.schema;

import java.util.ArrayList;

public class SchemaNodeList extends ArrayList {

     public SchemaNode item(int index) {
         return (SchemaNode)this.get(index);
     }

     public int getLength() {
         return size();
     }
}
