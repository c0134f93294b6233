package com.aldetec.bie.dashboard;

import static com.aldetec.bie.dashboard.ResourcePagesTest.*;

import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPSearchRequest;
import com.novell.ldap.LDAPSearchResult;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * The JDBC and LDAP connection pages in a server of their own (as ResourcePagesTest starts it),
 * used over HTTP: one test per job, then a connection without a name.
 */
public class ConnectionPagesTest extends TestCase {

    public static Test suite() {
        return serverSuite(new TestSuite(ConnectionPagesTest.class));
    }

    public ConnectionPagesTest(String name) {
        super(name);
    }

    static final String JDBC = "paramPrefix=dbconf_&successForward=/view/jdbcManager.bie&errorForward=/view/jdbcManager.bie&dbconf_jdbc.driver="
            + "drv.TestDriver&dbconf_jdbc.url=jdbc:hsqldb:mem:orders&dbconf_user=sa&dbconf_password=&dbconf_minPoolSize=1&dbconf_maxPoolSize=5&dbconf_maxIdleTime=10";
    static final String LDAP = "&successForward=/view/activity/ldapConnectionManager.bie&errorForward=/view/activity/ldapConnectionManager.bie";

    /** A driver class the server's class path lacks, in a jar the server deploys once uploaded. */
    public void testJdbcDriverAndConnection() throws Exception {
        File build = new File(home, "build");
        build.mkdir();
        File source = new File(build, "TestDriver.java");
        Files.write(source.toPath(), "package drv; public class TestDriver extends org.hsqldb.jdbcDriver {}".getBytes());
        String hsqldb = new File(org.hsqldb.jdbcDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", hsqldb, "-d", build.getPath(), source.getPath()));
        String driver = jar(new String[] { "drv/TestDriver.class", new String(Files.readAllBytes(new File(build, "drv/TestDriver.class").toPath()), "ISO-8859-1") });
        assertShows("<td>TestDB</td><td>drv.TestDriver</td>", multipart("/control/RegisterDriver", new String[] { "driverName", "TestDB",
                "driverClass", "drv.TestDriver", "successForward", "/view/registerDriver.bie", "errorForward", "/view/registerDriver.bie",
                "file:C:\\drivers\\testdb.jar", driver }));
        assertTrue(new File(home, "deploy/jboss/testdb.jar").isFile());

        assertShows("<td>jdbc:hsqldb:mem:orders</td><td>drv.TestDriver</td>", post("/control/EditConnection", JDBC + "&connectionName=OrdersDB"));
        String ds = new String(Files.readAllBytes(new File(home, "deploy/jboss/OrdersDB-ds.xml").toPath()));
        assertTrue(ds, ds.indexOf("<connection-url>jdbc:hsqldb:mem:orders</connection-url>") != -1);
        assertShows("<td>orders</td>", post("/control/EditConnection", JDBC.replace("user=sa", "user=orders") + "&connectionName=OrdersDB"));
        String page = post("/control/DeleteConnection", "connectionName=OrdersDB&successForward=/view/jdbcManager.bie&errorForward=/view/jdbcManager.bie");
        assertShows("Deleted &#39;OrdersDB&#39;", page);
        assertEquals(-1, page.indexOf("jdbc:hsqldb:mem:orders"));
    }

    /** A connection made, edited, used to read an entry of the directory, and deleted. */
    public void testLdapConnection() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: uid=jdoe,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: jdoe", "cn: John Doe", "sn: Doe");
        directory.startListening();
        try {
            String form = "connectionName=Corp&ldapHostName=127.0.0.1&ldapLoginDN=cn%3DDirectory+Manager&ldapPassword=secret" + LDAP;
            assertShows("Updated LDAP Connection: &#39;Corp&#39;", post("/control/EditLDAPConnection", form + "&ldapPort=1"));
            assertShows("<td>127.0.0.1</td><td>" + directory.getListenPort() + "</td>",
                    post("/control/EditLDAPConnection", form + "&ldapPort=" + directory.getListenPort()));
            LDAPConnector connector = LDAPConnectionManager.getConnection("Corp");
            connector.connect();
            LDAPSearchResult jdoe = (LDAPSearchResult) connector.sendRequest(new LDAPSearchRequest("uid=jdoe,dc=example,dc=com",
                    LDAPConnection.SCOPE_BASE, "(objectClass=*)", null, 0, 0, 0, false, null), null, null).getResponse();
            assertEquals("John Doe", jdoe.getEntry().getAttribute("cn").getStringValue());
            connector.disconnect();
            String page = post("/control/DeleteLDAPConnection", "connectionName=Corp" + LDAP);
            assertShows("Deleted LDAP Connection: &#39;Corp&#39;", page);
            assertEquals(-1, page.indexOf("<td>127.0.0.1</td>"));
        } finally {
            directory.shutDown(true);
        }
    }

    /** A connection without a name is refused with a message, and nothing is stored. */
    public void testConnectionWithoutName() throws Exception {
        String page = post("/control/EditConnection", JDBC + "&connectionName=");
        assertShows("Error: Name must be alphanumeric without spaces.", page);
        assertEquals(-1, page.indexOf("Updated"));
        assertEquals(-1, page.indexOf("?connection=\""));
        assertShows("Error: You must specify the Connection Name for this connection.",
                post("/control/EditLDAPConnection", "connectionName=&ldapHostName=127.0.0.1" + LDAP));
    }
}
