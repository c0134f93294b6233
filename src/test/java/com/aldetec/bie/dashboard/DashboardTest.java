/*
 * Runs the dashboard web app in a server started in-process by Launcher on a temporary home and
 * drives it over HTTP with Basic authentication, as a browser would. suite hands the tests to
 * serverSetup, whose TestSetup prepares the home, the users and a free port once before all tests
 * and stops the server after them. Each test calls http, which returns the status code plus either
 * the Location header or the body, then checks the text with assertShows or reads User, Role and
 * SystemProfile objects directly to confirm what the server stored. The static launcher, home and
 * port are shared by every test, and ListenerAdminTest uses them too, so data one test leaves
 * behind is visible to the others.
 */
package com.aldetec.bie.dashboard;

import appserver.Launcher;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.commons.messaging.JMSManagementConfigFactory;
import com.aldetec.bie.persistent.SystemProfile;
import com.aldetec.bie.persistent.privileges.Resource;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;
import com.aldetec.bie.persistent.privileges.Role;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.bie.plugin.PluginManager;
import com.aldetec.toolkit.StreamTools;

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
import java.util.Enumeration;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The dashboard in the server started in-process by the app-server stand-in on a fresh home, used
 * over HTTP as a browser would: one test per task (sign-in, users, groups, commands, system
 * settings, files, valves), then the Access rules the pages rest on. The home has the admin (user
 * 1, in group 1 Administrators) and alice (user 2, in no group).
 */
public class DashboardTest extends TestCase {

    /**
     * Credentials as "user:password"; http base64-encodes them into the Authorization header, so
     * they must match the accounts created in setUp.
     */
    static final String ADMIN = "admin:secret", ALICE = "alice:alice1";
    /**
     * Set once by the suite's setUp and read by every test, including ListenerAdminTest through
     * serverSetup and http.
     */
    static Launcher launcher;
    static File home;
    static int port;

    public static Test suite() {
        return serverSetup(new TestSuite(DashboardTest.class));
    }

    /** The tests run against the in-process server on a fresh home. */
    static Test serverSetup(Test tests) {
        // TestSetup runs setUp once before the whole suite and tearDown once after it, so all
        // tests share one server and one home.
        return new TestSetup(tests) {
            protected void setUp() throws Exception {
                home = TemporaryHome.create(true);
                File war = new File(home, "deploy/jboss/bie.sar/dashboard.war");
                war.mkdirs();
                // Copies the web app sources into the home's dashboard.war folder, so the pages
                // served are the ones in src/main/webapp.
                PluginManager.recursiveCopy(new File("src/main/webapp"), war, true, new ArrayList());
                // FileServlet's root "logs" is relative to the server's folder, its home
                File webXml = new File(war, "WEB-INF/web.xml");
                String text = new String(Files.readAllBytes(webXml.toPath()), "UTF-8");
                // Only the exact text "<param-value>logs<" is replaced, which makes the root
                // absolute (home/logs); testFiles writes home/logs/hello.txt and expects it at
                // /files/hello.txt.
                Files.write(webXml.toPath(), text.replace("<param-value>logs<", "<param-value>" + home + "/logs<").getBytes("UTF-8"));
                // testSystemSettings reads this profile back by the name "Production".
                SystemProfile.create("Production");
                // admin is created before alice; the tests rely on them being user 1 and user 2
                // (id=1, id=2, uid=2, user=2).
                User admin = user("admin", "secret");
                Role.create("Administrators").addUser(admin);
                user("alice", "alice1");
                // Port 0 makes the OS pick a free port; the socket is closed so the server can
                // bind that number, which it receives through appserver.http.port.
                ServerSocket s = new ServerSocket(0);
                port = s.getLocalPort();
                s.close();
                System.setProperty("appserver.http.port", String.valueOf(port));
                // conf/ of the home is on the server's class path
                Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { home.toURI().toURL() },
                        Thread.currentThread().getContextClassLoader()));
                // read here, where conf/ is on the class path, and kept (cache="true") for the request threads
                JMSManagementConfigFactory.newInstance();
                launcher = new Launcher(home.getPath());
                launcher.start();
            }

            protected void tearDown() {
                // Stops the server; the temporary home is not removed here.
                launcher.stop();
            }
        };
    }

    public DashboardTest(String name) {
        super(name);
    }

    /**
     * Accounts are activated before they are committed; testAccessOwnerPages shows that an
     * inactive account with valid credentials is redirected to /index.jsp.
     */
    static User user(String name, String password) throws Exception {
        User u = User.create(name, password);
        u.activate();
        u.commitObject();
        return u;
    }

    /** The response to a GET (form null) or a form POST: its status code, a space and its text. */
    static String http(String path, String credentials, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // Redirects are not followed, so a 302 comes back with its Location, which tests compare
        // in full.
        c.setInstanceFollowRedirects(false);
        if (credentials != null)
            c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes()));
        if (form != null) {
            // Setting doOutput makes the request a POST; HttpURLConnection then sends Content-Type
            // application/x-www-form-urlencoded by default, so form must already be URL-encoded.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("ISO-8859-1"));
        }
        // getResponseCode sends the request; for codes of 400 and up getInputStream would throw,
        // so the error stream is read instead, and it may be null.
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        String location = c.getHeaderField("Location");
        return code + " " + (location != null ? location : in == null ? "" : new String(StreamTools.convertInputStreamToByteArr(in, 4096), "ISO-8859-1"));
    }

    static void assertShows(String text, String response) {
        // The whole response is the failure message, so a failed check shows the page the server
        // sent.
        assertTrue(response, response.startsWith("200 ") && response.indexOf(text) != -1);
    }

    public void testSignIn() throws Exception {
        // No credentials, a wrong password and an unknown user must each get 401.
        assertTrue(http("/view/activity/chains.bie", null, null).startsWith("401 "));
        assertTrue(http("/view/activity/chains.bie", "admin:wrong", null).startsWith("401 "));
        assertTrue(http("/view/activity/chains.bie", "nobody:secret", null).startsWith("401 "));
        String page = http("/view/activity/chains.bie", ADMIN, null);
        assertShows("BIE Dashboard", page);
        assertShows("<h2>Routes</h2>", page);
        assertShows("SBIE: off", page);
        assertShows("Access denied", http("/view/users.bie", ALICE, null));
        assertShows("Access denied", http("/view/activity/ldapConnectionManager.bie", ALICE, null));
        // alice (id 2) may open her own account page but not the admin's (id 1).
        assertShows("Account alice", http("/view/editUser.bie?id=2", ALICE, null));
        assertShows("Access denied", http("/view/editUser.bie?id=1", ALICE, null));
    }

    public void testUsers() throws Exception {
        String add = "action=add&username=bob&email=bob@mail.example&description=Bob&status=ACTIVE&password=bobpw1";
        // A password2 that differs from password is refused.
        assertShows("The passwords do not match", http("/control/UserUpdate", ADMIN, add + "&password2=bobpw2"));
        assertShows("Update Successful", http("/control/UserUpdate", ADMIN, add + "&password2=bobpw1"));
        // A user added with status ACTIVE can sign in at once.
        assertShows("<h2>Routes</h2>", http("/view/activity/chains.bie", "bob:bobpw1", null));

        String id = "id=" + User.findByName("bob").getOID();
        // sys_successForward chooses the page shown after a successful update, here bob's own
        // account page.
        String update = "action=upd&" + id + "&email=bob2@mail.example&description=Bob&sys_successForward=/view/editUser.bie?" + id;
        String keep = "&password=ldmepgimnrk&password2=ldmepgimnrk";
        // bob may update his own account; the admin then makes it inactive.
        assertShows("Update Successful", http("/control/UserUpdate", "bob:bobpw1", update + keep + "&status=ACTIVE"));
        assertShows("Update Successful", http("/control/UserUpdate", ADMIN, update + keep + "&status=INACTIVE"));
        User bob = User.findByName("bob");
        assertEquals("bob2@mail.example", bob.getEmailAddress());
        assertFalse(bob.isActive());
        // Both updates sent the same value in password and password2, yet the original passphrase
        // still checks.
        assertTrue(bob.checkPassphrase("bobpw1"));
        // A five-letter password is refused; the minimum is six.
        assertShows("Password must be at least 6 characters long", http("/control/UserUpdate", ADMIN, update + "&password=bob&password2=bob"));

        assertShows("<h2>Users</h2>", http("/control/UserUpdate", ADMIN, "action=del&" + id));
        // Once deleted, bob's credentials are rejected with 401.
        assertTrue(http("/view/activity/chains.bie", "bob:bobpw1", null).startsWith("401 "));
    }

    public void testGroups() throws Exception {
        User carol = user("carol", "carol1");
        String keep = "&description=Anyone";
        assertShows("Operators", http("/control/GroupUpdate", ADMIN, "action=add&name=Operators&description=Run"));
        // The group just added is taken to be the last entry of Role.findAll().
        Role operators = (Role) Role.findAll().get(Role.findAll().size() - 1);
        String id = "&id=" + operators.getOID();
        assertShows("Run routes", http("/control/GroupUpdate", ADMIN, "action=upd" + id + "&description=Run+routes&sys_successForward=/view/groups.bie"));
        assertEquals("Run routes", Role.findByOID(operators.getOID()).getDescription());

        assertShows("Access denied", http("/view/users.bie", "carol:carol1", null));
        // Group 1 is Administrators; includeList adds carol to it and the next excludeList removes
        // her; these posts also set its description to "Anyone".
        http("/control/GroupUpdate", ADMIN, "action=updGroups&id=1" + keep + "&includeList=" + carol.getOID());
        // The users page opens only while carol is in Administrators.
        assertShows("<h2>Users</h2>", http("/view/users.bie", "carol:carol1", null));
        http("/control/GroupUpdate", ADMIN, "action=updGroups&id=1" + keep + "&excludeList=" + carol.getOID());
        assertShows("Access denied", http("/view/users.bie", "carol:carol1", null));

        Resource command = ResourceFactory.createResource("listFiles", ResourceDescriptor.SUDO);
        // updResource with includeList grants the command to the group and excludeList takes it
        // away.
        http("/control/GroupUpdate", ADMIN, "action=updResource" + id + keep + "&includeList=" + command.getOID());
        assertTrue(operators.isResourceIncluded(command.getOID()));
        http("/control/GroupUpdate", ADMIN, "action=updResource" + id + keep + "&excludeList=" + command.getOID());
        assertFalse(operators.isResourceIncluded(command.getOID()));

        http("/control/GroupUpdate", ADMIN, "action=del" + id);
        // After the delete only Administrators is left.
        assertEquals(1, Role.findAll().size());
    }

    /** Changing a group's users without a description field keeps its description. */
    public void testGroupUsersKeepDescription() throws Exception {
        http("/control/GroupUpdate", ADMIN, "action=add&name=Checkers&description=Check");
        Role checkers = (Role) Role.findAll().get(Role.findAll().size() - 1);
        try {
            // An empty includeList and no description field.
            http("/control/GroupUpdate", ADMIN, "action=updGroups&id=" + checkers.getOID() + "&includeList=");
            assertEquals("Check", Role.findByOID(checkers.getOID()).getDescription());
        } finally {
            http("/control/GroupUpdate", ADMIN, "action=del&id=" + checkers.getOID());
        }
    }

    public void testCommands() throws Exception {
        // The regex has "^" and a space, so it is URL-encoded for the form.
        String regex = URLEncoder.encode("^ls .*", "ISO-8859-1");
        assertShows("Update Successful", http("/control/CommandUpdate", ADMIN,
                "action=addResource&resourceName=cleanUp&resourceDescription=Clean&includeList=" + regex));
        // Each pattern of a command is stored as a property of the SUDO resource.
        Resource command = ResourceFactory.findByName("cleanUp", ResourceDescriptor.SUDO);
        assertTrue(command.hasProperty("^ls .*"));

        // In one update excludeList removes "^ls .*" and includeList adds "^rm .*", so afterwards
        // "^rm .*" is the only property key.
        assertShows("Update Successful", http("/control/CommandUpdate", ADMIN, "action=updateResource&id=" + command.getOID()
                + "&resourceName=cleanUp&resourceDescription=Clean+up&excludeList=" + regex + "&includeList=" + URLEncoder.encode("^rm .*", "ISO-8859-1")));
        command = ResourceFactory.findByOID(command.getOID());
        assertEquals("Clean up", command.getDescription());
        assertEquals("[^rm .*]", command.getPropertiesList().keySet().toString());

        String list = http("/control/CommandUpdate", ADMIN, "action=removeResource&id=" + command.getOID());
        assertShows("<h2>Commands</h2>", list);
        assertEquals(-1, list.indexOf("cleanUp"));
    }

    public void testSystemSettings() throws Exception {
        String forwards = "&successForward=/view/system.bie&errorForward=/view/system.bie";
        // A non-numeric maxMessageSize is refused with a message.
        assertShows("Maximum message size must be a positive numeric value",
                http("/control/SystemPoster", ADMIN, "logLevel=DEBUG&maxMessageSize=lots&enableSBIE=true" + forwards));
        assertShows("SBIE: on", http("/control/SystemPoster", ADMIN, "logLevel=DEBUG&maxMessageSize=2048&enableSBIE=true" + forwards));
        SystemProfile sp = SystemProfile.findByName("Production");
        assertEquals(2048, sp.getMaxMessageSize());
        assertEquals(Boolean.TRUE, sp.getShowSBIE());
        AppenderSkeleton details = null;
        // Looks through the appenders of the "com.aldetec" logger for the one named BIE_DETAILS;
        // posting logLevel=DEBUG must set its threshold to DEBUG.
        for (Enumeration e = Logger.getLogger("com.aldetec").getAllAppenders(); e.hasMoreElements();) {
            Appender a = (Appender) e.nextElement();
            if (a.getName().equals("BIE_DETAILS"))
                details = (AppenderSkeleton) a;
        }
        assertEquals(Level.DEBUG, details.getThreshold());

        // A notification of the system profile for user 2 (alice).
        String notice = "type=system&ownerOID=" + sp.getOID() + "&user=2";
        // An empty OID creates a notification, and the server answers with a redirect back to the
        // system page.
        assertEquals("302 http://127.0.0.1:" + port + "/view/system.bie",
                http("/control/NotificationPoster", ADMIN, notice + "&OID=&mailOnError=true"));
        int oid = sp.getNotifications()[0].getOID();
        // Posting with an existing OID replaces its flags: mailOnError is absent from this form,
        // so it ends up false.
        http("/control/NotificationPoster", ADMIN, notice + "&OID=" + oid + "&mailOnCriticalError=true");
        assertTrue(sp.getNotifications()[0].getMailOnCriticalError());
        assertFalse(sp.getNotifications()[0].getMailOnError());
        // A notification OID posted to SystemPoster removes that notification from the profile.
        http("/control/SystemPoster", ADMIN, "logLevel=INFO&maxMessageSize=2048&notification=" + oid + forwards);
        assertEquals(0, sp.getNotifications().length);

        // alice flushes her own inbox (uid=2).
        assertShows("Update Successful", http("/control/InboxUpdate", ALICE, "action=flush&uid=2&id=2"));
    }

    public void testFiles() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(home, "logs/hello.txt"));
        out.write("hello".getBytes());
        out.close();
        // A link inside logs/ whose target, conf/BIE_DB.properties, lies outside the served
        // folder.
        Files.createSymbolicLink(new File(home, "logs/outside.txt").toPath(), new File(home, "conf/BIE_DB.properties").toPath());
        // The served body is exactly the file's content.
        assertEquals("200 hello", http("/files/hello.txt", ALICE, null));
        // Following the link out of the root gives 404.
        assertTrue(http("/files/outside.txt", ALICE, null).startsWith("404 "));
    }

    public void testValves() throws Exception {
        // JSPs are not served directly, even to the admin; pages are reached through their .bie
        // paths.
        assertTrue(http("/view/users.jsp", ADMIN, null).startsWith("403 "));
        // /files/ needs valid credentials: none or a wrong password gets 401.
        assertTrue(http("/files/hello.txt", null, null).startsWith("401 "));
        assertTrue(http("/files/hello.txt", "alice:wrong", null).startsWith("401 "));
        // The start page opens without credentials.
        assertShows("Open the dashboard", http("/index.jsp", null, null));
    }

    /** Access: owner pages (inbox, account) are the owner's or an admin's; an inactive user is sent to /index.jsp. */
    public void testAccessOwnerPages() throws Exception {
        assertShows("Inbox of user 2", http("/view/inbox.bie?id=2", ADMIN, null));
        assertShows("Access denied", http("/view/inbox.bie?id=1", ALICE, null));
        // without an id, an owner page is an admin's
        assertShows("Access denied", http("/view/inbox.bie", ALICE, null));
        User dave = user("dave", "dave12");
        dave.deactivate();
        dave.commitObject();
        // Valid credentials of an inactive user get a 302 to /index.jsp instead of the page.
        assertEquals("302 http://127.0.0.1:" + port + "/index.jsp", http("/view/activity/chains.bie", "dave:dave12", null));
    }
}
