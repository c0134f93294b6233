package com.aldetec.xbotts.Mapping.compiler;

import java.util.ArrayList;

/**
 * LinkableTreeSearch
 */
public abstract class LinkableTreeSearch {
  
  int depth = 0;
  
  public int getDepth() {
    return depth;
  }
  
  public Linkable getAxisNode() {
    return axisNode;
  }
  
  public abstract boolean nodeFound(Linkable toSearch, Linkable toFind);
  
  /**
   * Subclasses are expected to set axisNode and depth in nodeFound.
   */
  Linkable axisNode;
  
  /**
   * Searches the record tree below toSearch for toFind.
   * 
   * @return true if toFind is toSearch or one of its descendant records
   */
  public boolean elementFound(Linkable toSearch, Linkable toFind) { 
    // toSearch must be a Record unless it equals toFind, because its child records are read
    // through a cast.
    if (toSearch.equals(toFind)) return true;

    ArrayList children = ((Record)toSearch).getChildRecords();
    
    for (int i = 0; i < children.size(); i++) {
      Linkable item = (Linkable) children.get(i);
    
      if (item.equals(toFind)) {
          return true;
      } else if (elementFound((Linkable)children.get(i), toFind)) {
        return true;
      }
    }

    return false;
  }


}
