/*
 * JUnit 3 tests that run NestedExpression's parser over accepted and rejected inputs, then check
 * the trimmed query text and the child order of the parsed tree.
 */
package com.aldetec.toolkit.nested;

import junit.framework.Assert;
import junit.framework.TestCase;

public class NestedExpressionTest extends TestCase {
  public NestedExpressionTest(String name) {
    super(name);
  }

  NestedExpression t;

  public void testParseOkNok() throws Exception {

    String simple_one = "select * from boogers";
    t = new NestedExpression(simple_one);

    String complex_ok_0 = "{A{B}{C{D}{E}}{F}}";
    t = new NestedExpression(complex_ok_0);

    String complex_ok_1 = "{ select * from boogers }";
    String complex_ok_2 = " { select * from boogers }";
    String complex_ok_3 = "{ select * from boogers } ";
    t = new NestedExpression(complex_ok_1);
    t = new NestedExpression(complex_ok_2);
    t = new NestedExpression(complex_ok_3);

    // These do not start with '{', so the whole text is stored as the query and the braces in it
    // are never parsed.
    String simple_tricky_1 = "select '{' from boogers";
    String simple_tricky_2 = "select }";
    t = new NestedExpression(simple_tricky_1);
    t = new NestedExpression(simple_tricky_2);

    try {
      // Quotes give no protection: the quoted '{' opens a child that swallows the closing '}',
      // which leaves the root unterminated.
      String nesting_fail_1 = "{ select '{' from poop }";
      t = new NestedExpression(nesting_fail_1);
      Assert.fail();
    } catch (com.aldetec.toolkit.nested.ParseException e) {
      Assert.assertTrue(true);
    }

    try {
      // Every '{' is left open, so parsing runs out of input.
      String nesting_fail_2 = "{ A { B { C {";
      t = new NestedExpression(nesting_fail_2);
      Assert.fail();
    } catch (com.aldetec.toolkit.nested.ParseException e) {
      Assert.assertTrue(true);
    }

    try {
      // The root ends at the first '}', and the extra one counts as trailing text.
      String nesting_fail_3 = "{A}}";
      t = new NestedExpression(nesting_fail_3);
      Assert.fail();
    } catch (com.aldetec.toolkit.nested.ParseException e) {
      Assert.assertTrue(true);
    }

    try {
      // The root closes at the quoted '}', which leaves "' }" after it.
      String nesting_fail_4 = "{ select '}' }";
      t = new NestedExpression(nesting_fail_4);
      Assert.fail();
    } catch (com.aldetec.toolkit.nested.ParseException e) {
      Assert.assertTrue(true);
    }

    // In Java source \\\\ is two backslashes, so the parser sees an escaped backslash; the other
    // two strings escape a brace.
    String quoting_ok_1 = "{ '\\\\' }";
    String quoting_ok_2 = "{ '\\{' }";
    String quoting_ok_3 = "{ '\\}' }";
    t = new NestedExpression(quoting_ok_1);
    t = new NestedExpression(quoting_ok_2);
    t = new NestedExpression(quoting_ok_3);

  }

  public void testContents() throws Exception {
    // Escaped braces stay in the text, and whitespace after the last '}' is allowed; getQuery
    // trims the result.
    t = new NestedExpression("{ A \\{ B \\{ C }  ");
    Assert.assertTrue( t.getRoot().getQuery().equals("A { B { C") );
  }

  public void testStructure() throws Exception {
    t = new NestedExpression("A");
    Assert.assertTrue( t.getRoot().getQuery().equals("A") );

    t = new NestedExpression("{A}");
    Assert.assertTrue( t.getRoot().getQuery().equals("A") );
    t = new NestedExpression(" {A} ");
    Assert.assertTrue( t.getRoot().getQuery().equals("A") );

    t = new NestedExpression("{ A }");
    Assert.assertTrue( t.getRoot().getQuery().equals("A") );
    t = new NestedExpression(" { A } ");
    Assert.assertTrue( t.getRoot().getQuery().equals("A") );

    // The root's text is "A" plus the spaces around its child, which getQuery trims to A; each
    // node holds its one child at index 0.
    t = new NestedExpression("{ A { B { C } } }");
    Assert.assertTrue( t.getRoot().getQuery().equals("A") );

    NestedExpressionNode root = t.getRoot();  

    NestedExpressionNode n;

    n = (NestedExpressionNode)root.getSubqueries().get(0);
    Assert.assertTrue( n.getQuery().equals("B") );

    n = (NestedExpressionNode)n.getSubqueries().get(0);
    Assert.assertTrue( n.getQuery().equals("C") );

  }

}
