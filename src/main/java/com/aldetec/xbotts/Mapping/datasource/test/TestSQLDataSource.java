/*
 * JUnit smoke test for SQLDataSource1: it sets JDBC connection, query and statement properties,
 * marshals a stream holding a SQL string into a DOM document, prints it and unmarshalls it to a
 * buffer. Nothing is asserted, so it passes whenever no call throws.
 */
package com.aldetec.xbotts.Mapping.datasource.test;

import com.aldetec.xbotts.Mapping.datasource.SQLDataSource1;
import com.aldetec.xbotts.Utility.XMLTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.w3c.dom.Document;

public class TestSQLDataSource extends TestCase {

    String data = "SELECT * FROM films;";

    public TestSQLDataSource(String testName) {

        super(testName);
    }

    // test parse

    public void testNewParserConfig() throws Exception {

        HashMap props = new HashMap();

        SQLDataSource1 ds = new SQLDataSource1();

        props.put("DRIVER", "com.mysql.jdbc.Driver");
        props.put("URL", "jdbc:mysql://db.example/sampledb");
        props.put("USERNAME", "dbuser");
        props.put("PWORD", "PASSWORD");

        // QUERY, TABLE_NAME, STMT_TYPE and WHERE_CLAUSE describe the statements; the SQL text in
        // the input stream is a separate value from QUERY.
        props.put("QUERY", "SELECT * FROM Incrementer;");

        props.put("TABLE_NAME", "films");
        props.put("STMT_TYPE", "REPLACE");
        props.put("WHERE_CLAUSE", "WHERE did='1'");

        ds.setProperties(props);
        ByteArrayInputStream in = new ByteArrayInputStream(data.getBytes());
        Document doc = ds.marshall(in);
        XMLTools.serialize(System.out, doc);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The unmarshalled output is not inspected.
        ds.unmarshall(doc, out);
    }

    public static void main(String args[]) {
        TestRunner.run(TestSQLDataSource.class);
    }
}
