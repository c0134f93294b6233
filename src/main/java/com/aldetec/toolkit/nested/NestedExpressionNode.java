/*
 * One node of a brace-nested expression: a text buffer and an ordered list of child nodes.
 * recursiveComplexParse fills a node from text whose opening '{' was already consumed, and makes
 * each child through the builder's createNode so subclasses get their own node type. toString
 * renders the tree back with two spaces of indent per level.
 */
package com.aldetec.toolkit.nested;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is an abstract representation of a node of a
 * NestedExpression.
 * This class can be extended to allow arbitrarily deep nesting
 * of objects, in any way shape or form.  What we're looking for
 * in our definition of a NestedExpression is one root expression
 * and an optional array of zero or more NestedExpressions.
 * <p>
 */
public class NestedExpressionNode {

  protected StringBuffer query;
  /**
   * Children, in the order their '{' appeared in the text.
   */
  protected List subqueries;

  protected NestedExpressionNode() {
    this.query = new StringBuffer();
    this.subqueries = new ArrayList();
  }

  public void setQuery(String query) {
    this.query = new StringBuffer(query);
  }

  public String getQuery() {
    return this.query.toString().trim(); 
  }

  public void appendToQuery(String more) {
    query.append(more);
  }

  public void appendToQuery(char c) {
    query.append(c);
  }

  public void clearQuery() {
    this.query = new StringBuffer();
  }

  public List getSubqueries() {
    return this.subqueries;    
  }

  public void setSubqueries(List subqueries) {
    this.subqueries = subqueries; 
  }

  public void clearSubqueries() {
    this.subqueries =  new ArrayList();
  }

  public void addSubquery(NestedExpressionNode node) {
    this.subqueries.add(node);
  }

  public String toString() {
    return toString(0);
  }

  /**
   * A node A with one child B at depth 0 gives "{ A", a newline, "  { B }", a newline, then "}".
   */
  protected String toString(int depth) {

    StringBuffer ret = new StringBuffer();    
    
    for ( int i = 0; i < depth; i++ ) {
      ret.append("  ");
    }
    
    ret.append("{ ");
    ret.append(getQuery());
    
    Iterator it = subqueries.iterator();
    while (it.hasNext()) {
      ret.append("\n");
      ret.append( ((NestedExpressionNode)it.next()).toString(depth+1) );            
    }
    if (subqueries.size() > 0) {
      ret.append("\n");
      for ( int i = 0; i < depth; i++ ) {
        ret.append("  ");
      }         
    } else {
      ret.append(" ");
    }
    ret.append("}");

    return ret.toString();

  }

  /**
   * Consumes text up to and including this node's matching '}' and returns the unread rest; e.g.
   * "A{B}}" gives query A and child B, and returns an empty string.
   */
  protected String recursiveComplexParse(String chars, NestedExpression builder) throws ParseException {

    chars = chars.trim();    

    boolean escaping = false;
    boolean endQuery = false;
    while (!endQuery) {
      // Running out of input before a '}' means a brace was left open.
      if ( chars.length() == 0 ) throw new ParseException("Unterminated '{'");
      char c = chars.charAt(0);
      chars = chars.substring(1);

      if ( escaping ) {
        appendToQuery(c);
        escaping = false;
      } else {
        // The backslash itself is never stored; it makes the next character plain text.
        if ( c == '\\' ) {
          escaping = true;      
        } else if ( c == '{' ) {
          NestedExpressionNode subquery = builder.createNode();
          // The child returns what follows its own '}', so this node resumes right after it.
          chars = subquery.recursiveComplexParse(chars, builder);
          addSubquery(subquery);      
        } else if ( c == '}' ) {
          endQuery = true;
        } else {
          appendToQuery(c);
        }

      }


    }

    return chars;

  }

}
