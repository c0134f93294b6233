/*
 * Shared helpers for statements that turn DOM elements into SQL. addElementByTableName groups
 * field elements by target table into a map, and deleteRow and insertRow walk that map to build
 * and run one DELETE or INSERT per table on the given connection. Each field element gives its tag
 * name as the column and its trimmed text as the value. The quoteWrapped and escaped attributes
 * decide quoting and escaping. Subclasses supply execute and executeSQL, which return their
 * results as a Document.
 */
package com.aldetec.bie.commons.relationalxml;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.SQLTools;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.NodeIterator;

public abstract class XMLStatementBase implements XMLStatement {
  
  public abstract Document execute(Connection connection, Document doc) throws SQLException;

  public abstract Document executeSQL(Connection connection, String SQL) throws SQLException;
  
  /**
   * When the element has no tableName of its own, the root element's tableName is used instead.
   * Elements with the same table name, including an empty one, accumulate in one list in the order
   * they are added.
   */
  public void addElementByTableName(Map tableMap, Element element) {
    String tableName = element.getAttribute("tableName");
    if (tableName == null || tableName.equals("")) {
        tableName = element.getOwnerDocument().getDocumentElement().getAttribute("tableName");
    }
    if (tableMap.containsKey(tableName)) {
        List l = (List) tableMap.get(tableName);
        l.add(element);
    }
    else {
        List l = new ArrayList();
        l.add(element);
        tableMap.put(tableName, l);
    }
  }
  
  /**
   * Only elements with isPrimaryKey="true" form the WHERE clause, joined by AND; a table with no
   * such element runs no statement at all. For example, id=5 unquoted and code=A quoted give
   * DELETE FROM t WHERE id=5 AND code='A'.
   */
  protected void deleteRow(Connection con, Map tableMap) throws SQLException {
    Iterator iter = tableMap.entrySet().iterator();
    while( iter.hasNext() ) {
      Map.Entry next = (Map.Entry) iter.next();
      String tableName = (String) next.getKey();
      List elements = (List) next.getValue();
      Iterator elemIter = elements.iterator();
      StringBuffer deleteBuffer = new StringBuffer("DELETE FROM ").append(tableName).append(" WHERE ");
      List pkFields = new ArrayList();
      while (elemIter.hasNext()) {
        Element elem = (Element) elemIter.next();
        String isPrimaryKey = elem.getAttribute("isPrimaryKey");
        if( isPrimaryKey.equals("true") ) {
            pkFields.add(elem);
        }
      }
      if (pkFields.size() > 0) {
        Iterator pkIter = pkFields.iterator();
        while (pkIter.hasNext()) {
           Element elem = (Element) pkIter.next();
           String fieldName = elem.getTagName();
           // A missing escaped attribute reads as false, so the raw text is appended.
           boolean escaping = Boolean.valueOf(elem.getAttribute("escaped")).booleanValue();
           String value = getTextValue(elem);
           deleteBuffer.append(fieldName).append("=")
           .append( addQuotes(elem) ? "'" : "")
           .append( escaping ? SQLTools.escape(value) : value)
           .append( addQuotes(elem) ? "'" : "");
           if (pkIter.hasNext()) {
           deleteBuffer.append(" AND ");
           }
        }
        SM.debug(new StringBuffer().append("Executing DELETE: ").append(deleteBuffer.toString()).toString());
        Statement stmt = con.createStatement();
        try {
              stmt.execute(deleteBuffer.toString());
        } finally {
              stmt.close();
        }
      }
    }
  }

  /**
   * Quote placed around quoted values by insertRow.
   */
  String quoteChar = "'";
    
  /**
   * Issues one INSERT per table, with every kept element as a column. For table users with <id
   * quoteWrapped="false">5</id> and <name>Bob</name>, the result is INSERT INTO users (id,name)
   * VALUES (5,'Bob').
   */
  protected void insertRow(Connection con, Map tableMap) throws SQLException {
    Iterator iter = tableMap.entrySet().iterator();
    while( iter.hasNext() ) {
      Map.Entry next = (Map.Entry) iter.next();
      String tableName = (String) next.getKey();
      List elements = (List) next.getValue();
      StringBuffer insertBuffer = new StringBuffer("INSERT INTO ");
      insertBuffer.append(tableName).append(" (");
      StringBuffer valuesBuffer = new StringBuffer(" VALUES (");
      Iterator values = elements.iterator();
      boolean first = true;
      while (values.hasNext()) {
        Element valueElement = (Element) values.next();
        boolean escaping = Boolean.valueOf(valueElement.getAttribute("escaped")).booleanValue();
        String value = getTextValue(valueElement);
        // An unquoted empty value would leave nothing between commas, so that column is dropped
        // entirely; a quoted empty value still inserts ''.
        if (!addQuotes(valueElement) && value.equals("")) {
          continue;
        }
        // The first flag puts commas only between columns, even when skipped elements come before
        // the first kept one.
        if (!first) {
          insertBuffer.append(",");
          valuesBuffer.append(",");
        }
        first = false;
        insertBuffer.append(valueElement.getTagName());
        if (addQuotes(valueElement)) {
          valuesBuffer.append(quoteChar);
          valuesBuffer.append( escaping ? SQLTools.escape(value) : value );
          valuesBuffer.append(quoteChar);
        }
        else {
          valuesBuffer.append( escaping ? SQLTools.escape(value) : value );
        }
      }
      insertBuffer.append(")").append(valuesBuffer.append(")").toString());
      SM.debug(insertBuffer.toString());
      Statement stmt = con.createStatement();
      try {
        stmt.execute(insertBuffer.toString());
      } finally {
        stmt.close();
      }
    }
  }

  /**
   * Concatenates only the direct Text children, which include CDATA sections, and ignores nested
   * elements before trimming; an element with no text yields an empty string.
   */
  protected String getTextValue(Element node) {
    StringBuffer sb = new StringBuffer();
    if (node instanceof Text) {
      sb.append(node.getNodeValue());
    }
    else if (node instanceof Element) {
      Element elem = (Element) node;
      NodeList nl = elem.getChildNodes();
      for (int i = 0; i < nl.getLength(); i++) {
        Node n = nl.item(i);
        if (n instanceof Text)
          sb.append(n.getNodeValue());
      }
    }
    return sb.toString().trim();
  }

  /**
   * A missing or empty quoteWrapped attribute means quote; any value other than true, ignoring
   * case, means no quotes.
   */
  protected boolean addQuotes(Element elem){
    String addQuotes = elem.getAttribute("quoteWrapped");
    if( addQuotes == null || addQuotes.equals("") )
      addQuotes = "true";
    return Boolean.valueOf(addQuotes).booleanValue();
  }

  /**
   * The argument only locates the owning document, so every row under any ResultSet in that
   * document is returned, not just rows under this element.
   */
  protected NodeIterator getRows( Element element ) throws Exception {
    return XPathAPI.selectNodeIterator(element.getOwnerDocument(), "//ResultSet/row");
  }

  /**
   * Parser configuration failures are rethrown as SQLException with the original as cause, so
   * callers handle a single exception type.
   */
  protected Document getEmptyDocument() throws SQLException{
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }
    catch (Exception ex) {
      SQLException sqe = new SQLException(ex.getMessage());
      sqe.initCause(ex);
      throw sqe;
    }
  }

}
