/*
 * Drives the BPML engine through a server started in-process over a temporary home. The suite's
 * TestSetup builds the home with its schema, an activated admin user, the Slow package file and a
 * deploy.properties listing only the sample package. It then picks a free HTTP port and starts the
 * Launcher once for all four tests; tearDown stops it. Because the tests share that server, their
 * order matters: the state test reads states left by the first test's messages, and the last test
 * undeploys the sample package.
 */
package com.aldetec.bie.bpm.bpml.editor;

import appserver.Launcher;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.bpm.engine.runtime.ActivityInstanceMeta;
import com.aldetec.bie.bpm.engine.runtime.ActivityInstanceMetaDAO;
import com.aldetec.bie.bpm.engine.runtime.EngineRuntime;
import com.aldetec.bie.bpm.engine.runtime.State;
import com.aldetec.bie.persistent.SystemProfile;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.xbotts.client.api.server.ServerRequest;
import com.aldetec.xbotts.client.api.server.TransferException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * The BPML engine in the server started in-process by the app-server stand-in: the sample package
 * deployed at start answers routed messages, a running process is killed, activity states are
 * stored and read back, a package is undeployed and deployed again.
 */
public class DeployedPackageTest extends TestCase {

    /**
     * The package's single process reads the Wait text into 'wait' and delays by that duration
     * before the empty 'after' activity. The delay keeps the process active long enough for
     * testKillARunningProcess to find and kill it.
     */
    static final String SLOW = "<package targetNamespace=\"Slow\"><process id=\"s1\" name=\"Slow\"><context>"
        + "<property name=\"In\" formatter=\"StandardXML\"/><property name=\"wait\" formatter=\"StandardRaw\"/></context>"
        + "<event activity=\"Slow\"/><action id=\"s2\" name=\"Slow\"><input property=\"In\" formatter=\"StandardXML\"/>"
        + "<output><source property=\"In\"/></output><sequence id=\"s3\" name=\"slowly\">"
        + "<assign id=\"s4\" name=\"readWait\" property=\"wait\" formatter=\"StandardRaw\" xpath=\"/Wait/text()\"><source property=\"In\"/></assign>"
        + "<delay id=\"s5\" name=\"pause\" instant=\"\" duration=\"wait\"/><empty id=\"s6\" name=\"after\"/></sequence></action></process></package>";

    static Launcher launcher;

    public DeployedPackageTest(String name) {
        super(name);
    }

    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new DeployedPackageTest("testSampleDeployedAtStartAnswersRoutedMessages"));
        suite.addTest(new DeployedPackageTest("testActivityStatesAreStoredAndReadBack"));
        suite.addTest(new DeployedPackageTest("testKillARunningProcess"));
        suite.addTest(new DeployedPackageTest("testUndeployAndRedeploy"));
        return new TestSetup(suite) {
            protected void setUp() throws Exception {
                TemporaryHome.create(true);
                SystemProfile.create("Production");
                User admin = User.create("admin", "secret");
                admin.activate();
                admin.commitObject();
                // The Slow package is only written to disk here and is deployed later by
                // testKillARunningProcess. The sample package, listed in deploy.properties, is
                // deployed when the server starts.
                write(new File(PackageUtility.getLocation("Slow")), SLOW);
                Properties deploy = new Properties();
                deploy.put("JonesPubPO", PackageUtility.getLocation("JonesPubPO"));
                OutputStream out = new FileOutputStream(PackageUtility.getPackageRoot() + "/deploy.properties");
                deploy.store(out, null);
                out.close();
                // Binding port 0 lets the system choose a free port; the socket is closed before
                // the server starts so that the server can bind the same port.
                ServerSocket s = new ServerSocket(0);
                System.setProperty("appserver.http.port", String.valueOf(s.getLocalPort()));
                s.close();
                // conf/ of the home is on the server's class path
                File home = new File(System.getProperty("xbotts.home"));
                // The previous context loader stays the parent, so every class it could find
                // remains reachable alongside the home folder.
                Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { home.toURI().toURL() },
                        Thread.currentThread().getContextClassLoader()));
                launcher = new Launcher(home.getPath());
                launcher.start();
            }

            protected void tearDown() {
                launcher.stop();
            }
        };
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Sends as the admin user made in setUp and decodes the reply as UTF-8; if the transfer fails,
     * the exception is thrown from here, which testUndeployAndRedeploy relies on.
     */
    static String send(String route, String message) throws Exception {
        ServerRequest request = new ServerRequest(message, route);
        request.setUsername("admin");
        request.setPassword("secret");
        return new String(request.send().getMessage(), "UTF-8");
    }

    /** The states of the named activity in the process that ran it, once they are stored. */
    static List storedStates(String packageNS, String activityName) throws Exception {
        // Polls up to 100 times at 50 ms intervals, about five seconds, before failing; each value
        // of getMeta is a List of ActivityInstanceMeta.
        for (int i = 0; i < 100; i++) {
            Iterator processes = ActivityInstanceMetaDAO.newInstance().getMeta(packageNS).values().iterator();
            while (processes.hasNext()) {
                Iterator metas = ((List) processes.next()).iterator();
                while (metas.hasNext()) {
                    ActivityInstanceMeta meta = (ActivityInstanceMeta) metas.next();
                    // the states are stored one by one after the meta row: wait for the last one
                    if (meta.getActivityName().equals(activityName) && names(meta.getStates()).matches(".*(completed|aborted)"))
                        return meta.getStates();
                }
            }
            Thread.sleep(50);
        }
        fail("no stored states of " + activityName);
        // fail throws, so this return is never reached; the method still has to end in a return or
        // a throw.
        return null;
    }

    /**
     * Joins the state names with single spaces, so ready, active and completed give "ready active
     * completed", the form that storedStates matches its final-state pattern against.
     */
    static String names(List states) {
        StringBuffer names = new StringBuffer();
        for (Iterator i = states.iterator(); i.hasNext();)
            names.append(names.length() == 0 ? "" : " ").append(((State) i.next()).getState());
        return names.toString();
    }

    public void testSampleDeployedAtStartAnswersRoutedMessages() throws Exception {
        assertTrue(PackageUtility.isDeployed("JonesPubPO"));
        // A quantity of 150 is above the bulk case's limit of 100 and 3 is not, so the two
        // messages take both branches of the orderSize switch.
        assertTrue(send("JonesPubPO", "<PurchaseOrder><Customer>Jones</Customer><Quantity>150</Quantity><Item>Atlas</Item></PurchaseOrder>")
            .endsWith("<Reply>bulk order</Reply>"));
        assertTrue(send("JonesPubPO", "<PurchaseOrder><Customer>Smith</Customer><Quantity>3</Quantity></PurchaseOrder>")
            .endsWith("<Reply>standard order</Reply>"));
    }

    public void testActivityStatesAreStoredAndReadBack() throws Exception {
        List states = storedStates("JonesPubPO", "bulkReply");
        assertEquals("ready active completed", names(states));
        State active = (State) states.get(1);
        // Each state starts when the one before it ends, and the stored duration equals end minus
        // start; for example, active from 100 to 130 must store 30.
        assertEquals(((State) states.get(0)).getEndTime(), active.getStartTime());
        assertEquals(active.getEndTime() - active.getStartTime(), active.getDuration());
        assertEquals("ready active completed", names(storedStates("JonesPubPO", "standardReply")));
    }

    public void testKillARunningProcess() throws Exception {
        PackageUtility.deployPackage("Slow");
        final String[] answer = new String[1];
        Thread request = new Thread() {
            public void run() {
                try {
                    answer[0] = send("Slow", "<Wait>1</Wait>");
                } catch (Exception e) {
                    answer[0] = e.toString();
                }
            }
        };
        request.start();
        String running = null;
        // Polls the engine's live process map every 20 ms, up to 100 times, for a process whose
        // last activity is 'pause' in state active, meaning it is waiting in the delay.
        for (int i = 0; i < 100 && running == null; i++) {
            Thread.sleep(20);
            Map processes = EngineRuntime.getInstance().getMetaForPackage("Slow");
            synchronized (processes) {
                for (Iterator p = processes.entrySet().iterator(); p.hasNext() && running == null;) {
                    Map.Entry process = (Map.Entry) p.next();
                    List metas = (List) process.getValue();
                    ActivityInstanceMeta last = (ActivityInstanceMeta) metas.get(metas.size() - 1);
                    if (last.getActivityName().equals("pause") && last.getCurrentState().getState().equals("active"))
                        running = (String) process.getKey();
                }
            }
        }
        EngineRuntime.getInstance().killProcess(running);
        request.join(5000);
        // The sender receives the abort as an error reply with this prefix. join waits at most
        // five seconds, so a request that never returns ends the test instead of blocking it.
        assertTrue(answer[0], answer[0].startsWith("BIE INTERNAL ERROR: java.lang.Exception: Caught abort signal"));
        // The activity after the delay was made ready but aborted, and never became active.
        assertEquals("ready aborted", names(storedStates("Slow", "after")));
        try {
            EngineRuntime.getInstance().killProcess(running);
            fail();
        } catch (Exception ended) {
            assertEquals("Process " + running + " is not active, can't be killed", ended.getMessage());
        }
    }

    public void testUndeployAndRedeploy() throws Exception {
        PackageUtility.undeployPackage("JonesPubPO");
        assertFalse(PackageUtility.isDeployed("JonesPubPO"));
        Properties deploy = new Properties();
        deploy.load(new FileInputStream(PackageUtility.getPackageRoot() + "/deploy.properties"));
        assertFalse(deploy.containsKey("JonesPubPO"));
        // the instance that waited for the next message took the engine's poison message and left
        Map processes = EngineRuntime.getInstance().getMetaForPackage("JonesPubPO");
        // Waits up to 100 times 20 ms for the sample package's processes to leave the engine's
        // live map.
        for (int i = 0; i < 100 && !processes.isEmpty(); i++)
            Thread.sleep(20);
        assertTrue(processes.toString(), processes.isEmpty());
        try {
            send("JonesPubPO", "<PurchaseOrder/>");
            fail();
        } catch (TransferException noPackage) {
            // Once the package is undeployed, its route is no longer bound in JNDI, and the lookup
            // failure reaches the client as a TransferException with this message.
            assertEquals("javax.naming.NameNotFoundException: Name JonesPubPO is not bound in this Context", noPackage.getMessage());
        }
        PackageUtility.deployPackage("JonesPubPO");
        // the new instance binds the route's queue on its own thread
        for (int i = 0; i < 100; i++) {
            // Looking up the route's queue until it succeeds keeps the send below from running
            // before the route exists; after 100 tries the loop gives up and the send fails
            // instead.
            try {
                new javax.naming.InitialContext().lookup("queue/JonesPubPO");
                break;
            } catch (javax.naming.NameNotFoundException notYet) {
                Thread.sleep(20);
            }
        }
        assertTrue(send("JonesPubPO", "<PurchaseOrder><Customer>Jones</Customer><Quantity>500</Quantity></PurchaseOrder>")
            .endsWith("<Reply>bulk order</Reply>"));
    }
}
