/*
 * Edits the Tomcat configuration held by the JBoss web server MBean so that it matches this
 * listener's properties. run() turns standalone mode off and fetches the Config element. It then
 * points the HTTPS factory keystore and the Tomcat logger at paths under the ClientRuntime home
 * directory, rewrites the port, processor counts and timeout of both connectors from the
 * properties, and stores the element back. Once standalone mode is off, each setProperty call
 * repeats this fetch, rewrite and store cycle, so one property change republishes the whole
 * connector configuration. While standalone mode is on, as it is during construction, properties
 * change only in memory.
 */
package com.aldetec.bie.listeners;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.xbotts.client.runtime.ClientRuntime;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.management.Attribute;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;

public class HttpListener extends ListenerBase {
    /**
     * Values for the secure argument of updateConnectorParams: false selects the Connector with
     * secure="false", and true selects the one with secure="true".
     */
    protected static final boolean HTTP_CONNECTOR = false;
    protected static final boolean HTTPS_CONNECTOR = true;

    // xml xpath expressions
    protected static final String serviceExpr = "Service[@name=\"JBoss-Tomcat\"]";
    /**
     * These paths are evaluated with the Config element as the context node, so each one starts at
     * its JBoss-Tomcat Service child.
     */
    protected static final String engineExpr = "Service[@name=\"JBoss-Tomcat\"]/Engine[@name=\"MainEngine\"]";
    protected static final String realmExpr =  "Service[@name=\"JBoss-Tomcat\"]/Engine[@name=\"MainEngine\"]/Realm[@userTable=\"Users\"]";
    protected static final String loggerExpr = "Service[@name=\"JBoss-Tomcat\"]/Engine[@name=\"MainEngine\"]/Logger";
    protected static final String httpConnectorExpr = "Service[@name=\"JBoss-Tomcat\"]/Connector[@secure=\"false\"]";
    protected static final String httpsConnectorExpr = "Service[@name=\"JBoss-Tomcat\"]/Connector[@secure=\"true\"]";
    protected static final String httpsFactoryExpr = "Service[@name=\"JBoss-Tomcat\"]/Connector[@secure=\"true\"]/Factory";

    /**
     * The field initializer runs before the constructor body, so the defaults set there are not
     * pushed to JBoss; run() switches this to false.
     */
    protected boolean standaloneMode = true;

    /**
     * no-arg constructor
     */
    public HttpListener() {
        super();
        setName("HTTP/HTTPS");
        setDescription("The HTTP/HTTPS listener runs the administration console, web services engine, and HTTP GET/POST "
                      +"listeners.  GET and POST listeners reside at /listener/HTTPGet and /listener/HTTPPost, and require "
                      +"parameters routeID and message to be specified.");
        // Defaults are kept as strings and copied as they are into the connector attributes by
        // persistConfiguration. tomcatShutdownPort is not among the properties that
        // persistConfiguration reads.
        setProperty("httpPort","5803");
        setProperty("httpMaxThreads","50");
        setProperty("httpMinThreads","5");
        setProperty("httpConnectionTimeout","300");
        setProperty("httpsPort","5804");
        setProperty("httpsMaxThreads","50");
        setProperty("httpsMinThreads","5");
        setProperty("httpsConnectionTimeout","300");
        setProperty("tomcatShutdownPort","5710");
    }
   
// PUBLIC
    /**
     * sets the Tomcat system properties from the ClientRuntime web app directory
     */
    public void stop() throws Exception {
        // Every path below is built from the ClientRuntime web app directory, so catalina.base and
        // catalina.home both name that same directory.
        String tchome = ClientRuntime.getWebAppDir().getPath();
        // The bin and common/endorsed directories under the web app directory are joined with a
        // semicolon.
        System.setProperty("java.endorsed.dirs", tchome + "/bin;" + tchome + "/common/endorsed");
        System.setProperty("catalina.base", tchome);
        System.setProperty("catalina.home", tchome); 
        System.setProperty("java.io.tmpdir", tchome + "/temp");
        String [] argsw = { "stop" };
    }

    public void setStandaloneMode(boolean standaloneMode) {
        this.standaloneMode = standaloneMode;
    }

    public boolean getStandaloneMode() {
       return standaloneMode;
    }

    protected Element getConfiguration() throws JMException {
        SM.debug("Getting Tomcat configuration info from JBoss");
       
        // findMBeanServer(null) returns every MBean server registered in this VM, and the first
        // one is used to reach jboss.web:service=WebServer. If the list is empty, next() throws
        // NoSuchElementException.
        List srvrList = MBeanServerFactory.findMBeanServer(null);
        MBeanServer server = (MBeanServer)srvrList.iterator().next();

        ObjectName mbeanName = new ObjectName("jboss.web:service=WebServer");

        // The Config attribute is cast to a DOM Element. Callers edit that element and pass it
        // back through setConfiguration to apply their changes.
        return (Element)server.getAttribute(mbeanName, "Config");
    }

    protected void setConfiguration(Element configuration) throws JMException {
        SM.debug("Setting Tomcat configuration info in JBoss");
       
        List srvrList = MBeanServerFactory.findMBeanServer(null);
        MBeanServer server = (MBeanServer)srvrList.iterator().next();

        ObjectName mbeanName = new ObjectName("jboss.web:service=WebServer");

        SM.debug("Calling setConfig");
        // Writing the Config attribute is the step that hands the edited element back to the web
        // server MBean.
        server.setAttribute(mbeanName, new Attribute("Config", configuration));
    }

    /**
     * persists configuration changes immediately when not in standalone mode
     */
    public void setProperty(String name, String value) {
        // The value is stored first so that persistConfiguration, which reads all eight connector
        // properties, sees it. A failure is only logged, so the caller cannot tell whether JBoss
        // accepted the change.
        super.setProperty(name, value);
        if (!getStandaloneMode()) {
            try {
                persistConfiguration();
            } catch (Exception e) {
                SM.warning("Could not persist change to HttpListener props", e);
            }
        }
    }

    /**
     * Applies the listener settings to the JBoss Tomcat configuration; exits the VM on failure
     */
    public void run() {
        try {
            // This is switched off before anything else, so every later setProperty call writes
            // through to JBoss.
            setStandaloneMode(false);
            SM.info("Editing HTTP listener settings...");
           
            // The element is fetched once and reused, so the keystore, logger and connector edits
            // all land in the same element before the single write-back.
            Element config = getConfiguration();

            synchConfFile(config);
            SM.info("Synched config file...");
           
            persistConfiguration(config);
            SM.info("Saved modified configuration...");
        } catch (Exception e) {
            // If fetching or writing fails, or a connector node is missing, the process ends here.
            SM.severe("An Error occured Starting the HTTP listener", e);
            // Any failure here ends the whole VM, with exit status 1.
            System.exit(1);
        }
    }

    /**
     * Applies the configuration saved in the HTTP/HTTPS listener settings to the Tomcat task
     * @throws JMException
     * @throws TransformerException
     */
    private void persistConfiguration() throws JMException, TransformerException {
        persistConfiguration(getConfiguration());
    }

    /**
     * Both connectors are edited on the element before the one setConfiguration call. If either
     * Connector node is missing, updateConnectorParams throws NullPointerException and nothing is
     * written.
     */
    private void persistConfiguration(Element config) throws JMException, TransformerException {
        updateConnectorParams(config, HTTP_CONNECTOR,
                              getProperty("httpPort"), getProperty("httpMinThreads"),
                              getProperty("httpMaxThreads"), getProperty("httpConnectionTimeout"));
        updateConnectorParams(config, HTTPS_CONNECTOR,
                              getProperty("httpsPort"), getProperty("httpsMinThreads"),
                              getProperty("httpsMaxThreads"), getProperty("httpsConnectionTimeout"));

        SM.debug("Updated connector params...");

        setConfiguration(config);
    }

    /**
     * synchs conf file with ClientRuntime
     * @throws IOException
     */
    private void synchConfFile(Element config) throws TransformerException, IOException {
       
        // The keystore becomes the absolute path of conf/server.keystore under the ClientRuntime
        // home directory. A missing Factory node only logs a warning, and the logger step still
        // runs.
        Element factory = (Element)XPathAPI.selectSingleNode(config, this.httpsFactoryExpr);
        if (factory == null) {
            SM.warning("Cannot find Factory (https) node!");
        }
        else {
            // Set the keystore filename
            File ks = new File(ClientRuntime.getHomeDir(),"conf/server.keystore");
            factory.setAttribute("keystoreFile", ks.getAbsolutePath());
        }
       
        // The Logger under the MainEngine gets the absolute path of logs under the home directory;
        // if the Logger is missing, only a warning is logged.
        Element logger = (Element)XPathAPI.selectSingleNode(config, this.loggerExpr);
        if (logger == null) {
            SM.warning("Cannot find logger (tomcat) node!");
        }
        else {
            // Set the logger directory
            File ld = new File(ClientRuntime.getHomeDir(),"logs");
            logger.setAttribute("directory", ld.getAbsolutePath());
        }
       
    }


// PRIVATE    
   
    private void updateConnectorParams(Element config, // must be passed the Config node (top)
                                       boolean secure,
                                       String port,
                                       String minProcs,
                                       String maxProcs,
                                       String connTimeout) throws TransformerException {
        String xpath = null;
        // For example, the HTTPS call passes HTTPS_CONNECTOR (true) with the default httpsPort
        // 5804, which selects Connector[@secure="true"].
        if (secure) {
            xpath = this.httpsConnectorExpr;
        }
        else {
            xpath = this.httpConnectorExpr;
        }

        // selectSingleNode returns the first matching Connector or null; with null, the first
        // setAttribute throws NullPointerException.
        Element connector = (Element)XPathAPI.selectSingleNode(config, xpath);
        connector.setAttribute("port", port);
        connector.setAttribute("minProcessors", minProcs);
        connector.setAttribute("maxProcessors", maxProcs);
        connector.setAttribute("connectionTimeout", connTimeout);
    }
}
