package com.aldetec.toolkit.nested;

/**
 * If you need a way to handle complex expressions that are
 * a language in themselves, a
 * parser/interpreter pair can be overkill.  Why write a parser for
 * <pre>
 * {
 *   SELECT a,b,c FROM lol WHERE d like '%LOL%';
 *   {
 *     SELECT * FROM woot WHERE foo='$a';
 *     {   
 *       SELECT * FROM kitty WHERE l33t='true' AND woot='$foo';
 *     }
 *   }
 *   {
 *     SELECT * FROM bleh WHERE something_terrible='$b';
 *   }
 * }
 * </pre>
 *
 * when a string interpolator
 * can do the same thing?  Whitespace sensitive parsing/interpreting
 * is so passé.
 * <p>
 */
public class NestedExpression {

  protected NestedExpressionNode root;

  public static void main(String[] args) throws Exception {
    NestedExpression t = new NestedExpression("{ select '{' from poop }");
    System.out.println(t);
  }

  public NestedExpression() {
    root = createNode();  
  }

  public NestedExpression(String source) throws ParseException {
    this();
    parseQuery(source);
  }

  protected NestedExpressionNode createNode() {
    return new NestedExpressionNode();
  }

  public void parseQuery(String source) throws ParseException {
    if ( source.trim().startsWith("{") ) {
      parseComplexQuery(source);
    } else {
      parseSimpleQuery(source);
    }
  }

  protected void parseSimpleQuery(String source) throws ParseException {
    root.setQuery(source);
  }

  protected void parseComplexQuery(String source) throws ParseException {
    source = source.trim();
    if ( !source.startsWith("{") ) {
      throw new ParseException("Only whitespace may precede initial '{'");
    }
    source = source.substring(source.indexOf("{")+1);
    String remains = root.recursiveComplexParse(source, this);
    if ( remains.trim().length() > 0 ) {
      throw new ParseException("Only whitespace may trail ending '}'");
    }
  }

  public NestedExpressionNode getRoot() {
    return this.root;
  }

}
