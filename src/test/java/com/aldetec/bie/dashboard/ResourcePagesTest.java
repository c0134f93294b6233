/*
 * Starts the dashboard in-process on a fresh home, as DashboardTest does, but with its own setup:
 * a bie-internal user and its properties file, and a packages/deploy.properties that deploys the
 * JonesPubPO package; the web.xml is left as copied. Tests post forms (post) or multipart bodies
 * (multipart), both going through send, which always authenticates as the admin, follows redirects
 * and records the Content-Disposition header in the static disposition. jar builds JAR bytes held
 * in a String as ISO-8859-1, so they pass through multipart and compare with exported downloads
 * byte for byte. Each test uploads, lists, exports and deletes one kind of resource, reading files
 * in the home or the database to confirm what the servlets wrote.
 */
package com.aldetec.bie.dashboard;

import appserver.Launcher;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.commons.messaging.JMSManagementConfigFactory;
import com.aldetec.bie.persistent.SystemProfile;
import com.aldetec.bie.persistent.privileges.Role;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.bie.plugin.PluginManager;
import com.aldetec.toolkit.StreamTools;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPSearchRequest;
import com.novell.ldap.LDAPSearchResult;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.w3c.dom.Document;

/**
 * The dashboard's resource pages in the server started in-process on a fresh home, used over HTTP
 * as a browser would: one test per task (SBIE pages, test route, maps, schemas, JDBC drivers and
 * connections, LDAP connections), then the mistakes the servlets check for. The home deploys the sample package JonesPubPO.
 */
public class ResourcePagesTest extends TestCase {

    static final String ADMIN = "admin:secret";
    static Launcher launcher;
    static File home;
    static int port;
    /**
     * Overwritten by every send, so a test reads it right after the request whose download it
     * checks.
     */
    static String disposition;

    public static Test suite() {
        return new TestSetup(new TestSuite(ResourcePagesTest.class)) {
            protected void setUp() throws Exception {
                home = TemporaryHome.create(true);
                File war = new File(home, "deploy/jboss/bie.sar/dashboard.war");
                war.mkdirs();
                PluginManager.recursiveCopy(new File("src/main/webapp"), war, true, new ArrayList());
                SystemProfile.create("Production");
                // admin is created first and is the only member of Administrators; send always
                // uses its credentials.
                Role.create("Administrators").addUser(user("admin", "secret"));
                user("bie-internal", "internal1");
                Properties internal = new Properties();
                internal.put("username", "bie-internal");
                internal.put("password", "internal1");
                // The internal account's name and password, written to
                // conf/internal-user.properties in the home, whose root is on the server's class
                // path.
                store(internal, new File(home, "conf/internal-user.properties"));
                Properties deploy = new Properties();
                deploy.put("JonesPubPO", new File(home, "packages/JonesPubPO/JonesPubPO.bpml").getPath());
                // deploy.properties maps a package name to its .bpml file; testTestRoute uses
                // "JonesPubPO" as the route id.
                store(deploy, new File(home, "packages/deploy.properties"));
                ServerSocket s = new ServerSocket(0);
                port = s.getLocalPort();
                s.close();
                // A free port found as in DashboardTest.serverSetup and passed to the server
                // through appserver.http.port.
                System.setProperty("appserver.http.port", String.valueOf(port));
                // conf/ of the home is on the server's class path
                Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { home.toURI().toURL() },
                        Thread.currentThread().getContextClassLoader()));
                JMSManagementConfigFactory.newInstance();
                launcher = new Launcher(home.getPath());
                launcher.start();
            }

            protected void tearDown() {
                launcher.stop();
            }
        };
    }

    public ResourcePagesTest(String name) {
        super(name);
    }

    static User user(String name, String password) throws Exception {
        User u = User.create(name, password);
        u.activate();
        u.commitObject();
        return u;
    }

    static void store(Properties p, File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        p.store(out, null);
        out.close();
    }

    /** The status code, a space and the text of the response to a form POST, as the admin. */
    static String post(String path, String form) throws Exception {
        // Form fields are percent-encoded ASCII, so ISO-8859-1 only matters for bytes such as %E9
        // already encoded by the caller.
        return send(path, "application/x-www-form-urlencoded", form.getBytes("ISO-8859-1"));
    }

    /** A multipart POST of the fields (name, value pairs); a name "file:x" sends the value as the file x. */
    static String multipart(String path, String[] fields) throws Exception {
        // fields holds name, value pairs; e.g. {"file:po.xml", "<a/>"} writes a part named
        // "upload" with filename="po.xml" and body <a/>; the boundary XyZ must not occur in any
        // value.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            String name = fields[i], file = "";
            // "file:" with nothing after it sends filename="" and an empty body, which
            // testSbieUpdatePackage uses as "no file".
            if (name.startsWith("file:")) {
                file = "; filename=\"" + name.substring(5) + "\"";
                name = "upload";
            }
            body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + name + "\"" + file + "\r\n\r\n").getBytes("ISO-8859-1"));
            body.write(fields[i + 1].getBytes("ISO-8859-1"));
            body.write("\r\n".getBytes());
        }
        // The closing boundary has the trailing "--".
        body.write("--XyZ--\r\n".getBytes());
        return send(path, "multipart/form-data; boundary=XyZ", body.toByteArray());
    }

    static String send(String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(ADMIN.getBytes()));
        // A null body makes a GET without Content-Type; tests call send(path, null, null) to read
        // pages.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            c.getOutputStream().write(body);
        }
        // Unlike DashboardTest.http, redirects are followed here by default, so a redirect returns
        // the final page with its status.
        int code = c.getResponseCode();
        disposition = c.getHeaderField("Content-Disposition");
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        // The body is decoded as ISO-8859-1 so binary downloads keep one char per byte and can be
        // compared with jar's output.
        return code + " " + (in == null ? "" : new String(StreamTools.convertInputStreamToByteArr(in, 4096), "ISO-8859-1"));
    }

    static void assertShows(String text, String response) {
        assertTrue(response, response.startsWith("200 ") && response.indexOf(text) != -1);
    }

    /**
     * entries holds name, content pairs; each char of the content becomes one byte, so class files
     * read as ISO-8859-1 go in unchanged.
     */
    static String jar(String[] entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream out = new JarOutputStream(bytes);
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new JarEntry(entries[i]));
            out.write(entries[i + 1].getBytes("ISO-8859-1"));
        }
        out.close();
        return new String(bytes.toByteArray(), "ISO-8859-1");
    }

    /** An SBIE update package uploaded, listed with its entries and description, exported under its name, deleted. */
    public void testSbieUpdatePackage() throws Exception {
        String pkg = jar(new String[] { "META-INF/description.sbie", "description=Client 1.1", "lib/a.txt", "a" });
        // The filename carries a Windows path; the disposition checked below uses only
        // "client-1.1.jar", so the server keeps the last segment.
        String page = multipart("/control/SBIEUpdateManager", new String[] { "act", "upload", "file:C:\\up\\client-1.1.jar", pkg });
        assertShows("<p>Client 1.1</p>", page);
        assertShows("<li>lib/a.txt</li>", page);
        // Takes the package OID from the hidden field name="pkg"; if the pattern is absent,
        // replaceFirst returns the whole page and the later calls fail.
        String oid = page.replaceFirst("(?s).*name=\"pkg\" value=\"(\\d+)\".*", "$1");
        // The export must return the uploaded bytes exactly, as an attachment named after the
        // file.
        assertEquals("200 " + pkg, multipart("/control/SBIEUpdateManager", new String[] { "act", "exp", "pkg", oid }));
        assertEquals("attachment;filename=client-1.1.jar", disposition);
        assertShows("No file attached.", multipart("/control/SBIEUpdateManager", new String[] { "act", "upload", "file:", "" }));
        page = multipart("/control/SBIEUpdateManager", new String[] { "act", "del", "pkg", oid });
        // After deletion the package's file name is gone from the page.
        assertTrue(page, page.startsWith("200 ") && page.indexOf("client-1.1.jar") == -1);
    }

    /** A user's SBIE configuration: the default until saved, then the posted one, read back from the database. */
    public void testSbieUserConfiguration() throws Exception {
        String page = send("/control/SBIEUserManager2?uid=1", null, null);
        // Before any save the page shows the default configuration, with port 5804.
        assertShows("the default, not saved", page);
        assertShows("value=\"5804\"", page);
        // Prefixes for nested fields: c gives "&data.client.0.name=BIE", s gives
        // "&data.client.0.service.0.interval=60"; the num* fields give the counts of clients,
        // services and params.
        String c = "&data.client.0.", s = c + "service.0.";
        post("/control/SBIEUserManager2", "uid=1&act=save&data.numclients=1" + c + "name=BIE" + c + "numparams=1" + c + "param.0.name=port"
                + c + "param.0.value=5805" + c + "numservices=1" + s + "name=Poll" + s + "interval=60" + s + "numparams=1" + s + "param.0.name=dir"
                + s + "param.0.value=/in");
        // Read again after the save, the page shows the stored values and the service as escaped
        // XML.
        page = send("/control/SBIEUserManager2?uid=1", null, null);
        assertShows(": saved,", page);
        assertShows("value=\"5805\"", page);
        assertShows("value=\"60\"", page);
        assertShows("&lt;servicename&gt;Poll&lt;/servicename&gt;", page);
    }

    /** The old model's snippets: one added, a broken edit refused, enabled, exported, deleted. */
    public void testSbieUserSnippets() throws Exception {
        // The list page links each user as user=N">name<, and the admin's N is taken from it.
        String uid = send("/control/SBIEUserManager", null, null).replaceFirst("(?s).*user=(\\d+)\">admin<.*", "$1");
        // snippet_count tells the server how many existing snippet rows the form carries
        // (snip_oid_i, snip_i).
        String save = "act=save&user=" + uid + "&snippet_count=";
        // Adds a snippet named client with the content <client/>.
        String page = post("/control/SBIEUserManager", save + "0&snip_new_name=client&snip_new=%3Cclient%2F%3E");
        String oid = page.replaceFirst("(?s).*name=\"snip_oid_0\" value=\"(\\d+)\".*", "$1");
        // An unclosed <client> is refused as not well formed.
        assertShows("Snippet is not well formed", post("/control/SBIEUserManager", save + "1&snip_oid_0=" + oid + "&snip_0=%3Cclient%3E"));
        // snip_enabled_0=on turns the snippet on, as a checked box would.
        post("/control/SBIEUserManager", save + "1&snip_oid_0=" + oid + "&snip_enabled_0=on&snip_0=%3Cclient%2F%3E");
        assertShows("name=\"client\" enabled=\"true\">\n<client/>", send("/control/SBIEUserManager?act=export", null, null));
        // Deleting the only snippet leaves a form with snippet_count 0.
        assertShows("name=\"snippet_count\" value=\"0\"", post("/control/SBIEUserManager", "act=del&user=" + uid + "&snippet=" + oid));
    }

    /** A snippet with an accented letter is saved and exported as UTF-8. */
    public void testSbieUserSnippetAccentsExported() throws Exception {
        String uid = send("/control/SBIEUserManager", null, null).replaceFirst("(?s).*user=(\\d+)\">admin<.*", "$1");
        // %E9 is é as one ISO-8859-1 byte in the posted form.
        String page = post("/control/SBIEUserManager", "act=save&user=" + uid + "&snippet_count=0&snip_new_name=cafe&snip_new=%3Ccity%3ECaf%E9%3C%2Fcity%3E");
        String oid = page.replaceFirst("(?s).*name=\"snip_oid_0\" value=\"(\\d+)\".*", "$1");
        try {
            // The expected text is é's two UTF-8 bytes as send decodes them (ISO-8859-1), so a
            // match shows the export was written in UTF-8.
            assertShows(new String("<city>Caf\u00e9</city>".getBytes("UTF-8"), "ISO-8859-1"), send("/control/SBIEUserManager?act=export", null, null));
        } finally {
            post("/control/SBIEUserManager", "act=del&user=" + uid + "&snippet=" + oid);
        }
    }

    public void testTestRoute() throws Exception {
        String form = "sys_successForward";
        // A Quantity of 150 from the text area gets the reply "bulk order", shown escaped in the
        // page.
        assertShows("&lt;Reply&gt;bulk order&lt;/Reply&gt;", multipart("/control/TestRoute", new String[] { "routeId", "JonesPubPO",
                "textAreaMessage", "<PurchaseOrder><Customer>Jones</Customer><Quantity>150</Quantity></PurchaseOrder>", form, "/view/testRoute.bie" }));
        // With an empty text area the uploaded file is the message; a Quantity of 3 gets "standard
        // order".
        assertShows("&lt;Reply&gt;standard order&lt;/Reply&gt;", multipart("/control/TestRoute", new String[] { "routeId", "JonesPubPO",
                "textAreaMessage", "", "file:po.xml", "<PurchaseOrder><Customer>Smith</Customer><Quantity>3</Quantity></PurchaseOrder>", form, "/view/testRoute.bie" }));
        // An empty routeId is reported as a missing parameter value for 'route'.
        assertShows("Error: failed to get parameter value for &#39;route&#39;", multipart("/control/TestRoute", new String[] {
                "routeId", "", "textAreaMessage", "<a/>", form, "/view/testRoute.bie" }));
    }

    public void testMapUploadAndExport() throws Exception {
        String mapJar = jar(new String[] { "po.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>", "PoMap.xml", "<map/>" });
        // The uploaded jar's .xsd goes to translation/data/formats and its map XML to
        // translation/data/maps; the page names the map from the jar file name.
        assertShows("mapName=PoMap", multipart("/control/MapManager", new String[] { "file:C:\\maps\\PoMap.jar", mapJar }));
        assertTrue(new File(home, "translation/data/formats/po.xsd").isFile());
        assertTrue(new File(home, "translation/data/maps/PoMap.xml").isFile());
        // Exporting returns the uploaded jar byte for byte; an unknown name is reported as a
        // missing Nope.jar.
        assertEquals("200 " + mapJar, send("/control/ExportMap?mapName=PoMap", null, null));
        assertShows("Error: Can not find Nope.jar", send("/control/ExportMap?mapName=Nope", null, null));

        // UploadFile refuses a name not ending in a JAR name but accepts another map jar and
        // unpacks it.
        assertShows("Error: File notes.txt does not appear to be a JAR file", multipart("/control/UploadFile", new String[] { "file:notes.txt", "notes" }));
        assertShows("Upload a map jar", multipart("/control/UploadFile", new String[] { "file:Other.jar", jar(new String[] { "Other.xml", "<map/>" }) }));
        assertTrue(new File(home, "translation/data/maps/Other.xml").isFile());
    }

    public void testSchemaFromSampleAndSave() throws Exception {
        // Generates XML and a schema from a CSV sample uploaded as a file, with the JonesPO_CSV
        // data source.
        String page = multipart("/control/SchemaGenerator", new String[] { "dataSource", "JonesPO_CSV", "textAreaString", "",
                "file:po.csv", "Customer,Quantity\nJones,150\n" });
        assertShows("&lt;Customer&gt;Jones&lt;/Customer&gt;", page);
        // The sample text itself is shown unescaped inside the pre element.
        assertShows("<pre id=\"text\">Customer,Quantity\nJones,150\n</pre>", page);
        assertShows("&lt;xs:element name=&quot;Quantity&quot; type=&quot;xs:string&quot;/&gt;", page);
        assertShows("Error: No file was selected to upload and no text in the text area to test.",
                multipart("/control/SchemaGenerator", new String[] { "dataSource", "JonesPO_CSV", "textAreaString", "" }));

        String schema = "schemaContent=" + URLEncoder.encode("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>", "UTF-8");
        assertShows("Schema was saved successfully.", post("/control/SaveSchema", schema + "&fileName=PoGen"));
        // Saving to an existing name asks for confirmation instead of writing.
        assertShows("The file PoGen.xsd exists. Overwrite it?", post("/control/SaveSchema", "schemaContent=x&fileName=PoGen"));
        // oKToOverWright=yes overwrites; "PoGen.xsd" and "PoGen" name the same file, as the file
        // check shows.
        assertShows("Schema was saved successfully.", post("/control/SaveSchema", "schemaContent=x&fileName=PoGen.xsd&oKToOverWright=yes"));
        assertEquals("x", new String(Files.readAllBytes(new File(home, "translation/data/formats/PoGen.xsd").toPath())));
        // A name containing a path is refused.
        assertShows("Error: Invalid File Name. The file name can not have paths.", post("/control/SaveSchema", "schemaContent=x&fileName=../x.xsd"));
    }

    /**
     * Fields for EditConnection: paramPrefix names the prefix (dbconf_) of the fields that make up
     * the connection; the password is empty and the URL an in-memory HSQLDB database.
     */
    static final String JDBC = "paramPrefix=dbconf_&successForward=/view/jdbcManager.bie&errorForward=/view/jdbcManager.bie&dbconf_jdbc.driver="
            + "drv.TestDriver&dbconf_jdbc.url=jdbc:hsqldb:mem:orders&dbconf_user=sa&dbconf_password=&dbconf_minPoolSize=1&dbconf_maxPoolSize=5&dbconf_maxIdleTime=10";
    static final String LDAP = "&successForward=/view/activity/ldapConnectionManager.bie&errorForward=/view/activity/ldapConnectionManager.bie";

    /** A driver class the server's class path lacks, in a jar the server deploys once uploaded. */
    public void testJdbcDriverAndConnection() throws Exception {
        File build = new File(home, "build");
        build.mkdir();
        File source = new File(build, "TestDriver.java");
        // A driver class that exists only in the jar uploaded below, so the server can load it
        // only from there.
        Files.write(source.toPath(), "package drv; public class TestDriver extends org.hsqldb.jdbcDriver {}".getBytes());
        String hsqldb = new File(org.hsqldb.jdbcDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Compiles against the HSQLDB jar found from its class's code source;
        // getSystemJavaCompiler returns null without a JDK, and run returns 0 on success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", hsqldb, "-d", build.getPath(), source.getPath()));
        // The class file's bytes become the jar entry unchanged, via ISO-8859-1.
        String driver = jar(new String[] { "drv/TestDriver.class", new String(Files.readAllBytes(new File(build, "drv/TestDriver.class").toPath()), "ISO-8859-1") });
        assertShows("<td>TestDB</td><td>drv.TestDriver</td>", multipart("/control/RegisterDriver", new String[] { "driverName", "TestDB",
                "driverClass", "drv.TestDriver", "successForward", "/view/registerDriver.bie", "errorForward", "/view/registerDriver.bie",
                "file:C:\\drivers\\testdb.jar", driver }));
        // The uploaded jar is copied into deploy/jboss under its file name, without the Windows
        // path.
        assertTrue(new File(home, "deploy/jboss/testdb.jar").isFile());

        // Saving writes deploy/jboss/<name>-ds.xml with the URL as connection-url.
        assertShows("<td>jdbc:hsqldb:mem:orders</td><td>drv.TestDriver</td>", post("/control/EditConnection", JDBC + "&connectionName=OrdersDB"));
        String ds = new String(Files.readAllBytes(new File(home, "deploy/jboss/OrdersDB-ds.xml").toPath()));
        assertTrue(ds, ds.indexOf("<connection-url>jdbc:hsqldb:mem:orders</connection-url>") != -1);
        // Saving again with the same name replaces the user shown in the list.
        assertShows("<td>orders</td>", post("/control/EditConnection", JDBC.replace("user=sa", "user=orders") + "&connectionName=OrdersDB"));
        String page = post("/control/DeleteConnection", "connectionName=OrdersDB&successForward=/view/jdbcManager.bie&errorForward=/view/jdbcManager.bie");
        assertShows("Deleted &#39;OrdersDB&#39;", page);
        assertEquals(-1, page.indexOf("jdbc:hsqldb:mem:orders"));
    }

    /** A connection URL with parameters is written to a deployment file that parses back to the same URL. */
    public void testConnectionUrlWithParameters() throws Exception {
        String url = "jdbc:mysql://127.0.0.1:3306/orders?useUnicode=true&characterEncoding=UTF-8";
        // The URL's "?" and "&" are URL-encoded for the form; the ds file must parse as XML and
        // give back the exact URL, so "&" has to be escaped in it.
        post("/control/EditConnection", JDBC.replace("jdbc:hsqldb:mem:orders", URLEncoder.encode(url, "UTF-8")) + "&connectionName=ShopDB");
        Document ds = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(home, "deploy/jboss/ShopDB-ds.xml"));
        assertEquals(url, ds.getElementsByTagName("connection-url").item(0).getTextContent());
        post("/control/DeleteConnection", "connectionName=ShopDB&successForward=/view/jdbcManager.bie&errorForward=/view/jdbcManager.bie");
    }

    /** A connection made, edited, used to read an entry of the directory, and deleted. */
    public void testLdapConnection() throws Exception {
        // An in-memory LDAP directory with base dc=example,dc=com, a bind DN with its password and
        // the entry uid=jdoe; it listens on a free port.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: uid=jdoe,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: jdoe", "cn: John Doe", "sn: Doe");
        directory.startListening();
        try {
            String form = "connectionName=Corp&ldapHostName=127.0.0.1&ldapLoginDN=cn%3DDirectory+Manager&ldapPassword=secret" + LDAP;
            // A connection is stored even with port 1, so saving does not require the server to be
            // reachable.
            assertShows("Updated LDAP Connection: &#39;Corp&#39;", post("/control/EditLDAPConnection", form + "&ldapPort=1"));
            assertShows("<td>127.0.0.1</td><td>" + directory.getListenPort() + "</td>",
                    post("/control/EditLDAPConnection", form + "&ldapPort=" + directory.getListenPort()));
            LDAPConnector connector = LDAPConnectionManager.getConnection("Corp");
            connector.connect();
            // A base-scope search for jdoe's entry through the stored connection must return its
            // cn, John Doe.
            LDAPSearchResult jdoe = (LDAPSearchResult) connector.sendRequest(new LDAPSearchRequest("uid=jdoe,dc=example,dc=com",
                    LDAPConnection.SCOPE_BASE, "(objectClass=*)", null, 0, 0, 0, false, null), null, null).getResponse();
            assertEquals("John Doe", jdoe.getEntry().getAttribute("cn").getStringValue());
            connector.disconnect();
            String page = post("/control/DeleteLDAPConnection", "connectionName=Corp" + LDAP);
            // After deletion the list no longer shows the host.
            assertShows("Deleted LDAP Connection: &#39;Corp&#39;", page);
            assertEquals(-1, page.indexOf("<td>127.0.0.1</td>"));
        } finally {
            // Stops the directory even when a check fails.
            directory.shutDown(true);
        }
    }

    /** A connection stored without a port is listed with the LDAP port. */
    public void testLdapConnectionWithoutPort() throws Exception {
        // Stored directly through LDAPConnectionManager with no port argument; the list page shows
        // 389.
        LDAPConnectionManager.addConnector("NoPort", "127.0.0.1", "cn=Directory Manager", "secret");
        try {
            assertShows("<td>127.0.0.1</td><td>389</td>", post("/view/activity/ldapConnectionManager.bie", ""));
        } finally {
            post("/control/DeleteLDAPConnection", "connectionName=NoPort" + LDAP);
        }
    }

    /** A connection without a name is refused with a message, and nothing is stored. */
    public void testConnectionWithoutName() throws Exception {
        String page = post("/control/EditConnection", JDBC + "&connectionName=");
        // An empty JDBC connection name is refused with a message; no "Updated" text and no link
        // with an empty connection= appear.
        assertShows("Error: Name must be alphanumeric without spaces.", page);
        assertEquals(-1, page.indexOf("Updated"));
        assertEquals(-1, page.indexOf("?connection=\""));
        // EditLDAPConnection refuses an empty connection name with its own message.
        assertShows("Error: You must specify the Connection Name for this connection.",
                post("/control/EditLDAPConnection", "connectionName=&ldapHostName=127.0.0.1" + LDAP));
    }
}
