/*
 * A list of the nodes along a slash-separated path, starting at the root. Each token is resolved
 * as a child record, or failing that, as a plain child whose name drops the token's first
 * character. Resolving a plain child ends the walk.
 */
package com.aldetec.xbotts.Mapping.compiler;

import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * LinkableTreePath
 *
 * Utility object to find a path down a Linkable tree.
 * 
 */
public class LinkableTreePath extends LinkedList {
  
  public void parsePath(String path, Linkable root) {
    this.addLast(root);
    
    Linkable parent = root;
    
    StringTokenizer st = new StringTokenizer(path, "/");
    
    while(st.hasMoreTokens()) {
      String next = st.nextToken();
      
      if (parent instanceof Record) {
        Record r = (Record)parent;
        // first find child records
        Record c = r.getChildRecord(next);
        if (c != null) {
          this.add(c);
          parent = c;
        } else {
          Linkable ae = r.getChild(next.substring(1, next.length()));
          if (ae != null) {
            this.add(ae);
            return;
          }
        }
      }
    }
  }
  
  /**
   * Throws NoSuchElementException if parsePath has not added anything yet.
   */
  public Linkable getRoot() {
    return (Linkable)getFirst();
  }
  
  public Linkable getLeaf() {
    return (Linkable)getLast();
  }
}
