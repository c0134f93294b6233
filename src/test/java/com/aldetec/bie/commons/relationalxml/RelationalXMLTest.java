/*
 * Runs the XML statements against an HSQLDB table of two rows, which setUp creates and fills and
 * tearDown drops for each test. A single Select document is passed to Delete, Insert and Replace
 * in turn, and rows() turns the table into "id customer qty;" text for the comparisons.
 */
package com.aldetec.bie.commons.relationalxml;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import junit.framework.TestCase;

/**
 * The XML statements against HSQLDB: Select turns a table's rows into a ResultSet document; Delete
 * removes those rows by primary key, Insert puts them back, and Replace writes an edited row over
 * the stored one.
 */
public class RelationalXMLTest extends TestCase {

    private Connection con;

    protected void setUp() throws Exception {
        Class.forName("org.hsqldb.jdbcDriver");
        con = DriverManager.getConnection("jdbc:hsqldb:.", "sa", "");
        // tearDown must drop the table, or the next test's CREATE TABLE would fail.
        con.createStatement().execute("CREATE TABLE RXORDERS (ID INTEGER PRIMARY KEY, CUSTOMER VARCHAR, QTY INTEGER)");
        PreparedStatement ps = con.prepareStatement("INSERT INTO RXORDERS VALUES (?, ?, ?)");
        ps.setInt(1, 1);
        // The apostrophe makes CUSTOMER a value that must be quote-wrapped, so every statement has
        // to handle the quote.
        ps.setString(2, "O'Neil");
        ps.setInt(3, 5);
        ps.executeUpdate();
        ps.setInt(1, 2);
        ps.setString(2, "Smith");
        ps.setInt(3, 7);
        ps.executeUpdate();
        ps.close();
    }

    protected void tearDown() throws Exception {
        con.createStatement().execute("DROP TABLE RXORDERS");
        con.close();
    }

    public void testSelectDeleteInsertReplace() throws Exception {
        XMLStatementFactory factory = XMLStatementFactory.newInstance();
        Document doc = factory.createSelectStatement().executeSQL(con, "SELECT * FROM RXORDERS ORDER BY ID");
        Element root = doc.getDocumentElement();
        assertEquals("RXORDERS", root.getAttribute("tableName"));
        assertEquals(2, root.getElementsByTagName("row").getLength());
        Element id = (Element) root.getElementsByTagName("ID").item(0);
        Element customer = (Element) root.getElementsByTagName("CUSTOMER").item(0);
        assertEquals("true", id.getAttribute("isPrimaryKey"));
        assertEquals("false", id.getAttribute("quoteWrapped"));
        assertEquals("true", customer.getAttribute("quoteWrapped"));
        assertEquals("O'Neil", customer.getTextContent());

        // Deletes by primary key both rows in the document, so the table ends up empty.
        factory.createDeleteStatement().execute(con, doc);
        assertEquals("", rows());
        factory.createInsertStatement().execute(con, doc);
        assertEquals("1 O'Neil 5;2 Smith 7;", rows());

        // The first child of the first CUSTOMER element is its text node, so only row 1 changes
        // before Replace.
        customer.getFirstChild().setNodeValue("O'Brien");
        factory.createReplaceStatement().execute(con, doc);
        assertEquals("1 O'Brien 5;2 Smith 7;", rows());
    }

    public void testRowWithEmptyNumberIsInsertedBack() throws Exception {
        // QTY is left NULL, and rows() reads it back as 0.
        con.createStatement().execute("INSERT INTO RXORDERS (ID, CUSTOMER) VALUES (3, 'Lee')");
        XMLStatementFactory factory = XMLStatementFactory.newInstance();
        Document doc = factory.createSelectStatement().executeSQL(con, "SELECT * FROM RXORDERS WHERE ID = 3");
        factory.createDeleteStatement().execute(con, doc);
        assertEquals("1 O'Neil 5;2 Smith 7;", rows());
        factory.createInsertStatement().execute(con, doc);
        assertEquals("1 O'Neil 5;2 Smith 7;3 Lee 0;", rows());
    }

    private String rows() throws Exception {
        ResultSet rs = con.createStatement().executeQuery("SELECT * FROM RXORDERS ORDER BY ID");
        StringBuffer sb = new StringBuffer();
        while (rs.next()) {
            // getInt returns 0 for SQL NULL, so a missing QTY prints as 0.
            sb.append(rs.getInt(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getInt(3)).append(';');
        }
        rs.close();
        return sb.toString();
    }
}
