/*
 * Runs one round trip through the schema-driven SQL data source against a fresh database. Two rows
 * are created, read into XML through the schema's load query, and written back through the store
 * query into a second table, and then the copy is compared row by row. roundTrip does all the
 * work, and the two tests differ only in how they obtain a database and in the driver, URL and
 * credentials they pass. The schema is written to a temporary file because the data source is
 * configured with nothing but its path, so the connection details live inside the schema itself.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import junit.framework.TestCase;

/**
 * The schema-driven SQL data source: "+" reads a table's rows into XML by the schema's
 * loadQuery, "-" writes XML rows into another table by its storeQuery. Against an HSQLDB file
 * database, and against MariaDB when .ci/run has started it (database bietest, user bie).
 */
public class SQLDataSourceTest extends TestCase {

    /**
     * Builds the XSD text whose annotations drive the data source. The root holds the JDBC
     * settings and the load query, and the repeating part element holds a store query whose ${n}
     * placeholders line up with each field's index attribute (id 1, name 2, qty 3). For example, a
     * part with id 1, name Bolt M6 and qty 100 is expected to become INSERT INTO parts_copy VALUES
     * (1, 'Bolt M6', 100).
     */
    static String schema(String driver, String url, String user, String password) {
        return "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:bie='urn:bie:sql'>"
            + "<xs:element name='parts'><xs:annotation><xs:appinfo><bie:nodeInfo>"
            + "<bie:jdbcUrl>" + url + "</bie:jdbcUrl><bie:jdbcDriver>" + driver + "</bie:jdbcDriver>"
            + "<bie:username>" + user + "</bie:username><bie:password>" + password + "</bie:password>"
            + "<bie:loadQuery>SELECT id, name, qty FROM parts ORDER BY id</bie:loadQuery>"
            + "</bie:nodeInfo></xs:appinfo></xs:annotation><xs:complexType><xs:sequence>"
            + "<xs:element name='part' maxOccurs='unbounded'><xs:annotation><xs:appinfo><bie:nodeInfo>"
            + "<bie:storeQuery>INSERT INTO parts_copy VALUES (${1}, '${2}', ${3})</bie:storeQuery>"
            + "</bie:nodeInfo></xs:appinfo></xs:annotation><xs:complexType><xs:sequence>"
            + "<xs:element name='name' type='xs:string'><xs:annotation><xs:appinfo><bie:nodeInfo index='2'/></xs:appinfo></xs:annotation></xs:element>"
            + "<xs:element name='qty' type='xs:int'><xs:annotation><xs:appinfo><bie:nodeInfo index='3'/></xs:appinfo></xs:annotation></xs:element>"
            + "</xs:sequence><xs:attribute name='id' type='xs:int'><xs:annotation><xs:appinfo>"
            + "<bie:nodeInfo index='1' isPrimaryKey='true'/></xs:appinfo></xs:annotation></xs:attribute>"
            + "</xs:complexType></xs:element></xs:sequence></xs:complexType></xs:element></xs:schema>";
    }

    /**
     * Always closes the statement. With mayFail set, any exception from execute is swallowed,
     * which lets setup drop tables that may not exist and keeps the closing SHUTDOWN from
     * replacing an exception already on its way out.
     */
    static void execute(Connection con, String sql, boolean mayFail) throws Exception {
        Statement s = con.createStatement();
        try {
            s.execute(sql);
        } catch (Exception e) {
            if (!mayFail) throw e;
        } finally {
            s.close();
        }
    }

    void roundTrip(String driver, String url, String user, String password) throws Exception {
        // Loading the class registers the driver with DriverManager before the connection is asked
        // for.
        Class.forName(driver);
        Connection con = DriverManager.getConnection(url, user, password);
        try {
            // Dropping first lets a rerun against a database left from an earlier run start empty;
            // on a fresh database both drops fail and are ignored.
            execute(con, "DROP TABLE parts", true);
            execute(con, "DROP TABLE parts_copy", true);
            execute(con, "CREATE TABLE parts (id INTEGER, name VARCHAR(40), qty INTEGER)", false);
            execute(con, "CREATE TABLE parts_copy (id INTEGER, name VARCHAR(40), qty INTEGER)", false);
            execute(con, "INSERT INTO parts VALUES (1, 'Bolt M6', 100)", false);
            // The doubled quote is SQL escaping, so the stored name holds one apostrophe, which
            // must then survive the store query's quoted ${2}.
            execute(con, "INSERT INTO parts VALUES (2, 'O''Ring', 250)", false);

            File xsd = File.createTempFile("parts", ".xsd");
            // The schema file is removed when the JVM exits, since only its path is needed while
            // the test runs.
            xsd.deleteOnExit();
            FileWriter w = new FileWriter(xsd);
            w.write(schema(driver, url, user, password));
            w.close();
            // Only schemaLocation is set, so every connection detail the data source uses comes
            // from the schema file.
            DataSource ds = DataSourceRoundTripTest.source(new SQLDataSource(), new Object[] {"schemaLocation", xsd.getPath()});

            // An empty input is passed because the rows come from the load query, not from the
            // bytes.
            String xml = DataSourceRoundTripTest.toXml(ds, new byte[0]);
            // The second part is the one checked because its name holds the apostrophe; id is
            // expected as an attribute and name as a child element, as the schema declares them.
            assertTrue(xml, xml.indexOf("<part id=\"2\">") != -1 && xml.indexOf("<name>O'Ring</name>") != -1);
            // Writing the same XML back is expected to insert one parts_copy row per part element.
            DataSourceRoundTripTest.fromXml(ds, xml);

            Statement s = con.createStatement();
            ResultSet rs = s.executeQuery("SELECT id, name, qty FROM parts_copy ORDER BY id");
            String rows = "";
            while (rs.next()) {
                // Each row is flattened to id|name|qty; followed by a semicolon, so the two rows
                // in id order give exactly the expected string.
                rows += rs.getInt(1) + "|" + rs.getString(2) + "|" + rs.getInt(3) + ";";
            }
            s.close();
            assertEquals("1|Bolt M6|100;2|O'Ring|250;", rows);
        } finally {
            // An HSQLDB file database is shut down so its files are written out and released; for
            // other databases closing the connection is enough.
            if (url.startsWith("jdbc:hsqldb:")) execute(con, "SHUTDOWN", true);
            con.close();
        }
    }

    /** A database made as the installer makes the home's (user sa, password BIE). */
    public void testHsqldb() throws Exception {
        // createTempFile reserves a unique name, and deleting the file and making a directory
        // there gives an empty folder for the installer to fill.
        File dir = File.createTempFile("hypersonic", "");
        dir.delete();
        dir.mkdirs();
        // The installer's entry point creates the database files in the folder it is given.
        com.aldetec.bie.installer.db.CreateDB.main(new String[] {dir.getPath()});
        roundTrip("org.hsqldb.jdbcDriver", "jdbc:hsqldb:" + dir.getPath() + "/BIE", "sa", "BIE");
    }

    /** Skipped where nothing listens on 3306, except under CI, where .ci/run starts MariaDB. */
    public void testMariaDB() throws Exception {
        try {
            // Opening and closing a socket only probes whether a server is listening; the
            // connection itself is never used.
            new Socket("127.0.0.1", 3306).close();
        } catch (Exception e) {
            // Under CI a missing server rethrows the connection error and fails the test;
            // elsewhere the test prints a note and returns, which counts as a pass.
            if ("true".equals(System.getenv("CI"))) throw e;
            System.out.println("MariaDB not running on 127.0.0.1:3306: testMariaDB skipped");
            return;
        }
        // MariaDB is reached through the MySQL JDBC driver class and the jdbc:mysql URL scheme.
        roundTrip("com.mysql.jdbc.Driver", "jdbc:mysql://127.0.0.1:3306/bietest", "bie", "bie");
    }
}
