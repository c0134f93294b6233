/*
 * Parses a BPML package, either the sample file or a small one built from the RULES template, and
 * runs its first process in-process. The run helpers fill a ContextInstance with the bie:
 * properties, build and initialise a ProcessInstance, and hand the input bytes as a Message to the
 * first event action; the answer is kept in the reply field. setUp prepares one temporary home for
 * all tests, with a StandardXML data source backed by XMLFormat and the XML:DB service registered
 * through ServiceBean. Each test then checks the returned context's properties, the reply text, or
 * the exception the action threw.
 */
package com.aldetec.bie.bpm.engine;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.bpm.bpml.binding.BPMLParserFactory;
import com.aldetec.bie.bpm.bpml.lang.activity.Process;
import com.aldetec.bie.bpm.engine.activity.AbstractActivityInstance;
import com.aldetec.bie.bpm.engine.activity.ActionInstance;
import com.aldetec.bie.bpm.engine.activity.ContextInstance;
import com.aldetec.bie.bpm.engine.activity.ProcessInstance;
import com.aldetec.bie.bpm.engine.activity.PropertyNotDefinedException;
import com.aldetec.bie.commons.messaging.Message;
import com.aldetec.bie.commons.xmldb.XMLDBServiceMBean;
import com.aldetec.toolkit.uuid.UUIDGeneratorFactory;
import com.aldetec.xbotts.Mapping.datasource.ConfigurationValidator;
import com.aldetec.xbotts.Mapping.datasource.DataSource;
import com.aldetec.xbotts.Mapping.datasource.DataSourceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import junit.framework.TestCase;

import org.w3c.dom.Document;

/**
 * Processes run in-process through the engine's own classes, as the JMS dispatcher starts them,
 * on the XML:DB service registered as the app server registers it.
 */
public class ProcessEngineTest extends TestCase {

    /**
     * Relative to the working directory; only the sample-package test parses it.
     */
    static final String SAMPLE = "src/main/home/packages/JonesPubPO/JonesPubPO.bpml";

    /**
     * The three %s slots take, in order, the context's property and exception declarations, an
     * optional xpath attribute on the input, and the action's body. The input always reads
     * property In with formatter StandardXML, so every properties string must declare In.
     */
    static final String RULES = "<package targetNamespace=\"Rules\"><process id=\"1\" name=\"Rules\"><context>%s</context>"
        + "<event activity=\"Rules\"/><action id=\"2\" name=\"Rules\"><input property=\"In\" formatter=\"StandardXML\"%s/>"
        + "%s</action></process></package>";

    /**
     * Static because JUnit 3 makes a new TestCase instance for each test method. With an instance
     * field, every setUp would rebuild the home and register the MBean again under the same
     * ObjectName, which JMX rejects with InstanceAlreadyExistsException.
     */
    static File home;

    /**
     * Overwritten by each run(Process, String); replyText always decodes the answer of the latest
     * run.
     */
    Message reply;

    protected void setUp() throws Exception {
        // Once the first test has prepared the home and the service, later tests reuse them.
        if (home != null)
            return;
        home = TemporaryHome.create(true);
        // the engine's data source of XML messages, in place of the home template's own
        new File(home, "datasources").mkdirs();
        // The class attribute names XMLFormat, so formatter StandardXML in the packages parses and
        // writes XML documents as they are.
        write(new File(home, "datasources/StandardXML.xml"),
              "<dataSource name=\"StandardXML\" class=\"" + XMLFormat.class.getName() + "\"/>");

        // Passing null to findMBeanServer returns every server in the JVM. The first one is reused
        // if any exists, and a new one is created only when there is none.
        List servers = MBeanServerFactory.findMBeanServer(null);
        MBeanServer server = servers.isEmpty() ? MBeanServerFactory.createMBeanServer() : (MBeanServer) servers.get(0);
        ObjectName name = new ObjectName("bie:service=XMLDBService");
        // The service object is a plain class, so ServiceBean maps the server's attribute and
        // operation calls to its getters, setters and no-argument methods by reflection.
        server.registerMBean(new ServiceBean(new XMLDBServiceMBean()), name);
        // ServiceBean.property turns "driver" into setDriver(String) and "url" into
        // setUrl(String). The URL points at services/xmldb under the temporary home.
        server.setAttribute(name, new Attribute("driver", "xmldb.files.FileDatabase"));
        server.setAttribute(name, new Attribute("url", "xmldb:files://" + new File(home, "services/xmldb").getAbsolutePath()));
        // Both settings are applied first, then create and then start are called. ServiceBean
        // ignores the null params and signature and calls the service's no-argument methods of
        // those names.
        server.invoke(name, "create", null, null);
        server.invoke(name, "start", null, null);
    }

    public void testSamplePackageAnswersFromTheInput() throws Exception {
        // The package holds the process as the first entry of getProcesses, so the cast and get(0)
        // depend on that order.
        Process process = (Process) BPMLParserFactory.newInstance().newBPMLParser()
            .parsePackage(new File(SAMPLE).toURL().toExternalForm()).getProcesses().get(0);

        // The first input has quantity 150 and two items, and the reply must end with the
        // bulk-order element. The customer's name must also end up in the customer property.
        ContextInstance context = run(process, "<PurchaseOrder><Customer>Jones</Customer><Quantity>150</Quantity>"
            + "<Item>Atlas</Item><Item>Globe</Item></PurchaseOrder>");
        // endsWith lets anything written before the element pass, such as an XML declaration added
        // by XMLFormat's transformer.
        assertTrue(replyText(), replyText().endsWith("<Reply>bulk order</Reply>"));
        assertEquals("Jones", context.getPropertyValue("customer"));

        // The same parsed process is run again on a fresh context, and quantity 3 must give the
        // standard-order reply.
        run(process, "<PurchaseOrder><Customer>Smith</Customer><Quantity>3</Quantity></PurchaseOrder>");
        assertTrue(replyText(), replyText().endsWith("<Reply>standard order</Reply>"));
    }

    // assign: a text node becomes a plain value, an element an XML value; the input's own XPath

    public void testAssignWithXPath() throws Exception {
        // The input xpath /Order/Address narrows In to the Address element, so both assigns
        // address it from /Address. The text() query stores a plain value, while the element query
        // stores an XML value whose text is the same but whose XML content is the whole City
        // element.
        ContextInstance context = run(
            "<property name=\"In\"/><property name=\"city\"/><property name=\"where\"/>",
            "/Order/Address",
            "<sequence><assign property=\"city\" formatter=\"StandardRaw\" xpath=\"/Address/City/text()\"><source property=\"In\"/></assign>"
            + "<assign property=\"where\" formatter=\"StandardXML\" xpath=\"/Address/City\"><source property=\"In\"/></assign></sequence>",
            "<Order><Customer>Jones</Customer><Address><City>Leeds</City></Address></Order>");
        assertEquals("Leeds", context.getPropertyValue("city"));
        assertEquals("Leeds", context.getPropertyValue("where"));
        assertEquals("<City>Leeds</City>", context.getProperty("where").getValue().getXMLResource().getContent());
    }

    public void testAssignXPathSelectingNothingFailsTheAction() throws Exception {
        try {
            // The xpath finds nothing in an empty Order, and since this context declares no
            // exception handler, the error leaves run unchanged.
            run("<property name=\"In\"/><property name=\"city\"/>", "",
                "<assign property=\"city\" formatter=\"StandardRaw\" xpath=\"/Order/City/text()\"><source property=\"In\"/></assign>",
                "<Order/>");
            fail();
        } catch (Exception expected) {
            assertEquals("XPath query return no results: /Order/City/text()", expected.getMessage());
        }
    }

    // switch: the first case whose condition holds runs alone; with no default, no case runs nothing

    public void testSwitchRunsTheFirstTrueCaseOnly() throws Exception {
        // With n = 50, the first switch tests its cases in order: 50 gt 100 is false, and 50 gt 10
        // is true, so size becomes medium. The third case (50 gt 1, also true) and the default
        // never run. In the second switch no case holds and there is no default, so none keeps no
        // value.
        ContextInstance context = run(
            "<property name=\"In\"/><property name=\"n\"/><property name=\"size\"/><property name=\"none\"/>", "",
            "<sequence><assign property=\"n\" formatter=\"StandardRaw\" xpath=\"/n/text()\"><source property=\"In\"/></assign>"
            + "<switch><case><condition expression=\"n gt 100\"/><assign property=\"size\" formatter=\"StandardRaw\" value=\"big\"/></case>"
            + "<case><condition expression=\"n gt 10\"/><assign property=\"size\" formatter=\"StandardRaw\" value=\"medium\"/></case>"
            + "<case><condition expression=\"n gt 1\"/><assign property=\"size\" formatter=\"StandardRaw\" value=\"small\"/></case>"
            + "<default><assign property=\"size\" formatter=\"StandardRaw\" value=\"none\"/></default></switch>"
            + "<switch><case><condition expression=\"n gt 100\"/><assign property=\"none\" formatter=\"StandardRaw\" value=\"ran\"/></case></switch></sequence>",
            "<n>50</n>");
        assertEquals("medium", context.getPropertyValue("size"));
        assertNull(context.getProperty("none").getValue());
    }

    // a failure with an exception handler in the process's context: the handler runs with the
    // error, the action's remaining activities are skipped and it still answers

    public void testFailureRunsTheProcessContextsExceptionHandler() throws Exception {
        // The first assign fails because /a/text() selects nothing in an empty Order. The handler
        // declared in the process context then sets handled, and the second assign is never
        // reached.
        ContextInstance context = run(
            "<property name=\"In\"/><property name=\"handled\"/><property name=\"after\"/>"
            + "<exception><assign property=\"handled\" formatter=\"StandardRaw\" value=\"yes\"/></exception>", "",
            "<assign property=\"after\" formatter=\"StandardRaw\" xpath=\"/a/text()\"><source property=\"In\"/></assign>"
            + "<assign property=\"after\" formatter=\"StandardRaw\" value=\"reached\"/>",
            "<Order/>");
        assertEquals("yes", context.getPropertyValue("handled"));
        // inst:error holds the text of the caught exception, starting with its class name and
        // message.
        assertTrue(context.getPropertyValue("inst:error").startsWith("java.lang.Exception: XPath query return no results: /a/text()"));
        assertNull(context.getProperty("after").getValue());
        // After a handled failure the action still answers, with this fixed text and not a
        // document.
        assertEquals("BIE: no response", replyText());
    }

    // loops: the body's context sees "current" and "iteration"

    public void testForEachRunsItsBodyOncePerSelectedNode() throws Exception {
        // select finds three Item nodes, so the body runs three times. current holds the node of
        // the running pass, read from /Item, and iteration holds the counter inside a value
        // element.
        ContextInstance context = run(
            "<property name=\"In\"/><property name=\"last\"/><property name=\"count\"/>", "",
            "<foreach select=\"/Order/Item\"><source property=\"In\"/>"
            + "<assign property=\"last\" formatter=\"StandardRaw\" xpath=\"/Item/text()\"><source property=\"current\"/></assign>"
            + "<assign property=\"count\" formatter=\"StandardRaw\" xpath=\"/value/text()\"><source property=\"iteration\"/></assign></foreach>",
            "<Order><Item>A</Item><Item>B</Item><Item>C</Item></Order>");
        assertEquals("C", context.getPropertyValue("last"));
        // count is 2 after the third and last pass, so iteration starts at 0.
        assertEquals("2", context.getPropertyValue("count"));
    }

    public void testWhileAndUntilTestTheirConditionOnTheIteration() throws Exception {
        // while stops once iteration reaches 3, so its last pass saw 2. until stops once iteration
        // reaches 2, so its last pass saw 1.
        ContextInstance context = run(
            "<property name=\"In\"/><property name=\"w\"/><property name=\"u\"/>", "",
            "<sequence><while><condition expression=\"iteration lt 3\"/>"
            + "<assign property=\"w\" formatter=\"StandardRaw\" xpath=\"/value/text()\"><source property=\"iteration\"/></assign></while>"
            + "<until><condition expression=\"iteration ge 2\"/>"
            + "<assign property=\"u\" formatter=\"StandardRaw\" xpath=\"/value/text()\"><source property=\"iteration\"/></assign></until></sequence>",
            "<Order/>");
        assertEquals("2", context.getPropertyValue("w"));
        assertEquals("1", context.getPropertyValue("u"));
    }

    // context: a case reads and writes its parent's properties; its own are dropped after it

    public void testCaseContextReachesItsParent() throws Exception {
        // n = 5, so the case runs. kept is declared in the process context and so is written
        // there, while local is declared nowhere and exists only in the case's own context.
        ContextInstance context = run(
            "<property name=\"In\"/><property name=\"n\"/><property name=\"kept\"/>", "",
            "<sequence><assign property=\"n\" formatter=\"StandardRaw\" xpath=\"/n/text()\"><source property=\"In\"/></assign>"
            + "<switch><case><condition expression=\"n gt 0\"/>"
            + "<assign property=\"kept\" formatter=\"StandardRaw\" value=\"yes\"/><assign property=\"local\" formatter=\"StandardRaw\" value=\"x\"/>"
            + "</case></switch></sequence>",
            "<n>5</n>");
        assertEquals("yes", context.getPropertyValue("kept"));
        try {
            // After the switch the process context has no property local, and getProperty throws
            // instead of returning null.
            context.getProperty("local");
            fail();
        } catch (PropertyNotDefinedException expected) {
        }
    }

    public void testAllRunsEachChildInItsContext() throws Exception {
        // Both children of all write into the process context, so both values are visible in the
        // returned context.
        ContextInstance context = run(
            "<property name=\"In\"/><property name=\"a\"/><property name=\"b\"/>", "",
            "<all><assign property=\"a\" formatter=\"StandardRaw\" value=\"1\"/><assign property=\"b\" formatter=\"StandardRaw\" value=\"2\"/></all>",
            "<Order/>");
        assertEquals("1", context.getPropertyValue("a"));
        assertEquals("2", context.getPropertyValue("b"));
    }

    public void testAFailingChildOfAllFailsTheAction() throws Exception {
        try {
            // empty succeeds, but the failing assign makes the whole action fail with the XPath
            // message, as no handler is declared.
            run("<property name=\"In\"/><property name=\"a\"/>", "",
                "<all><empty/><assign property=\"a\" formatter=\"StandardRaw\" xpath=\"/a/text()\"><source property=\"In\"/></assign></all>",
                "<Order/>");
            fail();
        } catch (Exception expected) {
            assertEquals("XPath query return no results: /a/text()", expected.getMessage());
        }
    }

    private ContextInstance run(String properties, String inputXPath, String body, String input) throws Exception {
        // Each call writes its package to a new uniquely named file in the home, so the tests
        // never overwrite each other's packages.
        File file = File.createTempFile("Rules", ".bpml", home);
        // An empty inputXPath leaves the xpath attribute out, so the input takes the whole
        // document.
        write(file, String.format(RULES, properties, inputXPath.equals("") ? "" : " xpath=\"" + inputXPath + "\"", body));
        return run((Process) BPMLParserFactory.newInstance().newBPMLParser()
            .parsePackage(file.toURL().toExternalForm()).getProcesses().get(0), input);
    }

    /**
     * Starts the process as JMSEventDispatcher.startDispatching does and hands the input to its
     * event action as the dispatcher's slave does with a message from the action's queue.
     */
    private ContextInstance run(Process process, String input) throws Exception {
        // A fresh UUID for each run makes each run a separate process instance.
        String processId = UUIDGeneratorFactory.getGenerator().nextUUID().toString();
        // The same ContextInstance is given to the process instance and to its event action, so
        // the action's writes can be read through the returned context.
        ContextInstance context = new ContextInstance(process.getContext());
        context.setProcessId(processId);
        context.setPackageNS(process.getName());
        context.setProperty("bie:processId", processId);
        context.setProperty("bie:targetNamespace", process.getName());
        context.setProperty("bie:processName", process.getName());
        // For a Process this returns a ProcessInstance, which the cast relies on.
        ProcessInstance instance = (ProcessInstance) AbstractActivityInstance.newActivityInstance(process, process.getName(), processId);
        instance.setContextInstance(context);
        instance.init();
        // The RULES template declares a single event and a single action, so the first event
        // action instance is the one that receives the input.
        ActionInstance action = (ActionInstance) instance.getEventActionInstances().get(0);
        action.setContextInstance(context);
        Message message = new Message();
        // The input is encoded as UTF-8, and replyText decodes the answer with the same charset.
        message.setBytes(input.getBytes("UTF-8"));
        // Any exception from the action leaves run unchanged, and the failure tests catch it here.
        reply = action.receive(message);
        return context;
    }

    private String replyText() throws Exception {
        return new String(reply.getBytes(), "UTF-8");
    }

    private static void write(File file, String text) throws Exception {
        OutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * The product's plain service class as the app server registers it: attributes named as the
     * product reads them ("url" is getUrl/setUrl), operations its no-argument methods.
     */
    static class ServiceBean implements DynamicMBean {
        Object service;

        ServiceBean(Object service) {
            this.service = service;
        }

        /**
         * A null type calls the no-argument method of that name, and otherwise the method with
         * exactly one parameter of that type. Any failure, such as a missing method or an
         * exception inside it, becomes a ReflectionException, so setUp fails on a wrong name.
         */
        private Object call(String method, Class type, Object value) throws ReflectionException {
            try {
                if (type == null)
                    return service.getClass().getMethod(method, new Class[0]).invoke(service, new Object[0]);
                return service.getClass().getMethod(method, new Class[] { type }).invoke(service, new Object[] { value });
            } catch (Exception e) {
                throw new ReflectionException(e);
            }
        }

        /**
         * Upper-cases the first letter only, so "url" gives "Url" and the getUrl and setUrl
         * methods. An empty name throws StringIndexOutOfBoundsException from charAt(0).
         */
        private static String property(String name) {
            return Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }

        public Object getAttribute(String name) throws ReflectionException {
            return call("get" + property(name), null, null);
        }

        public void setAttribute(Attribute attribute) throws ReflectionException {
            // Setters are only looked up with a String parameter, so only setters taking a String
            // can be reached.
            call("set" + property(attribute.getName()), String.class, attribute.getValue());
        }

        public Object invoke(String operation, Object[] params, String[] signature) throws ReflectionException {
            // params and signature are ignored, so only operations without arguments can be
            // invoked.
            return call(operation, null, null);
        }

        public AttributeList getAttributes(String[] names) {
            // setUp only uses single-attribute calls, so these bulk calls are not exercised.
            return new AttributeList();
        }

        public AttributeList setAttributes(AttributeList attributes) {
            return new AttributeList();
        }

        public MBeanInfo getMBeanInfo() {
            // The description declares no attributes or operations, because getAttribute,
            // setAttribute and invoke resolve names by reflection instead.
            return new MBeanInfo(service.getClass().getName(), null, null, null, null, null);
        }
    }

    /**
     * XML messages as they are, as the data source StandardXML.
     */
    public static class XMLFormat implements DataSource {
        /**
         * Holds what setProperties was given, and is null until then.
         */
        Map properties;

        public Document marshall(InputStream in) throws DataSourceException {
            try {
                // Parses the whole stream into a DOM document unchanged; any parse or
                // configuration failure becomes a DataSourceException carrying the cause's
                // toString text.
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } catch (Exception e) {
                throw new DataSourceException(e.toString());
            }
        }

        public void unmarshall(Document doc, OutputStream out) throws DataSourceException {
            try {
                // The identity transformer writes the document to out as it is.
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            } catch (Exception e) {
                throw new DataSourceException(e.toString());
            }
        }

        public Document getSchema() {
            // There is no schema, and setSchema discards whatever it is given.
            return null;
        }

        public void setSchema(Document document) {
        }

        public List getPropertyDefaults() {
            // A new empty list is returned on each call, so callers get no default properties.
            return new ArrayList();
        }

        public void setProperties(Map properties) {
            this.properties = properties;
        }

        public Map getProperties() {
            return properties;
        }

        public ConfigurationValidator getConfigurationValidator() {
            return null;
        }
    }
}
