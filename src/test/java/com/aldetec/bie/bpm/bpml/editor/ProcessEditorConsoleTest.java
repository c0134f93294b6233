/*
 * Runs the process editor end to end over HTTP against a server that Launcher starts in this JVM.
 * A suite-level TestSetup builds one temporary home shared by every test, with the web app, users,
 * the installer's activity rows and a deploy list, picks a free port and starts the server once.
 * Tests act through Browser objects, one per user, which post forms with basic authentication and
 * keep their session cookie. bpml and id pull the package XML and element ids out of the returned
 * pages, so later commands can name activities that earlier ones created. Tests close the edit
 * sessions they open, so later tests can lock the same packages again.
 */
package com.aldetec.bie.bpm.bpml.editor;

import appserver.Launcher;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.commons.messaging.JMSManagementConfigFactory;
import com.aldetec.bie.installer.upgrades.ext6_0_0.ActivityMetaUpdate;
import com.aldetec.bie.persistent.SystemProfile;
import com.aldetec.bie.persistent.privileges.Role;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.bie.plugin.PluginManager;
import com.aldetec.toolkit.StreamTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * The process editor in the web console of the server started in-process by the app-server
 * stand-in, used over HTTP as a browser would, one test per task: edit a package, build, deploy and
 * route to it, the edit lock, validation, and the tree, list and runtime views. The home has the
 * installer's activity rows, the users admin and bob, and JonesPubPO deployed at start.
 */
public class ProcessEditorConsoleTest extends TestCase {

    /**
     * user:password pairs, Base64-encoded into each request's Authorization header.
     */
    static final String ADMIN = "admin:secret", BOB = "bob:bobpw1";
    /**
     * Appended to every form so both success and error land on the editor page, which carries the
     * package BPML in its pre block.
     */
    static final String FORWARDS = "&sys_successForward=/view/editor/bpm.bie&sys_errorForward=/view/editor/bpm.bie";
    static Launcher launcher;
    static int port;

    public static Test suite() {
        // Wrapping the suite makes this setUp and tearDown run once for the whole class, not once
        // per test.
        return new TestSetup(new TestSuite(ProcessEditorConsoleTest.class)) {
            protected void setUp() throws Exception {
                File home = TemporaryHome.create(true);
                File war = new File(home, "deploy/jboss/bie.sar/dashboard.war");
                war.mkdirs();
                // The web app's sources are copied into the home's deploy tree, where the server
                // loads the console.
                PluginManager.recursiveCopy(new File("src/main/webapp"), war, true, new ArrayList());
                SystemProfile.create("Production");
                // Only the admin is given a role; bob is created and activated with none.
                Role.create("Administrators").addUser(user("admin", "secret"));
                user("bob", "bobpw1");
                // Runs the installer's upgrade step that writes the activity metadata rows the
                // editor reads.
                new ActivityMetaUpdate().execute(new PrintWriter(new StringWriter()), new HashMap());
                Properties deploy = new Properties();
                // Lists the sample package with its location, so it is deployed when the server
                // starts.
                deploy.put("JonesPubPO", PackageUtility.getLocation("JonesPubPO"));
                OutputStream out = new FileOutputStream(PackageUtility.getPackageRoot() + "/deploy.properties");
                deploy.store(out, null);
                out.close();
                // Port 0 makes the OS pick a free port; the socket is closed so the server can
                // bind it.
                ServerSocket s = new ServerSocket(0);
                port = s.getLocalPort();
                s.close();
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

    public ProcessEditorConsoleTest(String name) {
        super(name);
    }

    static User user(String name, String password) throws Exception {
        User u = User.create(name, password);
        u.activate();
        u.commitObject();
        return u;
    }

    /** A browser of one user: it keeps its session cookie. */
    static class Browser {
        String credentials, cookie;

        Browser(String credentials) {
            this.credentials = credentials;
        }

        /** The text of the page a form POST gives; parameters are "name=value" pairs joined by '&'. */
        String post(String path, String form) throws Exception {
            // Every request goes to the loopback address on the port chosen in setUp.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
            c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes()));
            // Once a response has set a cookie, later posts reuse it and stay in the same HTTP
            // session, which is what holds an edit lock.
            if (cookie != null)
                c.setRequestProperty("Cookie", cookie);
            c.setDoOutput(true);
            StringBuffer body = new StringBuffer();
            // Each pair is split at its first '=' and only the value is URL-encoded. So
            // "sys_value=<Reply>x</Reply>" keeps its name and sends the angle brackets encoded; a
            // pair without '=' has eq = -1 and is encoded whole.
            String[] pairs = form.split("&");
            for (int i = 0; i < pairs.length; i++) {
                int eq = pairs[i].indexOf('=');
                body.append(i == 0 ? "" : "&").append(pairs[i].substring(0, eq + 1)).append(URLEncoder.encode(pairs[i].substring(eq + 1), "UTF-8"));
            }
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
            int code = c.getResponseCode();
            // Keeps only the name=value part before the first ';', e.g. "ID=abc; Path=/" gives
            // "ID=abc".
            String set = c.getHeaderField("Set-Cookie");
            if (set != null)
                cookie = set.substring(0, set.indexOf(';'));
            // A failing status has no input stream, so the error body is read instead and shown in
            // the assertion message.
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            String page = new String(StreamTools.convertInputStreamToByteArr(in, 4096), "UTF-8");
            // Any status other than 200 fails the test, with the page text as the message.
            assertEquals(page, 200, code);
            return page;
        }

        String command(String ns, String params) throws Exception {
            // The package namespace goes first and the forwards last, around the command's own
            // parameters.
            return post("/control/EditorCommandServlet", "sys_packageNS=" + ns + "&" + params + FORWARDS);
        }

        String packageOp(String ns, String op) throws Exception {
            return post("/control/PackageServlet", "sys_packageNS=" + ns + "&sys_operation=" + op + FORWARDS);
        }

        String session(String ns, String op) throws Exception {
            return post("/control/SessionServlet", "sys_packageNS=" + ns + "&sys_operation=" + op + FORWARDS);
        }
    }

    /** The package's BPML as the editor page shows it. */
    static String bpml(String page) {
        // DOTALL lets the match span the BPML's lines; the greedy group runs to the last closing
        // pre tag.
        Matcher m = Pattern.compile("<pre>(.*)</pre>", Pattern.DOTALL).matcher(page);
        assertTrue(page, m.find());
        // "&amp;" is undone last, so "&amp;lt;" becomes "&lt;" rather than "<": only one layer of
        // escaping is removed.
        return m.group(1).replaceAll("&quot;", "\"").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&");
    }

    /** The id of the first element of the given tag after the text after. */
    static String id(String bpml, String tag, String after) {
        // Matches the tag only if its attributes include an id; the search starts where after
        // first occurs. An empty after starts at 0, and text that is not found gives -1, which
        // makes find throw.
        Matcher m = Pattern.compile("<" + tag + "[^>]* id=\"(\\w+)\"").matcher(bpml);
        assertTrue(bpml, m.find(bpml.indexOf(after)));
        return m.group(1);
    }

    static void assertShows(String text, String page) {
        // Apostrophes come as "&#39;" in the pages, so they are turned back before matching quoted
        // names.
        assertTrue(page, page.replaceAll("&#39;", "'").indexOf(text) != -1);
    }

    static String route(String ns, int quantity) throws Exception {
        String message = "<PurchaseOrder><Customer>Jones</Customer><Quantity>" + quantity + "</Quantity></PurchaseOrder>";
        // Posts the order to the HTTP listener under the given route; the reply page ends with the
        // process's answer.
        return new Browser(ADMIN).post("/listener/HTTPPost", "routeID=" + ns + "&message=" + message);
    }

    /** Edits a new package Orders through the editor's forms, closes the session, and returns the final BPML. */
    static String editOrders(Browser admin) throws Exception {
        assertShows("'Orders' created in", admin.packageOp("Orders", "create"));
        // Opening the session returns the editor page, whose BPML supplies the process and event
        // action ids.
        String xml = bpml(admin.session("Orders", "open"));
        String process = id(xml, "process", ""), eventAction = id(xml, "action", "");
        // Each command returns the editor page, and the new element's id is read from its BPML.
        String sequence = id(bpml(admin.command("Orders", "sys_cmd=add&sys_activityType=sequence&sys_ownerId=" + eventAction)), "sequence", "");
        String sw = id(bpml(admin.command("Orders", "sys_cmd=insert&sys_activityType=switch&sys_insertIndex=0&sys_ownerId=" + sequence)), "switch", "");
        admin.command("Orders", "sys_cmd=addCase&sys_condition=quantity gt 100&sys_activityId=" + sw);
        // Cases are appended, so they stand "quantity gt 100" then "quantity gt 10", which the
        // form shows as sys_condition1.
        admin.command("Orders", "sys_cmd=addCase&sys_condition=quantity gt 10&sys_activityId=" + sw);
        assertShows("name=\"sys_condition1\" value=\"quantity gt 10\"", admin.post("/control/ActivityEditor", "sys_packageNS=Orders&sys_activityId=" + sw));
        // The update rewrites both conditions to "gt 1000" and "gt 100", and the result keeps two
        // case elements.
        xml = bpml(admin.command("Orders", "sys_cmd=updateActivity&sys_condition0=quantity gt 1000&sys_condition1=quantity gt 100&sys_activityId=" + sw));
        assertShows("<condition expression=\"quantity gt 1000\"/></case><case id=", xml);
        // Inserted at index 0, so this assign runs before the switch and reads the quantity from
        // the message.
        String read = id(bpml(admin.command("Orders", "sys_cmd=insert&sys_activityType=assign&sys_insertIndex=0&sys_ownerId=" + sequence)), "assign", "");
        assertShows("<h2>Edit Assign " + read, admin.post("/control/ActivityEditor", "sys_packageNS=Orders&sys_activityId=" + read));
        admin.command("Orders", "sys_cmd=updateActivity&sys_property=quantity&sys_source_property=InputMessage&sys_xpath=//Quantity/text()&sys_formatter=StandardRaw&sys_value=&sys_activityId=" + read);
        String[] replies = { "huge", "large", "standard" };
        // First case, the case after the first "</case>", then the default: the lists for "gt
        // 1000", "gt 100" and the rest.
        String[] lists = { id(xml, "case", ""), id(xml, "case", "</case>"), id(xml, "default", "") };
        for (int i = 0; i < 3; i++) {
            xml = bpml(admin.command("Orders", "sys_cmd=insert&sys_activityType=assign&sys_insertIndex=0&sys_ownerId=" + lists[i]));
            admin.command("Orders", "sys_cmd=updateActivity&sys_property=InputMessage&sys_formatter=StandardXML&sys_value=<Reply>" + replies[i]
                    + " order</Reply>&sys_activityId=" + id(xml, "assign", "id=\"" + lists[i]));
        }
        assertShows("<h2>Edit Event Action", admin.post("/control/ActivityEditor", "sys_packageNS=Orders&sys_activityId=" + eventAction));
        admin.command("Orders", "sys_cmd=updateActivity&sys_messageInputProperty=InputMessage&sys_messageInputFormatter=StandardXML&sys_messageOutputProperty=InputMessage&sys_activityId=" + eventAction);

        // cut and paste the reading assign into the first case and back
        admin.command("Orders", "sys_cmd=cut&sys_activityId=" + read);
        // The assign is moved into the first case and then back to index 0 of the sequence, ending
        // where it started.
        assertShows("<case id=\"" + lists[0] + "\"><assign name=\"assignActivity\" id=\"" + read,
                bpml(admin.command("Orders", "sys_cmd=paste&sys_insertIndex=0&sys_newOwnerId=" + lists[0])));
        admin.command("Orders", "sys_cmd=cut&sys_activityId=" + read);
        assertShows("<sequence name=\"sequenceActivity\" id=\"" + sequence + "\"><assign name=\"assignActivity\" id=\"" + read,
                bpml(admin.command("Orders", "sys_cmd=paste&sys_insertIndex=0&sys_newOwnerId=" + sequence)));

        // Changing the property to total and then undo, redo, undo leaves "quantity", the value
        // routing needs.
        assertShows("property=\"total\"", bpml(admin.command("Orders", "sys_cmd=updateActivity&sys_property=total&sys_source_property=InputMessage&sys_xpath=//Quantity/text()&sys_formatter=StandardRaw&sys_value=&sys_activityId=" + read)));
        assertShows("property=\"quantity\"", bpml(admin.command("Orders", "sys_cmd=undo")));
        assertShows("property=\"total\"", bpml(admin.command("Orders", "sys_cmd=redo")));
        assertShows("property=\"quantity\"", bpml(admin.command("Orders", "sys_cmd=undo")));

        // The process id serves as the list id; its atomic context gains an exception element, and
        // the delete leaves the context empty.
        assertShows("<context atomic=\"true\"><exception id=", bpml(admin.command("Orders", "sys_cmd=addException&sys_activityListId=" + process)));
        xml = bpml(admin.command("Orders", "sys_cmd=deleteException&sys_activityListId=" + process));
        assertShows("<context atomic=\"true\"/>", xml);
        // Closing ends the edit session and frees the lock for the later opens.
        assertShows("Update Successful", admin.session("Orders", "close"));
        return xml;
    }

    public void testEditBuildDeployRouteRedeployUndeployDelete() throws Exception {
        Browser admin = new Browser(ADMIN);
        String xml = editOrders(admin);
        // The reply sits in an attribute, so it is XML-escaped in the BPML as well as HTML-escaped
        // on the page; bpml() removed one layer.
        assertShows("value=\"&lt;Reply>large order&lt;/Reply>\"", xml);

        assertShows("Build Successful", admin.packageOp("Orders", "build"));
        assertShows("Deployment successful: Orders", admin.packageOp("Orders", "deploy"));
        assertTrue(route("Orders", 5000).endsWith("<Reply>huge order</Reply>"));
        assertTrue(route("Orders", 500).endsWith("<Reply>large order</Reply>"));
        assertTrue(route("Orders", 5).endsWith("<Reply>standard order</Reply>"));

        // Reopened after deployment; the assign after "<default" is the one that gives the
        // standard reply.
        xml = bpml(admin.session("Orders", "open"));
        String last = id(xml, "assign", "<default");
        admin.command("Orders", "sys_cmd=updateActivity&sys_property=InputMessage&sys_formatter=StandardXML&sys_value=<Reply>small order</Reply>&sys_activityId=" + last);
        // Redeploying with the session still open makes routing pick up the edit, checked with a
        // quantity of 5.
        assertShows("Deployment Successful", admin.packageOp("Orders", "redeploy"));
        assertTrue(route("Orders", 5).endsWith("<Reply>small order</Reply>"));
        admin.session("Orders", "close");

        assertShows("Undeployment successful: Orders", admin.packageOp("Orders", "undeploy"));
        assertFalse(PackageUtility.isDeployed("Orders"));
        assertShows("Deleted 'Orders'", admin.packageOp("Orders", "delete"));
        // Deleting removes the package's whole directory, not just its file.
        assertFalse(new File(PackageUtility.getLocation("Orders")).getParentFile().exists());
    }

    public void testLockedPackageAndRecoveredSession() throws Exception {
        Browser admin = new Browser(ADMIN);
        assertShows("<h3>Editing JonesPubPO</h3>", admin.session("JonesPubPO", "open"));
        // A second user only sees the lock message, with no recover form.
        String locked = new Browser(BOB).session("JonesPubPO", "open");
        assertShows("'JonesPubPO' is currently locked by 'admin'.", locked);
        assertEquals(-1, locked.indexOf("recover"));

        // the admin's HTTP session expired: a new one finds the lock and recovers the edit session
        Browser again = new Browser(ADMIN);
        Matcher old = Pattern.compile("name=\"sys_oldSessionId\" value=\"(\\w+)\"").matcher(again.session("JonesPubPO", "open"));
        assertTrue(old.find());
        assertShows("<h3>Editing JonesPubPO</h3>", again.post("/control/SessionServlet",
                "sys_packageNS=JonesPubPO&sys_operation=recover&sys_oldSessionId=" + old.group(1) + FORWARDS));
        // After recovery, the first browser's session no longer holds the lock.
        assertShows("is currently locked by 'admin'", admin.command("JonesPubPO", "sys_cmd=undo"));
        assertShows("Update Successful", again.session("JonesPubPO", "close"));
        // Closing from the recovered session removes the edit session altogether.
        assertFalse(EditSession.editSessionExists("JonesPubPO"));
    }

    public void testValidationRefusesInvalidActivities() throws Exception {
        Browser admin = new Browser(ADMIN);
        admin.packageOp("Check", "create");
        String eventAction = id(bpml(admin.session("Check", "open")), "action", "");
        String sequence = id(bpml(admin.command("Check", "sys_cmd=add&sys_activityType=sequence&sys_ownerId=" + eventAction)), "sequence", "");
        String assign = id(bpml(admin.command("Check", "sys_cmd=insert&sys_activityType=assign&sys_insertIndex=0&sys_ownerId=" + sequence)), "assign", "");
        String loop = id(bpml(admin.command("Check", "sys_cmd=insert&sys_activityType=while&sys_insertIndex=1&sys_ownerId=" + sequence)), "while", "");

        // The build reports each invalid activity by id: the assign without a property and the
        // while without a condition.
        String page = admin.packageOp("Check", "build");
        assertShows("Errors found in workflow", page);
        assertShows("<li>" + assign + ": New Property Name cannot be empty</li>", page);
        assertShows("<li>" + loop + ": For the expression ''", page);

        // the update form sent with the required property empty
        page = admin.command("Check", "sys_cmd=updateActivity&sys_property=&sys_value=x&sys_formatter=StandardRaw&sys_activityId=" + assign);
        assertShows("Invalid parameters", page);
        assertShows("<li>" + assign + ": New Property Name cannot be empty</li>", page);
        admin.session("Check", "close");
        admin.packageOp("Check", "delete");
    }

    public void testTreeListAndRuntimeViews() throws Exception {
        // Routing a message first leaves a process instance for the runtime view checked at the
        // end.
        assertTrue(route("JonesPubPO", 150).endsWith("<Reply>bulk order</Reply>"));
        Browser admin = new Browser(ADMIN);
        String page = admin.session("JonesPubPO", "open");
        // the tree goes on past the sequence's leading assigns to the lists after them
        assertShows("com.aldetec.bie.bpm.bpml.lang.activity.Switch id:091a2b3c", page);
        assertShows("List ID = d6e7f809", page);
        assertShows("<input type=\"hidden\" name=\"sys_activityId\" value=\"e7f8091a\">", page);
        assertShows("<td class='list'>Activities:</td>", page);
        page = admin.session("JonesPubPO", "close");
        // the running instance that waits for the next message
        for (int i = 0; i < 100 && page.indexOf("Process[") == -1; i++) {
            Thread.sleep(50);
            page = admin.post("/view/editor/runtime.bie", "sys_packageNS=JonesPubPO");
        }
        assertShows("Process[", page);
        assertShows("javascript: kill('", page);
    }
}
