/*
 * Exercises a plugin manager initialized once for the whole suite on a temporary home, outside the
 * server. It covers deploying the order-total bundle and loading its classes through a per-bundle
 * loader, parsing bundle descriptors, and a bundle whose configuration is not under BIE-INF. It
 * also covers uploads saved by the plugin servlet and the default deployment directory. suite()
 * fixes the test order and shares one manager in pm. Each test that deploys a bundle undeploys it
 * before it ends.
 */
package com.aldetec.bie.plugin;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.dashboard.PluginServlet;
import com.aldetec.bie.dashboard.PluginServletData;
import com.aldetec.bie.dashboard.validation.BIEHttpServletRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletInputStream;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Bundles deployed by the plugin manager of a fresh home, without the server: the bundle's classes
 * and jars in its own class loader, the bundle descriptor, a bundle without BIE-INF, upload names.
 */
public class PluginManagerTest extends TestCase {

    /**
     * Set once by the suite's setUp and used by every test.
     */
    static PluginManager pm;

    public PluginManagerTest(String name) {
        super(name);
    }

    /**
     * TestSetup wraps the listed tests, so its setUp runs once before all of them rather than
     * before each.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new PluginManagerTest("testClassesLoadFromTheBundle"));
        suite.addTest(new PluginManagerTest("testDescriptorSections"));
        suite.addTest(new PluginManagerTest("testMainChecksADescriptor"));
        suite.addTest(new PluginManagerTest("testBundleWithoutBieInf"));
        suite.addTest(new PluginManagerTest("testUploadNames"));
        suite.addTest(new PluginManagerTest("testDeploymentDirectoryWithoutProperties"));
        return new TestSetup(suite) {
            protected void setUp() throws Exception {
                File home = TemporaryHome.create(true);
                // conf/pluginManager.properties of the home is on the class path
                Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { home.toURI().toURL() },
                        Thread.currentThread().getContextClassLoader()));
                // Runs only after the context class loader includes the home. pm then keeps the
                // resulting instance for all tests.
                PluginManager.initialize();
                pm = PluginManager.getInstance();
            }
        };
    }

    File bundle(String name, String configurationEntry) throws Exception {
        // Writes the archive straight into the deployment directory; the file name without its
        // suffix becomes the bundle name, e.g. "nobieinf.biear" gives bundle "nobieinf".
        return Bundles.orderTotal(new File(pm.getDeploymentDirectory(), name), configurationEntry);
    }

    public void testClassesLoadFromTheBundle() throws Exception {
        File biear = bundle("ordertotal.biear", "BIE-INF/configuration.xml");
        pm.deploy(biear);
        Class service = pm.loadClass("ordertotal.OrderTotalService");
        // The service is defined by a PluginClassLoader, and the two-argument lookup by bundle
        // name returns the very same Class object.
        assertTrue(service.getClassLoader() instanceof PluginClassLoader);
        assertSame(service, pm.loadClass("ordertotal", "ordertotal.OrderTotalService"));
        // the helper comes from the jar in the bundle's lib/
        URL money = service.getClassLoader().loadClass("ordertotal.Money").getProtectionDomain().getCodeSource().getLocation();
        // The helper comes from the copy unpacked under _biear/ordertotal/lib, not from the
        // scratch jar that Bundles built.
        assertTrue(money.toString(), money.getPath().endsWith("/_biear/ordertotal/lib/ordertotal-money.jar"));
        // resolveResource maps a class name to the name of the bundle that holds it.
        assertEquals("ordertotal", pm.resolveResource("ordertotal.Money"));
        try {
            ClassLoader.getSystemClassLoader().loadClass("ordertotal.OrderTotalService");
            fail();
        } catch (ClassNotFoundException onlyInTheBundle) {
        }
        // Deploying keeps a copy of the descriptor in the bundle's meta directory.
        assertTrue(new File(pm.getDeploymentMetaDirectory("ordertotal"), "configuration.xml").isFile());
        try {
            // Deploying the same archive a second time fails with a PluginException that names the
            // bundle.
            pm.deploy(biear);
            fail();
        } catch (PluginException twice) {
            assertEquals("Cannot deploy: bundle ordertotal already deployed", twice.getMessage());
        }
        pm.undeploy("ordertotal");
        try {
            // After undeploy the manager no longer finds the bundle's classes.
            pm.loadClass("ordertotal.OrderTotalService");
            fail();
        } catch (ClassNotFoundException loaderGone) {
        }
    }

    public void testDescriptorSections() throws Exception {
        BundleDeploymentInfo info = new BundleDeploymentInfo();
        // Surrounding whitespace, a comment and a CDATA section test how the parser treats nodes
        // that are not elements.
        info.init("<BIEBundle><datasource><name> Orders </name></datasource><!-- note -->\n"
            + "<action><name>A</name><name>B</name><description><![CDATA[cdata]]>text</description></action></BIEBundle>");
        // Two sections, datasource and action; the comment is not counted.
        assertEquals(2, info.getAllSections().size());
        // Section lookup is case sensitive: "Action" finds nothing.
        assertEquals(0, info.getSections("Action").size());
        PluginConfig action = (PluginConfig) info.getSections("action").get(0);
        // getTextFor trims its result, so " Orders " reads as "Orders".
        assertEquals("Orders", ((PluginConfig) info.getSections("datasource").get(0)).getTextFor("name"));
        assertEquals("A", action.getTextFor("name"));
        // With two name elements, getTextFor returns the first one and getTextForElements returns
        // all of them in document order.
        assertEquals(Arrays.asList(new String[] { "A", "B" }), action.getTextForElements("name"));
        // only direct text nodes count
        assertEquals("text", action.getTextFor("description"));
        // A missing element yields null from both lookups rather than an exception.
        assertNull(action.getTextFor("classname"));
        assertNull(action.getSubSection("classname"));
        try {
            // getSubSection evaluates an XPath expression and rejects one that selects a text
            // node.
            action.getSubSection("name/text()");
            fail();
        } catch (PluginException notAnElement) {
            assertEquals("XPath expression does not select an Element", notAnElement.getMessage());
        }
        try {
            // A root element other than BIEBundle makes init throw IOException.
            new BundleDeploymentInfo().init("<Bundle><action/></Bundle>");
            fail();
        } catch (IOException wrongRoot) {
            assertEquals("Error parsing bundle descriptor: root element is not BIEBundle", wrongRoot.getMessage());
        }
    }

    public void testMainChecksADescriptor() throws Exception {
        // main accepts a plain descriptor file. Given a .biear archive, which is not XML, it
        // throws IOException.
        BundleDeploymentInfo.main(new String[] { Bundles.SOURCES + "/BIE-INF/configuration.xml" });
        try {
            BundleDeploymentInfo.main(new String[] { bundle("archive.biear", "BIE-INF/configuration.xml").getPath() });
            fail();
        } catch (IOException notXml) {
            assertEquals("Error parsing XML file", notXml.getMessage());
        }
    }

    public void testBundleWithoutBieInf() throws Exception {
        // The descriptor is placed at the archive root instead of under BIE-INF/.
        File biear = bundle("nobieinf.biear", "configuration.xml");
        try {
            pm.deploy(biear);
            fail();
        } catch (PluginException noConfiguration) {
            assertEquals("Could not read bundle configuration.xml", noConfiguration.getMessage());
            assertEquals("No configuration data", noConfiguration.getCause().getMessage());
        }
        // Even though deploy failed, the bundle is listed, so it has to be undeployed. Undeploy
        // removes both the unpacked directory and the archive.
        assertTrue(Arrays.asList(pm.getDeployedBundleNames()).contains("nobieinf"));
        pm.undeploy("nobieinf");
        assertFalse(Arrays.asList(pm.getDeployedBundleNames()).contains("nobieinf"));
        assertFalse(new File(pm.getDeploymentDirectory(), "_biear/nobieinf").exists());
        assertFalse(biear.exists());
    }

    public void testUploadNames() throws Exception {
        PluginServletData data = new PluginServletData();
        // A file name without the .biear suffix produces no error and no status, and nothing is
        // saved.
        new PluginServlet().doUpload(upload("notes.txt", "not a bundle".getBytes()), data);
        assertNull(data.getError());
        assertNull(data.getStatus());
        assertFalse(new File(pm.getDeploymentDirectory(), "notes.txt").exists());

        ByteArrayOutputStream bundle = new ByteArrayOutputStream();
        // Built as a temporary file outside the deployment directory, then read into memory as the
        // upload body.
        InputStream in = new FileInputStream(Bundles.orderTotal(File.createTempFile("upload", ".biear"), "BIE-INF/configuration.xml"));
        Bundles.copy(in, bundle);
        in.close();
        // The directory part up to the last backslash is dropped and the suffix is lowercased, so
        // the status names Totals.biear.
        new PluginServlet().doUpload(upload("C:\\bundles\\Totals.BIEAR", bundle.toByteArray()), data);
        assertEquals("BIE bundle Totals.biear deployed.", data.getStatus());
        // saved under the suffix autoDeploy, export and undeploy look for
        List files = Arrays.asList(pm.getDeploymentDirectory().list());
        assertTrue(files.toString(), files.contains("Totals.biear"));
        pm.undeploy("Totals");
        assertFalse(Arrays.asList(pm.getDeploymentDirectory().list()).contains("Totals.biear"));
    }

    /** Without conf/pluginManager.properties on the class path, bundles go to deploy/plugins, not the home itself. */
    public void testDeploymentDirectoryWithoutProperties() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The parent loader lacks the home URL, so the properties file cannot be found. The
        // finally block restores the loader for later tests.
        Thread.currentThread().setContextClassLoader(loader.getParent());
        try {
            // A new instance reads its configuration under the changed loader, unlike pm, which
            // was configured at suite start.
            Constructor create = PluginManager.class.getDeclaredConstructor(new Class[0]);
            create.setAccessible(true);
            PluginManager bare = (PluginManager) create.newInstance(new Object[0]);
            // The expected default is deploy/plugins under the xbotts.home system property.
            assertEquals(new File(System.getProperty("xbotts.home"), "deploy/plugins"), bare.getDeploymentDirectory());
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
    }

    /** A multipart/form-data request with one file. */
    static BIEHttpServletRequest upload(String fileName, byte[] content) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The parts are separated by the boundary XyZ, and a blank line separates headers from
        // content. ISO-8859-1 gives one byte per character, so getContentLength matches the body.
        body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("ISO-8859-1"));
        body.write(content);
        body.write("\r\n--XyZ--\r\n".getBytes("ISO-8859-1"));
        final byte[] bytes = body.toByteArray();
        return new BIEHttpServletRequest(new HashMap()) {
            public String getContentType() {
                return "multipart/form-data; boundary=XyZ";
            }

            public String getCharacterEncoding() {
                return null;
            }

            public int getContentLength() {
                return bytes.length;
            }

            // Each call returns a new stream that starts at the beginning of the body.
            public ServletInputStream getInputStream() {
                final InputStream in = new ByteArrayInputStream(bytes);
                return new ServletInputStream() {
                    public int read() throws IOException {
                        return in.read();
                    }
                };
            }
        };
    }
}
