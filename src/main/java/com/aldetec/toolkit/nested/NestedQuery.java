/*
 * Specializes the nested expression so that its nodes are NestedQueryNode instances that run SQL.
 * It also offers a command-line demo that runs a nested query against a database and prints the
 * resulting XML.
 */
package com.aldetec.toolkit.nested;

import com.aldetec.toolkit.interpolate.TokenizationException;
import com.aldetec.toolkit.interpolate.UndefinedVariableException;
import com.aldetec.toolkit.xmlsvelte.DOMBuilder;
import com.aldetec.toolkit.xmlsvelte.DOMDumper;
import com.aldetec.toolkit.xmlsvelte.Element;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class NestedQuery extends NestedExpression {
  public NestedQuery() {
    super();  
  }

  public NestedQuery(String source) throws ParseException {
    super(source);
  }

  /**
   * NestedExpression's constructor calls this to make the root as well, so every node of the tree,
   * root included, is a NestedQueryNode.
   */
  public NestedExpressionNode createNode() {
    return new NestedQueryNode();
  }

  /**
   * The cast holds because createNode built the root; results go under e, with one subQuery child
   * for each child query and parent row.
   */
  public void executeQuery(Connection conn, Element e) 
    throws SQLException, UndefinedVariableException, TokenizationException
  {
    ((NestedQueryNode) getRoot()).executeQuery(conn,e);
  }

  public static void main(String[] args) throws Exception {
    String massive_ugly_expression = 
        "{ select * from player \n"
        +"   { select * from player_items where playerid=$oid; \n"
        +"     { select * from item where oid=$itemid; }\n"
        +"     { select * from type where oid=$typeid; }\n"
        +"   }\n"
        +"   { select count(*) from player_items where playerid=$oid; }\n"
        +"}";

    NestedQuery nq = new NestedQuery(massive_ugly_expression);
    Element doc = new Element("nestedQuery");
        
    // Loads the JDBC driver by class name; args are the connection URL, user and password.
    Class.forName("com.mysql.jdbc.Driver");
    Connection conn = DriverManager.getConnection(args[0], args[1], args[2]);
        
    nq.executeQuery(conn, doc);
        
    System.out.println("Har har har:");
    DOMDumper.dump(DOMBuilder.buildDOMDocument(doc),System.out);

  }

}
