/*
 * Converts each user's stored SBIEConfiguration snippets into one SBIEConfigData record.
 * migrateAll walks every user, collects that user's snippet strings and passes them to migrate.
 * migrate wraps the snippets in a single configResponse root, parses them with DOM, and applies
 * their setService, setClient and setBootConfig elements to a ConfigData digested from an empty
 * sbie-configuration. The string form of that ConfigData is saved as an enabled SBIEConfigData for
 * the user. Static helpers read element text and turn child elements into name/value Pairs.
 */
package com.aldetec.bie.installer.upgrades.ext5_7_0;

import com.aldetec.bie.persistent.SBIEConfigData;
import com.aldetec.bie.persistent.SBIEConfiguration;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.bie.persistent.sbie.ClientData;
import com.aldetec.bie.persistent.sbie.ConfigData;
import com.aldetec.bie.persistent.sbie.DigesterConfig;
import com.aldetec.bie.persistent.sbie.ServiceData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Converts existing SBIEConfiguration content to the New Way, with SBIEConfigData
 */

public class SBIEConfigurationMigratron {
    /**
     * Destination for all messages: logMsg always writes to it, while debug writes only when
     * debugging is true.
     */
    protected PrintWriter log;
    protected boolean debugging;

    /**
     * Wraps any exception raised while migrating or saving one user's snippets, with that user's
     * oid in the message.
     */
    public static class Failure extends Exception {
        public Failure(String message){ super(message); }
        public Failure(String message, Throwable cause){ super(message, cause); }
    }

    public SBIEConfigurationMigratron(PrintWriter log, boolean debugging){
        this.log = log;
        this.debugging = debugging;
    }

    public void logMsg(String message){
        log.println(message);
    }
    public void debug(String message){
        if(debugging) log.println(message);
    }

    /**
     * Runs the whole migration against an autoflushing standard-output writer with debugging
     * switched on.
     */
    public static void main(String args[]) throws Exception {
        migrateAll(new PrintWriter(System.out, true), true);
        System.out.println("Done.");
    }

    /**
     * Handles users one at a time, in the order User.findAll returns them. A SQLException while
     * reading a user's snippets, or a user with no snippets, only skips that user. Any exception
     * from migrate or the save aborts the whole run as a Failure. Users earlier in the loop have
     * already had commit called, and later users are not visited.
     */
    public static void migrateAll(PrintWriter log, boolean debugging) throws IOException, SQLException, Failure {
        log.println("Migrating SBIE configurations...");
        final SBIEConfigurationMigratron cmx = new SBIEConfigurationMigratron(log, debugging);
        for(Iterator it=User.findAll().iterator(); it.hasNext();){
            final User u = (User)it.next();
            final int userOid = u.getOID();
            log.println("User oid="+userOid+" "+u.getName());
            final List snippets;
            try {
                snippets = new ArrayList();
                for(Iterator snipsit=SBIEConfiguration.findByUserOID(userOid).iterator(); 
                    snipsit.hasNext();
                ){
                    // Only the snippet text is kept, and its order follows the iteration of
                    // findByUserOID.
                    snippets.add(((SBIEConfiguration)snipsit.next()).getSnippet());
                }
            } catch (SQLException e){
                log.println("No snippets for user oid="+userOid);
                continue;
            }
            if(snippets.size() == 0){
                log.println("0 snippets for user oid="+userOid);
                continue;
            }
            try {
                log.println("Migrating "+snippets.size()+" snippets...");
                final String newConf = cmx.migrate(snippets);
                log.println("New Conf:");
                log.println(newConf);
                // Always creates a fresh record; it does not look for one the user may already
                // have.
                final SBIEConfigData newConfig = SBIEConfigData.create();
                newConfig.setConfig(newConf);              
                newConfig.setUserOID(userOid);
                newConfig.setEnabled(true);
                log.println("Saving");
                newConfig.commit();
            } catch(Exception e){
                throw new Failure("Failed to migrate snippets for user oid="+userOid, e);
            }
        }
    }

    /**
     * Returns the string form of a ConfigData built from all snippets together. Each snippet must
     * be a well-formed fragment, since they are simply concatenated. For example,
     * "<setClient>…</setClient>" and "<setService>…</setService>" become two children of one
     * configResponse element. A broken fragment makes parse throw SAXException. An empty list
     * yields an empty root and the untouched blank ConfigData.
     */
    public String migrate(List snippets) throws IOException, SAXException, ParserConfigurationException {
        debug("Getting empty ConfigData");
        final String blankSlate = "<?xml version=\"1.0\"?>\n" +
            "<sbie-configuration>\n" +
            "</sbie-configuration>\n";

        final DigesterConfig dc = new DigesterConfig();
        // The starting ConfigData is whatever DigesterConfig produces for an empty root element;
        // all snippet content is layered onto it.
        final ConfigData target = dc.digest(blankSlate); 

        debug("Creating document out of snippets");
        final StringBuffer snippetXML = new StringBuffer();
        snippetXML.append("<?xml version=\"1.0\"?>\n");
        snippetXML.append("<configResponse>\n");
        for(Iterator it=snippets.iterator(); it.hasNext();){
            final String snip = (String)it.next();
            snippetXML.append(snip);
        }
        snippetXML.append("</configResponse>\n");
        debug("Snippet XML: ");
        debug(snippetXML.toString());

        debug("Building document");
        final ByteArrayInputStream is = 
            new ByteArrayInputStream(snippetXML.toString().getBytes("UTF-8"));
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // snippets are wrapped in a root element, so a DOCTYPE can never be legitimate here
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        final DocumentBuilder builder = 
            factory.newDocumentBuilder();
        final Document snippetDoc = builder.parse(is);

        debug("Corrupting blank slate");
        // Mutates target in place; nothing else is returned from the snippet pass.
        processSnippets(snippetDoc, target);

        return target.toString();
    }

    /**
     * getElementsByTagName searches all descendants in document order. Every setService across all
     * snippets is therefore applied before any setClient, and boot settings come last. A service
     * may create its client entry first, and a later setClient for that name finds and fills the
     * existing entry. When the same setter repeats, the one processed last wins.
     */
    protected void processSnippets(Document resp, ConfigData config){
        debug("Processing response");

        NodeList nl;
        nl = resp.getElementsByTagName("setService");
        for(int i=0; i<nl.getLength(); i++){
            Element setService = (Element)nl.item(i);
            processSetService(setService, config);
        }

        nl = resp.getElementsByTagName("setClient");
        for(int i=0; i<nl.getLength(); i++){
            Element setClient = (Element)nl.item(i);
            processSetClient(setClient, config);
        }

        nl = resp.getElementsByTagName("setBootConfig");
        for(int i=0; i<nl.getLength(); i++){
            Element setBoot = (Element)nl.item(i);
            processBootConfig(setBoot, config);
        }
    }

    /**
     * Each setBootSystem sets both the system name (from its name attribute) and the class name
     * (from its text), so with several the last one decides both.
     */
    protected void processBootConfig(Element setBootConfig, ConfigData config){
        final Iterator bootsystems = 
            getNameValueElements(setBootConfig, "setBootSystem").iterator();
        while(bootsystems.hasNext()){
            final Pair pair = (Pair)bootsystems.next();
            config.setBootSystemName(pair.name);
            config.setBootSystemClassName(pair.value);
        }

        final NodeList nl = setBootConfig.getElementsByTagName("setExtraClass");
        for(int i=0; i<nl.getLength(); i++){
            final Element e = (Element)nl.item(i);
            final String extraClass = getTextContent(e);
            debug("Requiring extra class '"+extraClass+"'");
            config.setExtraClass(extraClass);
        }
    }

    /**
     * A missing clientname element gives "", so the client is looked up or created under the empty
     * name. ConfigData signals an unknown name with IllegalArgumentException, which is the only
     * path that adds a new ClientData.
     */
    protected void processSetClient(Element setClient, ConfigData config){
        final String clientname = getText(setClient, "clientname");
        boolean newClientDef = false;
        ClientData clientdata = null;
        try {
            clientdata = config.getClientByName(clientname);
        }
        catch (IllegalArgumentException e) {
            clientdata = new ClientData();
            clientdata.setClientName(clientname);
            config.addClient(clientdata);
        }
        clientdata.toString();

        for(Iterator sets=getSetters(setClient).iterator(); sets.hasNext();){
            final Pair pair = (Pair)sets.next();
            // Pairs lacking a name or value are logged and skipped rather than failing the
            // migration.
            if(pair.name == null || pair.value == null){
                logMsg("Null in setter name="+pair.name+" value="+pair.value+" for client "+clientname);
                continue;
            }
            debug("Setting "+pair.name+" = "+pair.value);
            if(pair.name.equals("clientClassName")) {
                clientdata.setClientClassName(pair.value);
            } else if(pair.name.equals("startup")){
                // Only the exact trimmed text "true" enables startup; "TRUE" or "yes" gives false.
                clientdata.setStartup(pair.value.equals("true"));
            } else if(pair.name.equals("protocolHandlerName")){
                clientdata.setProtocolHandlerName(pair.value);
            } else if(pair.name.equals("protocolHandlerClassName")){
                clientdata.setProtocolHandlerClassName(pair.value);
            } else {
                // Unrecognised setter names are logged and otherwise ignored.
                logMsg("Unknown attribute '"+pair.name+"' for client "+clientname);
            }
        }

        // Parameters are copied through with no check on their names.
        for(Iterator params=getSetParams(setClient).iterator(); params.hasNext();){
            final Pair pair = (Pair)params.next();
            if(pair.name == null || pair.value == null){
                logMsg("Null in setParam name="+pair.name+" value="+pair.value+"" +
                       "' for client "+clientname);
                continue;
            }
            debug("Setting param "+pair.name+"="+pair.value);
            clientdata.setParameter(pair.name, pair.value);
        }

        // An incomplete client stays in the config; the check only produces a log line.
        if(!clientdata.isValid()){
            logMsg("Processed incomplete client definition for client '"+clientname);
        }
    }

    /**
     * Creates the named client and then the named service on demand, so a service snippet can
     * appear before, or without, any setClient for its client. Services are looked up by name
     * within that client.
     */
    void processSetService(Element setService, ConfigData config){
        final String servicename = getText(setService, "servicename");
        final String clientname = getText(setService, "clientname");

        ClientData clientdata = null;
        try {
            clientdata = config.getClientByName(clientname);
        } catch (IllegalArgumentException e) {
            debug("creating new clientdata section");
            clientdata = new ClientData();
            clientdata.setClientName(clientname);
            config.addClient(clientdata);
        }

        ServiceData servicedata = null;
        try {
            servicedata = clientdata.getServiceByName(servicename);
        } catch (IllegalArgumentException e){
            servicedata = new ServiceData();
            servicedata.setServiceName(servicename);
            clientdata.addService(servicedata);
        }

        for(Iterator sets=getSetters(setService).iterator(); sets.hasNext();){
            final Pair pair = (Pair)sets.next();
            if(pair.name == null || pair.value == null){
                logMsg("Null in setter name="+pair.name+" value="+pair.value+"' for client "
                       +clientname+" service "+servicename);
                continue;
            }
            debug("Setting "+pair.name+" = "+pair.value);
            if(pair.name.equals("serviceClassName")) {
                servicedata.setServiceClassName(pair.value);
            } else if(pair.name.equals("serviceInterval")){
                try {
                    // For example, "60" sets an interval of 60L. "1m" is logged and leaves the
                    // interval as it was.
                    servicedata.setServiceInterval(Long.parseLong(pair.value.trim()));
                } catch (NumberFormatException nfex){
                    logMsg("Non-numeric interval '"+pair.value+"' for client "+clientname
                           +" service "+servicename);
                }
            } else {
                logMsg("Unknown attribute '"+pair.name+"' for client "+clientname
                       +" service "+servicename);
            }
        }

        for(Iterator params=getSetParams(setService).iterator(); params.hasNext();){
            final Pair pair = (Pair)params.next();
            if(pair.name == null || pair.value == null){
                logMsg("Null in setParam name="+pair.name+" value="+pair.value+"" +
                       "' for client "+clientname+" service "+servicename);
                continue;
            }
            debug("Setting param "+pair.name+"="+pair.value);
            servicedata.setParameter(pair.name, pair.value);
        }

        // The service has already been added to its client, so this check only writes a log line.
        if(!servicedata.isValid()){
            logMsg("Processed incomplete service definition for service '"+servicename+"'" +
                   ", ignoring");
        }
    }

    // MMmm.. so close to copy and paste..
    protected Collection getSetters(Element e){
        return getNameValueElements(e, "set");
    }
    /**
     * Collects setParam elements, which become free-form parameters instead of fixed attributes.
     */
    protected Collection getSetParams(Element e){
        return getNameValueElements(e, "setParam");
    }
    /**
     * Same extraction for clearParam elements.
     */
    protected Collection getClearParams(Element e){
        return getNameValueElements(e, "clearParam");
    }

    /**
     * Matches descendants at any depth, not only direct children, and preserves document order.
     * The name comes from the name attribute and the value from the trimmed direct text. For
     * example, <setParam name="port"> 8080 </setParam> gives the pair ("port", "8080").
     */
    protected Collection getNameValueElements(Element e, String tagName){
        final ArrayList ret = new ArrayList();
        final NodeList nl = e.getElementsByTagName(tagName);
        for(int i=0; i<nl.getLength(); i++){
            final Element se = (Element)nl.item(i);
            Pair pair = new Pair();
            pair.name = se.getAttribute("name");
            pair.value = getTextContent(se);
            ret.add(pair);
        }
        return ret;
    }

    /**
     * Mutable holder for one extracted name and value; both fields start as null.
     */
    protected class Pair {
        public String name = null;
        public String value = null;
    }

    /**
     * Uses only the first matching descendant, and returns "" when there is none.
     */
    public static String getText(Element parentElt, String elementName){
        NodeList nl = parentElt.getElementsByTagName(elementName);
        Element e = (Element)nl.item(0);
        if(e != null){
            return getTextContent(e);
        }
        else return "";
    }

    /**
     * Same as getTextContentNoTrim, with surrounding whitespace removed.
     */
    public static String getTextContent(Element e){
        String s = getTextContentNoTrim(e);
        if(s != null) s = s.trim();
        return s;
    }

    /**
     * Joins only direct TEXT_NODE children, so nested element text and CDATA sections are left
     * out. For example, <a>x<b>y</b>z</a> gives "xz". An element with no text children gives "".
     */
    public static String getTextContentNoTrim(Element e){
        StringBuffer ret = new StringBuffer();
        NodeList nl = e.getChildNodes();
        for(int i=0; i<nl.getLength(); i++){
            Node n = nl.item(i);
            if(n.getNodeType() == Node.TEXT_NODE) ret.append(n.getNodeValue());
            // could assert that it was only text nodes but no biggie
        }
        return ret.toString();
    }
}
