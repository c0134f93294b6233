/*
 * Starts the server once for the suite through the Launcher on a temporary home. The home holds
 * the dashboard web app, a production profile, an active admin, and an HTTP listener set to start
 * on boot on a free port. The tests run in suite() order. They check the startup log and listener
 * state, send requests through the HTTP listener that a thread serving the Echo queue answers, and
 * end with a shutdown through the client runtime. smLog collects the SM logger's output from
 * before start, so the startup message can still be checked.
 */
package com.aldetec.bie.server;

import appserver.Launcher;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.commons.messaging.ManagementFacadeFactory;
import com.aldetec.bie.commons.messaging.Message;
import com.aldetec.bie.commons.messaging.MessagingFacade;
import com.aldetec.bie.commons.messaging.MessagingFacadeFactory;
import com.aldetec.bie.listeners.HttpListener;
import com.aldetec.bie.listeners.ListenerRegistry;
import com.aldetec.bie.persistent.SystemProfile;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.bie.plugin.PluginManager;
import com.aldetec.toolkit.StreamTools;
import com.aldetec.xbotts.client.runtime.ClientRuntime;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import javax.management.ObjectName;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

/**
 * The server started in-process by the app-server stand-in on a fresh home: started state, a
 * request through an HTTP route and ServerRequest answered on the route's queue, shutdown.
 */
public class ServerTest extends TestCase {

    /**
     * Static because TestSetup runs once for all tests, which share the started server.
     */
    static Launcher launcher;
    static HttpListener http;
    static int port;
    static StringWriter smLog = new StringWriter();

    public ServerTest(String name) {
        super(name);
    }

    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new ServerTest("testStartLoadsProfileAndStartsListeners"));
        suite.addTest(new ServerTest("testRouteRequestIsAnsweredOnItsQueue"));
        suite.addTest(new ServerTest("testShutdownStopsTheServer"));
        return new TestSetup(suite) {
            protected void setUp() throws Exception {
                File home = TemporaryHome.create(true);
                File war = new File(home, "deploy/jboss/bie.sar/dashboard.war");
                war.mkdirs();
                // Copies the web app sources into the dashboard.war folder of the home.
                PluginManager.recursiveCopy(new File("src/main/webapp"), war, true, new ArrayList());
                SystemProfile.create("Production");
                User admin = User.create("admin", "secret");
                admin.activate();
                admin.commitObject();
                // This port is for the HTTP listener; the app server's own HTTP port is a second
                // free port set below.
                port = freePort();
                http = new HttpListener();
                http.setProperty("httpPort", String.valueOf(port));
                ListenerRegistry.getRegistry().register(http);
                // Enabled on boot and committed before start, so the server starts the listener
                // itself.
                ListenerRegistry.getRegistry().setEnableOnBoot(http, true);
                ListenerRegistry.getRegistry().commit(http);
                // conf/ of the home is on the server's class path
                Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { home.toURI().toURL() },
                        Thread.currentThread().getContextClassLoader()));
                // Added before launcher.start so the startup messages are captured.
                Logger.getLogger("com.aldetec.bie.commons.logging.SM").addAppender(new WriterAppender(new SimpleLayout(), smLog));
                System.setProperty("appserver.http.port", String.valueOf(freePort()));
                launcher = new Launcher(home.getPath());
                launcher.start();
            }

            protected void tearDown() {
                launcher.stop();
            }
        };
    }

    /**
     * Binding to port 0 gets a port from the system; closing the socket leaves it free for the
     * caller.
     */
    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    /**
     * Nothing is sent until a response is requested. The credentials take the form "user:password"
     * and go into a Basic Authorization header.
     */
    static HttpURLConnection get(String path, String credentials) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        if (credentials != null)
            c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes()));
        return c;
    }

    public void testStartLoadsProfileAndStartsListeners() throws Exception {
        assertTrue(smLog.toString(), smLog.toString().indexOf("BIE has started") >= 0);
        assertTrue(ListenerRegistry.getRegistry().isRunning(http));
        // the HTTP listener moved the web container to its port
        HttpURLConnection c = null;
        // Retries up to 50 times, 100 ms apart (about 5 s), while the connection is refused and
        // the listener is not yet on its port.
        for (int i = 0; i < 50 && c == null; i++) {
            try {
                c = get("/listener/HTTPGet", null);
                c.getResponseCode();
            } catch (java.net.ConnectException notYet) {
                c = null;
                Thread.sleep(100);
            }
        }
        // Without credentials the listener answers 401 with a Basic challenge for realm BIE.
        assertEquals(401, c.getResponseCode());
        assertEquals("Basic realm=\"BIE\"", c.getHeaderField("WWW-Authenticate"));
    }

    public void testRouteRequestIsAnsweredOnItsQueue() throws Exception {
        // The queue has to exist before the thread below listens on it.
        ManagementFacadeFactory.newInstance().newManagementFacade().createQueue("Echo");
        Thread route = new Thread() {
            public void run() {
                try {
                    MessagingFacade queue = MessagingFacadeFactory.newInstance().newMessagingFacade();
                    // Two rounds, one for each HTTP request below. Each reply wraps the message
                    // body with the request's username property.
                    for (int i = 0; i < 2; i++) {
                        Message request = queue.listen("Echo", true);
                        Message reply = new Message();
                        reply.setBytes(("<echo user=\"" + request.getProperties().get("username") + "\">"
                                + new String(request.getBytes()) + "</echo>").getBytes());
                        request.getResponder().sendResponse(reply);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        route.start();
        // The listener hands message to the Echo route and returns the route's reply as the body.
        HttpURLConnection c = get("/listener/HTTPGet?routeID=Echo&message=hello", "admin:secret");
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        StringBuffer body = new StringBuffer();
        // Reads byte by byte, casting each byte to a char, which fits the ASCII reply.
        for (int b = in.read(); b != -1; b = in.read())
            body.append((char) b);
        assertEquals("<echo user=\"admin\">hello</echo>", body.toString());
        // a form parameter whose name is no XML name, as "line[]", still reaches the route
        c = get("/listener/HTTPToXML?routeId=Echo&line%5B%5D=1", "admin:secret");
        assertEquals(200, c.getResponseCode());
        assertTrue(StreamTools.convertStreamToString(c.getInputStream()).indexOf("<line__>1</line__>") > 0);
        // Waits up to 5 s for the thread to finish its two rounds.
        route.join(5000);
    }

    public void testShutdownStopsTheServer() throws Exception {
        ClientRuntime.getRuntime().shutdown();
        ObjectName server = new ObjectName(Launcher.SERVER);
        // Shutdown does not wait for the server to stop, so this polls up to 100 × 100 ms for the
        // server MBean to be unregistered.
        for (int i = 0; i < 100 && launcher.getServer().isRegistered(server); i++)
            Thread.sleep(100);
        assertFalse(launcher.getServer().isRegistered(server));
        try {
            // A refused connection shows the listener's port is closed.
            new Socket("127.0.0.1", port).close();
            fail("the web container still listens");
        } catch (java.net.ConnectException expected) {
        }
    }
}
