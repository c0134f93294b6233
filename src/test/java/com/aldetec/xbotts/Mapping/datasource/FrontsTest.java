/*
 * Runs MessageFormatterFront and SchemaGeneratorFront through their main methods, and
 * DataSourceManager directly, against a home directory copied from src/main/home into a temporary
 * folder. setUp makes the copy and sets xbotts.home only on the first test, through the static
 * home field, so configurations stored by one test stay visible to later tests in the same JVM.
 * run captures what main prints by swapping System.out, and roundTrip feeds the '+' output of a
 * named configuration back into its '-' form. file writes each input into the home directory.
 */
package com.aldetec.xbotts.Mapping.datasource;

import com.aldetec.bie.util.MessageFormatterFront;
import com.aldetec.bie.util.SchemaGeneratorFront;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The command-line fronts and the data source manager on a home made from src/main/home:
 * configurations are found by name under xbotts.home/datasources.
 */
public class FrontsTest extends TestCase {

    /**
     * Shared across tests and set once by setUp; it is null until the first test runs.
     */
    static File home;

    /**
     * Copies a directory tree recursively; each file goes through a 4096-byte buffer until read
     * returns -1.
     */
    static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] names = from.list();
            for (int i = 0; i < names.length; i++) copy(new File(from, names[i]), new File(to, names[i]));
        } else {
            FileInputStream in = new FileInputStream(from);
            FileOutputStream out = new FileOutputStream(to);
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
            in.close();
            out.close();
        }
    }

    /**
     * Writes the text as UTF-8 to a file directly under home, replacing any earlier file of that
     * name, and returns it so its path can be passed as an argument.
     */
    static File file(String name, String text) throws Exception {
        File f = new File(home, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /** Runs a front's main and returns what it printed. */
    static String run(boolean schema, String name, File input) throws Exception {
        // Keeps the real System.out so the finally block can restore it even when main throws;
        // otherwise later tests would print into this buffer.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // The fronts take the configuration name, prefixed with '+' or '-' for the message
            // formatter, and then the input file path.
            String[] args = {name, input.getPath()};
            if (schema) SchemaGeneratorFront.main(args);
            else MessageFormatterFront.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }

    static String roundTrip(String name, String external) throws Exception {
        // '+name' turns the external text into XML, which is saved as name.xml and given to
        // '-name' to get the external text back.
        String xml = run(false, "+" + name, file(name + ".in", external));
        return run(false, "-" + name, file(name + ".xml", xml));
    }

    protected void setUp() throws Exception {
        if (home == null) {
            // createTempFile reserves a unique name; deleting the file frees that name so copy can
            // create a directory there.
            home = File.createTempFile("home", "");
            home.delete();
            copy(new File("src/main/home"), home);
            // Set only after the copy, so the fronts and the manager read configurations from the
            // datasources folder of the temporary home.
            System.setProperty("xbotts.home", home.getPath());
        }
    }

    public void testMessageFormatterFront() throws Exception {
        String csv = "id,item\n1,\"Bolt, M6\"\n2,Nut\n";
        // JonesPO_CSV comes from the copied home; its output must keep the quoted comma inside one
        // item element.
        String xml = run(false, "+JonesPO_CSV", file("po.csv", csv));
        assertTrue(xml, xml.indexOf("<item>Bolt, M6</item>") != -1);
        assertEquals(csv, run(false, "-JonesPO_CSV", file("po.xml", xml)));
    }

    public void testUnknownFormatter() throws Exception {
        try {
            run(false, "+nosuch", file("any.txt", "x"));
            fail();
        } catch (Exception e) {
            // The front throws rather than printing an error, and run passes the exception on
            // after restoring System.out.
            assertEquals("DataSource configuration 'nosuch' does not exist.", e.getMessage());
        }
    }

    public void testSchemaGeneratorFront() throws Exception {
        String xsd = run(true, "JonesPO_CSV", file("po.csv", "id,item\n1,Bolt\n2,Nut\n"));
        // The generated schema must declare the row element as repeatable, from zero occurrences
        // up.
        assertTrue(xsd, xsd.indexOf("<xs:element maxOccurs=\"unbounded\" minOccurs=\"0\" name=\"row\" type=\"rowType\"/>") != -1);
    }

    /** List, load and save, as the dashboard and the engine's DataSourceFacade call them. */
    public void testManagerListLoadSave() throws Exception {
        DataSourceManager dsm = DataSourceManager.newInstance();
        // The list must include at least the two configurations in the copied home; other tests
        // may have stored more.
        assertTrue(Arrays.asList(dsm.getDataSourceNames()).containsAll(Arrays.asList(new String[] {"JonesPO_CSV", "StandardXML"})));
        assertEquals("XML", dsm.getTypeName(dsm.loadDataSource("StandardXML")));
        Map props = new HashMap();
        // The tab is given as backslash-t, as typed in a configuration; the round trip below shows
        // it is read as a real tab.
        props.put("SEPARATOR", "\\t");
        props.put("HEADERTAGS", Arrays.asList(new String[] {"sku", "qty"}));
        // Stored by class name, then loaded back as a CSV data source whose HEADERTAGS list equals
        // the one stored.
        dsm.storeDataSource("tabbed", CSVDataSource.class.getName(), props);
        DataSource ds = dsm.loadDataSource("tabbed");
        assertEquals("CSV", dsm.getTypeName(ds));
        assertEquals(Arrays.asList(new String[] {"sku", "qty"}), ds.getProperties().get("HEADERTAGS"));
        assertEquals("A1\t2\n", roundTrip("tabbed", "A1\t2\n"));
        try {
            // A name that climbs out of the datasources folder with .. is refused with this
            // message.
            dsm.loadDataSource("../conf/datasources");
            fail();
        } catch (Exception e) {
            assertEquals("Invalid data source name '../conf/datasources'", e.getMessage());
        }
    }

    public void testLdif() throws Exception {
        Map props = new HashMap();
        // The flags are given as Strings. The round trip below must return the add record, the
        // modify record with its closing '-' line and the delete record unchanged, blank lines
        // included.
        props.put("Request", "true");
        props.put("skip", "true");
        props.put("quote", "true");
        DataSourceManager.newInstance().storeDataSource("ldif", LDIFDataSource.class.getName(), props);
        String ldif = "dn: cn=Jane Doe,dc=example,dc=com\nchangetype: add\ncn: Jane Doe\nmail: jane@example.com\n\n"
            + "dn: cn=John Roe,dc=example,dc=com\nchangetype: modify\nreplace: mail\nmail: john@example.com\n-\n\n"
            + "dn: cn=Old,dc=example,dc=com\nchangetype: delete\n\n";
        assertEquals(ldif, roundTrip("ldif", ldif));
    }

    /** The query data source: the input is the query, the output INSERT statements. */
    public void testSqlQuery() throws Exception {
        File db = new File(home, "services/hypersonic");
        db.mkdirs();
        // Creates the BIE database in the home's services/hypersonic folder before the table is
        // added to it.
        com.aldetec.bie.installer.db.CreateDB.main(new String[] {db.getPath()});
        String url = "jdbc:hsqldb:" + db.getPath() + "/BIE";
        Class.forName("org.hsqldb.jdbcDriver");
        java.sql.Connection con = java.sql.DriverManager.getConnection(url, "sa", "BIE");
        SQLDataSourceTest.execute(con, "CREATE TABLE films (code INTEGER, title VARCHAR(40))", false);
        // The doubled quote stores It's On; the INSERT written back doubles it again.
        SQLDataSourceTest.execute(con, "INSERT INTO films VALUES (7, 'It''s On')", false);
        con.close();
        Map props = new HashMap();
        props.put("DRIVER", "org.hsqldb.jdbcDriver");
        props.put("URL", url);
        props.put("USERNAME", "sa");
        props.put("PWORD", "BIE");
        // With only connection properties stored, the '-' side writes INSERT statements. The XML
        // holds each column as an upper-case element with a schemaType attribute, which is 12, the
        // java.sql.Types code for VARCHAR, on the title.
        DataSourceManager.newInstance().storeDataSource("films", SQLDataSource1.class.getName(), props);
        // For '+', the input file holds the query itself.
        String xml = run(false, "+films", file("films.sql", "SELECT code, title FROM films"));
        assertTrue(xml, xml.indexOf("<TITLE schemaType=\"12\">It's On</TITLE>") != -1);
        assertEquals("INSERT INTO FILMS( CODE, TITLE ) VALUES ( 7, 'It''s On' )\n", run(false, "-films", file("films.xml", xml)));

        // an UPDATE takes the data source's WHERE clause
        props.put("STMT_TYPE", "UPDATE");
        props.put("WHERE_CLAUSE", "WHERE code=7");
        // Storing under the same name replaces the earlier configuration, so the same XML now
        // comes back as an UPDATE ending with the given WHERE clause.
        DataSourceManager.newInstance().storeDataSource("films", SQLDataSource1.class.getName(), props);
        assertEquals("UPDATE FILMS SET CODE=7, TITLE='It''s On' WHERE code=7\n", run(false, "-films", file("films.xml", xml)));
    }
}
