/*
 * Starts the server once for the suite through the Launcher on a temporary home. The home is
 * prepared with a production profile, an active admin user, the order-total archive in
 * deploy/plugins and an OrderTotal process package listed in deploy.properties. The tests run in
 * the fixed order of suite(), and each relies on the state the previous one leaves. They check the
 * bundle deployed at start, send ORDER to the OrderTotal route, undeploy the bundle, deploy it
 * again while the server runs, and restart the engine through JMX.
 */
package com.aldetec.bie.plugin;

import appserver.Launcher;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.bpm.bpml.editor.PackageUtility;
import com.aldetec.bie.persistent.ActivityMetaData;
import com.aldetec.bie.persistent.SystemProfile;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.xbotts.client.api.server.ServerRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * The order total bundle in the server started in-process by the app-server stand-in: deployed at
 * start from the deploy folder, its action called by a process of a package, undeployed and
 * deployed again while the server runs.
 */
public class PluginServerTest extends TestCase {

    /**
     * 3 × 2.50 = 7.50 and 2 × 10.125 = 20.25, which sum to the 27.75 the tests expect.
     */
    static final String ORDER = "<Order><Line quantity=\"3\" price=\"2.50\"/><Line quantity=\"2\" price=\"10.125\"/></Order>";

    static Launcher launcher;
    static File biear;

    public PluginServerTest(String name) {
        super(name);
    }

    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new PluginServerTest("testBundleInTheDeployFolderIsDeployedAtStart"));
        suite.addTest(new PluginServerTest("testProcessCallsTheBundlesAction"));
        suite.addTest(new PluginServerTest("testUndeployRemovesRowsAndFiles"));
        suite.addTest(new PluginServerTest("testDeployWhileRunning"));
        suite.addTest(new PluginServerTest("testEngineStoppedAndStartedRedeploysItsPackages"));
        return new TestSetup(suite) {
            protected void setUp() throws Exception {
                File home = TemporaryHome.create(true);
                SystemProfile.create("Production");
                User admin = User.create("admin", "secret");
                admin.activate();
                admin.commitObject();
                // Written into the deploy folder before start, so the server deploys it during
                // startup; biear keeps the path for the redeploy test.
                biear = Bundles.orderTotal(new File(home, "deploy/plugins/ordertotal.biear"), "BIE-INF/configuration.xml");
                File bpml = new File(PackageUtility.getLocation("OrderTotal"));
                bpml.getParentFile().mkdirs();
                // The package's BPML goes to the location PackageUtility gives for OrderTotal;
                // deploy.properties below maps the package name to that file.
                PluginManager.copyFile(new File("src/test/bundle/OrderTotal.bpml"), bpml);
                Properties deploy = new Properties();
                deploy.put("OrderTotal", bpml.getPath());
                OutputStream out = new FileOutputStream(PackageUtility.getPackageRoot() + "/deploy.properties");
                deploy.store(out, null);
                out.close();
                // Port 0 lets the system pick a free port; the socket is closed so the app server
                // can bind that port, which it reads from appserver.http.port.
                ServerSocket s = new ServerSocket(0);
                System.setProperty("appserver.http.port", String.valueOf(s.getLocalPort()));
                s.close();
                // conf/ of the home is on the server's class path
                Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { home.toURI().toURL() },
                        Thread.currentThread().getContextClassLoader()));
                // Started only after the context loader holds the home; tearDown stops it once
                // after the last test.
                launcher = new Launcher(home.getPath());
                launcher.start();
            }

            protected void tearDown() {
                launcher.stop();
            }
        };
    }

    static String send(String route, String message) throws Exception {
        // The route name selects the process package, and the credentials are those of the admin
        // created in setUp; the reply bytes are decoded as UTF-8.
        ServerRequest request = new ServerRequest(message, route);
        request.setUsername("admin");
        request.setPassword("secret");
        return new String(request.send().getMessage(), "UTF-8");
    }

    /** The names of the enabled activities the process editor offers that are not built in. */
    static List pluginActivities() throws Exception {
        List names = new ArrayList();
        for (Iterator i = ActivityMetaData.findAllEnabled().iterator(); i.hasNext();) {
            ActivityMetaData amd = (ActivityMetaData) i.next();
            // Built-in activities are skipped; each plugin activity is listed as
            // "name=clientServiceName".
            if (!amd.getBuiltin())
                names.add(amd.getName() + "=" + amd.getClientServiceName());
        }
        return names;
    }

    public void testBundleInTheDeployFolderIsDeployedAtStart() throws Exception {
        PluginManager pm = PluginManager.getInstance();
        assertEquals(Arrays.asList(new String[] { "ordertotal" }), Arrays.asList(pm.getDeployedBundleNames()));
        assertTrue(new File(pm.getDeploymentDirectory(), "_biear/ordertotal/classes/ordertotal/OrderTotalService.class").isFile());
        // The bundle registers exactly one activity, OrderTotal, backed by its service class.
        assertEquals(Arrays.asList(new String[] { "OrderTotal=ordertotal.OrderTotalService" }), pluginActivities());
    }

    public void testProcessCallsTheBundlesAction() throws Exception {
        assertTrue(send("OrderTotal", ORDER).endsWith("<Total currency=\"EUR\" lines=\"2\">27.75</Total>"));
    }

    public void testUndeployRemovesRowsAndFiles() throws Exception {
        PluginManager pm = PluginManager.getInstance();
        // Undeploy removes the bundle from the list, its activity rows, its unpacked directory and
        // the archive itself. After that the route answers with an error text instead of a total.
        pm.undeploy("ordertotal");
        assertEquals(0, pm.getDeployedBundleNames().length);
        assertEquals(0, pluginActivities().size());
        assertFalse(new File(pm.getDeploymentDirectory(), "_biear/ordertotal").exists());
        assertFalse(biear.exists());
        assertTrue(send("OrderTotal", ORDER).startsWith("BIE INTERNAL ERROR: java.sql.SQLException: No data is available"));
    }

    public void testDeployWhileRunning() throws Exception {
        // orderTotal writes the archive again at the path that undeploy deleted, and deploy
        // installs it without restarting the server.
        PluginManager.getInstance().deploy(Bundles.orderTotal(biear, "BIE-INF/configuration.xml"));
        assertEquals(1, pluginActivities().size());
        assertTrue(send("OrderTotal", ORDER).endsWith("27.75</Total>"));
    }

    public void testEngineStoppedAndStartedRedeploysItsPackages() throws Exception {
        // Uses the first MBean server registered in this JVM. The route must still answer after
        // the engine's stop and start, so its packages are deployed again.
        MBeanServer server = MBeanServerFactory.findMBeanServer(null).get(0);
        ObjectName engine = new ObjectName("bie:service=BPMEngineService");
        server.invoke(engine, "stop", new Object[0], new String[0]);
        server.invoke(engine, "start", new Object[0], new String[0]);
        assertTrue(send("OrderTotal", ORDER).endsWith("27.75</Total>"));
    }
}
