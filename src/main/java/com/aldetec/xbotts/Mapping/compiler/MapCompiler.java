package com.aldetec.xbotts.Mapping.compiler;

import org.w3c.dom.Document;

/**
 * MapCompiler compiles links between a source and a target
 * tree into an output document.
 */
public interface MapCompiler {

  /**
   * Receives a link together with its source and target nodes.
   */
  public void link(Link l, Linkable source, Linkable target);

  /**
   * 
   * @return a ready to go stylesheet.
   */
  public Document compile (Document data, Linkable start, Linkable end) throws Exception;

}
