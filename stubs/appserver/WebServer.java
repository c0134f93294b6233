/*
 * The constructor builds Config as a DOM tree and copies in the Engine children of the shipped
 * server.xml. start builds the embedded Tomcat from that tree: it puts every Valve element on the
 * web application and the first Realm on the engine, then calls apply before starting. apply
 * compares each Logger and Connector element's text form with the one it last applied and rebuilds
 * only what changed, so setConfig on a running server swaps connectors through add and remove,
 * which start and stop them by hand. stop removes both connectors and clears the applied texts, so
 * a later start applies everything again.
 */
package appserver;

import java.io.File;
import java.net.InetAddress;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.Connector;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.Realm;
import org.apache.catalina.Valve;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.logger.FileLogger;
import org.apache.catalina.startup.Embedded;
import org.apache.coyote.tomcat5.CoyoteConnector;
import org.apache.log4j.Logger;
import org.apache.naming.resources.FileDirContext;
import org.apache.tomcat.util.IntrospectionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stands in for JBoss 3.2's embedded Tomcat service, MBean jboss.web:service=WebServer: an
 * embedded Tomcat 5.0.28 serving the product's web application at "/", and the attribute Config,
 * the Tomcat configuration as a server.xml-style element (Server / Service "JBoss-Tomcat" / Engine
 * "MainEngine" with its Logger, an HTTP Connector secure="false" and an HTTPS Connector
 * secure="true" with its Factory), to which the Engine's children in the home's
 * services/webserver/conf/server.xml are added: its Realm is the engine's, its Valves go on the web
 * application's pipeline (attribute texts may name system properties as ${name}). Setting Config
 * applies its connector and logger attributes to the running Tomcat; the HTTPS connector runs
 * while its keystoreFile exists.
 */
public class WebServer {

    private static final Logger log = Logger.getLogger(WebServer.class);

    private final String home;
    private final String webapp;
    private Element config;
    private Embedded tomcat;
    private Engine engine;
    private Connector http, https;
    private boolean running;
    private String httpApplied = "", httpsApplied = "", loggerApplied = "";

    public WebServer(String home, String webapp, int httpPort) throws Exception {
        this.home = home;
        this.webapp = webapp;
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        config = doc.createElement("Server");
        Element service = child(config, "Service");
        service.setAttribute("name", "JBoss-Tomcat");
        Element engine = child(service, "Engine");
        engine.setAttribute("name", "MainEngine");
        engine.setAttribute("defaultHost", "localhost");
        Element logger = child(engine, "Logger");
        logger.setAttribute("className", FileLogger.class.getName());
        logger.setAttribute("prefix", "tomcat_");
        logger.setAttribute("suffix", ".log");
        logger.setAttribute("directory", new File(home, "logs").getAbsolutePath());
        Element connector = child(service, "Connector");
        connector.setAttribute("port", String.valueOf(httpPort));
        connector.setAttribute("secure", "false");
        connector = child(service, "Connector");
        connector.setAttribute("port", "8443");
        connector.setAttribute("secure", "true");
        connector.setAttribute("scheme", "https");
        Element factory = child(connector, "Factory");
        factory.setAttribute("keystoreFile", new File(home, "conf/server.keystore").getAbsolutePath());
        factory.setAttribute("keystorePass", "changeit");
        File shipped = new File(home, "services/webserver/conf/server.xml");
        if (shipped.isFile()) {
            Element e = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(shipped)
                    .getElementsByTagName("Engine").item(0);
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                engine.appendChild(doc.importNode(n, true));
        }
    }

    private static Element child(Element parent, String name) {
        Element e = parent.getOwnerDocument().createElement(name);
        parent.appendChild(e);
        return e;
    }

    public Element getConfig() {
        return config;
    }

    public synchronized void setConfig(Element config) throws Exception {
        this.config = config;
        if (tomcat != null)
            apply();
    }

    public synchronized void start() throws Exception {
        tomcat = new Embedded();
        tomcat.setUseNaming(false);
        String base = new File(home, "services/webserver").getAbsolutePath();
        tomcat.setCatalinaHome(base);
        tomcat.setCatalinaBase(base);
        engine = tomcat.createEngine();
        engine.setName("MainEngine");
        engine.setDefaultHost("localhost");
        Host host = tomcat.createHost("localhost", new File(webapp).getParent());
        if (new File(webapp).isDirectory()) {
            StandardContext context = (StandardContext) tomcat.createContext("", webapp);
            context.setParentClassLoader(getClass().getClassLoader());
            // the web application is a folder named *.war, as JBoss deployed it
            context.setResources(new FileDirContext());
            NodeList valves = config.getElementsByTagName("Valve");
            for (int i = 0; i < valves.getLength(); i++)
                context.addValve((Valve) make((Element) valves.item(i)));
            host.addChild(context);
        } else
            log.error("No web application at " + webapp);
        engine.addChild(host);
        Element realm = select("Realm", null, null);
        if (realm != null)
            engine.setRealm((Realm) make(realm));
        tomcat.addEngine(engine);
        apply();
        tomcat.start();
        running = true;
        log.info("Web container started");
    }

    public synchronized void stop() throws Exception {
        if (tomcat == null)
            return;
        remove(http);
        remove(https);
        tomcat.stop();
        tomcat = null;
        running = false;
        http = https = null;
        httpApplied = httpsApplied = loggerApplied = "";
    }

    private Element select(String path, String attribute, String value) {
        Element found = null;
        NodeList nodes = config.getElementsByTagName(path);
        for (int i = 0; i < nodes.getLength() && found == null; i++) {
            Element e = (Element) nodes.item(i);
            if (attribute == null || value.equals(e.getAttribute(attribute)))
                found = e;
        }
        return found;
    }

    private static String text(Element e) {
        if (e == null)
            return "";
        StringBuffer b = new StringBuffer(e.getTagName());
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            b.append(' ').append(attributes.item(i));
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                b.append(text((Element) n));
        return b.toString();
    }

    private static void setProperties(Object target, Element e, String skip) {
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            if (!skip.contains(" " + a.getNodeName() + " "))
                IntrospectionUtils.setProperty(target, a.getNodeName(), Launcher.withProperties(a.getNodeValue()));
        }
    }

    /** An instance of the element's className with its other attributes set. */
    private static Object make(Element e) throws Exception {
        Object o = Class.forName(e.getAttribute("className")).newInstance();
        setProperties(o, e, " className ");
        return o;
    }

    // Embedded's own started flag hides the service's, so a connector changed while Tomcat runs
    // is started and stopped here
    private void add(Connector connector) throws Exception {
        tomcat.addConnector(connector);
        if (running)
            ((Lifecycle) connector).start();
    }

    private void remove(Connector connector) throws Exception {
        if (connector == null)
            return;
        if (running)
            ((Lifecycle) connector).stop();
        tomcat.removeConnector(connector);
    }

    /**
     * Brings the running Tomcat in line with Config: a connector or logger whose element changed
     * is replaced by one made from the element's attributes.
     */
    private void apply() throws Exception {
        Element logger = select("Logger", null, null);
        if (logger != null && !text(logger).equals(loggerApplied)) {
            FileLogger fl = new FileLogger();
            setProperties(fl, logger, " className ");
            engine.setLogger(fl);
            loggerApplied = text(logger);
        }
        Element connector = select("Connector", "secure", "false");
        if (connector != null && !text(connector).equals(httpApplied)) {
            remove(http);
            http = tomcat.createConnector((InetAddress) null, Integer.parseInt(connector.getAttribute("port")), false);
            setProperties(http, connector, " className secure ");
            add(http);
            httpApplied = text(connector);
            log.info("HTTP connector on port " + connector.getAttribute("port"));
        }
        connector = select("Connector", "secure", "true");
        if (connector != null && !text(connector).equals(httpsApplied)) {
            remove(https);
            https = null;
            httpsApplied = text(connector);
            Element factory = (Element) connector.getElementsByTagName("Factory").item(0);
            if (factory == null || !new File(factory.getAttribute("keystoreFile")).isFile()) {
                log.info("No HTTPS connector: no keystore (bin/key.sh makes conf/server.keystore)");
                return;
            }
            https = tomcat.createConnector((InetAddress) null, Integer.parseInt(connector.getAttribute("port")), true);
            setProperties(https, connector, " className secure ");
            setProperties(((CoyoteConnector) https).getFactory(), factory, " className ");
            add(https);
            log.info("HTTPS connector on port " + connector.getAttribute("port"));
        }
    }
}
