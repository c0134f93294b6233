/*
 * Starts or stops the client, either from a server that calls start and stop on this object or
 * from the command line through main. start requires bie.home or xbotts.home and then runs main
 * with no arguments. main doubles the backslashes in xbotts.home, then either attempts a shutdown
 * call or initializes the client runtime. stop only prints every system property.
 */
package com.aldetec.xbotts.client;

import com.aldetec.xbotts.client.runtime.ClientRuntime;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

// Jboss Server startup style MBeans
public class Startup implements StartupMBean {
    
    public void start() throws Exception {

        String args[] = new String[0];
        String bieHome = System.getProperty("bie.home");
        
        if(bieHome == null) {
            bieHome = System.getProperty("xbotts.home");
        }
            
        if(bieHome == null) {
            throw new Exception("bie.home environment variable is not set");
        }
        
        System.out.println("calling startup");
        
        main(args);
    }

    
    
    public void stop() throws Exception {
        System.out.println("called stop");
        
        Properties props = System.getProperties();
        Set set = props.keySet();
        Iterator it = set.iterator();
        
        while(it.hasNext()) {
            String name = (String) it.next();
            System.out.print(name + " - ");
            System.out.println(props.getProperty(name));
        }
    }
    
    public static void main(String arg[]) throws Exception {
        
        if(System.getProperty("xbotts.home") == null) {
            throw new Exception("xbotts.home is null");
        }
        
        // Doubles every backslash: the regex matches one literal backslash and the replacement
        // writes two, so C:\app becomes C:\\app. Each call to main doubles them again.
        Pattern pattern = Pattern.compile("\\\\");
        Matcher matcher = pattern.matcher(System.getProperty("xbotts.home"));
        System.setProperty("xbotts.home", matcher.replaceAll("\\\\\\\\"));

        if(arg.length > 0 && arg[0].equals("-shutdown")) {
            try {
            // Unless the COMPILER_HACK system property is set, this throws straight away. The
            // catch prints the trace and main returns without contacting the server.
            if(System.getProperty("COMPILER_HACK")==null) {
              throw new Exception ("XXX use jboss/tc mbean, not server.xml");
            }
                 
                File f = new File(System.getProperty("xbotts.home") + "/services/webserver/conf/server.xml");
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
                
                String exprStr = "Service[@name=\"BIE\"]/Connector[@secure=\"false\"]";
                // The XPath is relative to the root element and picks the first non-secure
                // Connector of the Service named BIE. If nothing matches, connNode is null and the
                // NullPointerException that follows is caught below.
                Element connNode = (Element) XPathAPI.selectSingleNode(doc.getDocumentElement(), exprStr);

                // This port builds a localhost URL for the Shutdown service. The Axis call sends
                // no arguments and expects a string back, which is discarded.
                String bindPort = connNode.getAttribute("port");
                
                // This block replicates what would happen if we manually invoked the
                // soap admin method for shutdown.
                /////////////////////////////////////////////////////////////////////////
                String endPointURL = "http://localhost:" + bindPort + "/services/Shutdown";
                String method = "shutdown";
                
                Service service = new Service();
                Call call = (Call) service.createCall();
                call.setTargetEndpointAddress(new URL(endPointURL));
                call.setOperationName(method);
                call.setReturnType(XMLType.XSD_STRING);
                call.invoke(new Object[] {});
                /////////////////////////////////////////////////////////////////////////
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            // The shutdown path always returns here, so the runtime is never initialized in the
            // same run.
            return;
        }
        
        ClientRuntime.getRuntime().init();
    }
}
