package appserver;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.Context;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.jboss.jmx.adaptor.rmi.RMIAdaptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stands in for the JBoss 3.2 application server the product was deployed in (its main class and
 * the MBean jboss.system:type=Server): it configures log4j from the home's conf/log4j.xml, serves
 * JNDI (java:/ConnectionFactory, queue/&lt;name&gt;, jmx/rmi/RMIAdaptor) and the JMX names the code
 * calls in the MBean server MBeanServerFactory.findMBeanServer(null) finds, runs an embedded
 * ActiveMQ broker in place of JBossMQ and embedded Tomcat with the web application
 * deploy/jboss/bie.sar/dashboard.war of the home, then deploys the product's service archive as its
 * descriptor META-INF/jboss-service.xml says: each mbean's class made and registered under its
 * name, its attributes set, then create() and start() called in the descriptor's order. A start()
 * still running after START_WAIT goes on in its own thread. A failed service is logged, and the
 * others still start. shutdown() stops the services in reverse order, then the web container and
 * the broker; run from main, it ends the JVM (whose shutdown hook does the same stop).
 * Like JBoss' deployment scanner, it puts each jar dropped into deploy/jboss on the class path
 * every class sees (the system class loader's; the JVM needs
 * --add-opens java.base/jdk.internal.loader=ALL-UNNAMED), checking the folder every second.
 *
 * The web container's first HTTP port is the system property appserver.http.port (8080).
 */
public class Launcher {

    public static final String DESCRIPTOR = "META-INF/jboss-service.xml";
    public static final String SERVER = "jboss.system:type=Server";
    static final long START_WAIT = 5000;

    private static final Logger log = Logger.getLogger(Launcher.class);

    private final String home;
    private boolean exitOnShutdown;
    private MBeanServer server;
    private BrokerService broker;
    private WebServer web;
    private final List registered = new ArrayList();
    private final List services = new ArrayList();
    private volatile boolean stopping;

    public Launcher(String home) {
        this.home = home;
    }

    public static void main(String[] args) throws Exception {
        final Launcher launcher = new Launcher(System.getProperty("xbotts.home"));
        launcher.exitOnShutdown = true;
        Runtime.getRuntime().addShutdownHook(new Thread("appserver-stop") {
            public void run() {
                launcher.stop();
            }
        });
        launcher.start();
    }

    public MBeanServer getServer() {
        return server;
    }

    public void start() throws Exception {
        File log4j = new File(home, "conf/log4j.xml");
        if (home != null && log4j.isFile())
            DOMConfigurator.configure(log4j.getPath());
        else {
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.INFO);
        }
        log.info("Starting the server; xbotts.home=" + home);
        if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null)
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, NamingContextFactory.class.getName());
        List servers = MBeanServerFactory.findMBeanServer(null);
        server = servers.isEmpty() ? MBeanServerFactory.createMBeanServer("jboss") : (MBeanServer) servers.get(0);

        broker = new BrokerService();
        broker.setBrokerName("bie");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setUseShutdownHook(false);
        broker.start();
        broker.waitUntilStarted();
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://bie?create=false");
        factory.setTrustedPackages(Arrays.asList(new String[] { "com.aldetec", "java.lang", "java.util" }));
        NamingContextFactory.bind("java:/ConnectionFactory", factory);
        NamingContextFactory.bind("jmx/rmi/RMIAdaptor", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { RMIAdaptor.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        try {
                            return m.invoke(server, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                }));

        register(SERVER, this);
        register("jboss.mq:service=DestinationManager", new DestinationManager(broker));
        register("jboss.mq:service=SecurityManager", new DestinationManager.Security());
        register("jboss.mq:service=StateManager", new DestinationManager.State());
        web = new WebServer(home, new File(home, "deploy/jboss/bie.sar/dashboard.war").getAbsolutePath(),
                Integer.getInteger("appserver.http.port", 8080).intValue());
        register("jboss.web:service=WebServer", web);
        try {
            web.start();
        } catch (Exception e) {
            log.error("The web container failed to start", e);
        }
        deploy();
        scanDeployFolder();
        log.info("Server started");
    }

    private void scanDeployFolder() {
        final File folder = new File(home, "deploy/jboss");
        final List added = new ArrayList();
        Thread scanner = new Thread("appserver-deployment-scanner") {
            public void run() {
                while (!stopping) {
                    File[] jars = folder.listFiles();
                    for (int i = 0; jars != null && i < jars.length; i++) {
                        if (jars[i].getName().endsWith(".jar") && !added.contains(jars[i])) {
                            added.add(jars[i]);
                            try {
                                ClassLoader system = ClassLoader.getSystemClassLoader();
                                Method append = system.getClass().getDeclaredMethod("appendToClassPathForInstrumentation", String.class);
                                append.setAccessible(true);
                                append.invoke(system, jars[i].getAbsolutePath());
                                log.info("Deployed " + jars[i]);
                            } catch (Exception e) {
                                log.error("Could not deploy " + jars[i], e);
                            }
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        scanner.setDaemon(true);
        scanner.start();
    }

    private void register(String name, Object object) throws Exception {
        ObjectName on = new ObjectName(name);
        server.registerMBean(new ServiceMBean(object), on);
        registered.add(on);
    }

    /**
     * An attribute's text with each ${name} replaced by that system property, or by the default
     * of ${name:default} when it is unset, as the descriptors allow; inner ones first.
     */
    static String withProperties(String text) {
        java.util.regex.Pattern inner = java.util.regex.Pattern.compile("\\$\\{([^{}:]+)(:([^{}]*))?\\}");
        for (java.util.regex.Matcher m = inner.matcher(text); m.find(); m = inner.matcher(text)) {
            String value = System.getProperty(m.group(1), m.group(3) == null ? "" : m.group(3));
            text = text.substring(0, m.start()) + value + text.substring(m.end());
        }
        return text;
    }

    private void deploy() throws Exception {
        InputStream in = getClass().getClassLoader().getResourceAsStream(DESCRIPTOR);
        Document descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        in.close();
        NodeList mbeans = descriptor.getElementsByTagName("mbean");
        List deployed = new ArrayList();
        for (int i = 0; i < mbeans.getLength(); i++) {
            Element mbean = (Element) mbeans.item(i);
            String name = mbean.getAttribute("name");
            try {
                register(name, Class.forName(mbean.getAttribute("code")).newInstance());
                for (Node n = mbean.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element && ((Element) n).getTagName().equals("attribute"))
                        server.setAttribute(new ObjectName(name), new Attribute(((Element) n).getAttribute("name"),
                                withProperties(n.getTextContent().trim())));
                }
                deployed.add(new ObjectName(name));
            } catch (Exception e) {
                log.error("Could not deploy " + name, e);
            }
        }
        ObjectName[] names = (ObjectName[]) deployed.toArray(new ObjectName[0]);
        for (int i = 0; i < names.length; i++)
            lifecycle(names[i], "create");
        for (int i = 0; i < names.length && !stopping; i++) {
            final ObjectName name = names[i];
            services.add(name);
            Thread t = new Thread(name.toString()) {
                public void run() {
                    lifecycle(name, "start");
                }
            };
            t.start();
            t.join(START_WAIT);
            if (t.isAlive())
                log.info("Start of " + name + " has not returned; it goes on in its own thread");
        }
    }

    /**
     * Calls a service's create, start or stop where it has one, as JBoss' service controller did.
     */
    private void lifecycle(ObjectName name, String operation) {
        try {
            log.info(operation + " " + name);
            server.invoke(name, operation, new Object[0], new String[0]);
        } catch (ReflectionException noSuchOperation) {
        } catch (Exception e) {
            Throwable cause = e instanceof MBeanException ? ((MBeanException) e).getTargetException() : e;
            log.error(operation + " of " + name + " failed", cause);
        }
    }

    /**
     * The JMX operation ClientRuntime.shutdown calls; the stop runs in another thread, so the
     * caller's invocation returns.
     */
    public void shutdown() {
        new Thread("appserver-shutdown") {
            public void run() {
                if (exitOnShutdown)
                    System.exit(0);
                else
                    Launcher.this.stop();
            }
        }.start();
    }

    public synchronized void stop() {
        stopping = true;
        if (broker == null)
            return;
        log.info("Stopping the server");
        for (int i = services.size() - 1; i >= 0; i--)
            lifecycle((ObjectName) services.get(i), "stop");
        try {
            web.stop();
        } catch (Exception e) {
            log.warn("Stopping the web container", e);
        }
        try {
            broker.stop();
            broker.waitUntilStopped();
        } catch (Exception e) {
            log.warn("Stopping the broker", e);
        }
        for (int i = 0; i < registered.size(); i++) {
            try {
                server.unregisterMBean((ObjectName) registered.get(i));
            } catch (Exception e) {
                log.warn("Unregistering " + registered.get(i), e);
            }
        }
        NamingContextFactory.reset();
        services.clear();
        registered.clear();
        broker = null;
        log.info("Server stopped");
    }
}
