/*
 * Holds one source path and one target path and can serialize the pair as a Link element with from
 * and to attributes.
 */
package com.aldetec.xbotts.Mapping.compiler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Link encapsulates a source to target element relationship
 */
public class Link {
  
  private LinkPath source;
  private LinkPath target;
  
  public Link() {
  }
  
  public Link(LinkPath source, LinkPath target) {
    this.source = source;
    this.target = target;
  }
  
  public void setSourceLinkPath(LinkPath source) {
    this.source = source;
  }
  
  public LinkPath getSourceLinkPath() {
    return source;
  }
  
  public void setTargetLinkPath(LinkPath target) {
    this.target = target;
  }
  
  public LinkPath getTargetLinkPath() {
    return target;
  }
  
  /**
   * Both paths must be set before this call, since it calls toString on each; after the
   * no-argument constructor, that means using the setters first.
   */
  public Element generateLinkElement(Document owner) {
	  Element link = owner.createElement("Link");
	  link.setAttribute("from", source.toString());
	  link.setAttribute("to", target.toString());
	  return link;
  }
  
}
