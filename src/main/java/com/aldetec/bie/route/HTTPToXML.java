package com.aldetec.bie.route;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.dashboard.security.HTTPAuthenticator;
import com.aldetec.toolkit.nested.NestedQueryNode;
import com.aldetec.toolkit.xmlsvelte.DOMBuilder;
import com.aldetec.toolkit.xmlsvelte.Element;
import com.aldetec.xbotts.client.api.server.ServerRequest;
import com.aldetec.xbotts.client.api.server.ServerResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * A generic HTTP POST or GET Route listener 
 *
 * 
 */
public class HTTPToXML extends HttpServlet {
    /**
     * Initialize the servlet
     * 
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {
    }

    /**
     * handle a HTTP GET the same way as a HTTP POST
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// GET and POST share one handler, since the XML captures the method used.
    	doPost(request,response);
    }

    /**
     * answer a routed request
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Both enumerations below reuse this variable, first for parameter names and then for
        // header names.
        Enumeration em = null;
        String name = "";
        
    	// Used for placing the header information into an XML Document
    	boolean addElement = false;
    	
        // Get the user name and password from the authorization header
        HTTPAuthenticator httpa = new HTTPAuthenticator();
        // The credentials come from the authorization header, which is also copied into
        // headerInformation below.
        String username = httpa.parseUsername(request.getHeader("authorization"));
        String password = httpa.parsePassword(request.getHeader("authorization"));
        
        // Now authenticate the user name and password
        if (!httpa.authenticate(request, response)) {
            // On failure nothing is written here. Any response body comes from authenticate().
            SM.warning("Authentication failed in HTTP POST listener for user: "+username);
            return;
        }
        
        // Used for sending the requests name through BOTTS
        String routeId = request.getParameter("routeId");
        
        // See if a route id was parsed
        if(routeId==null || routeId.equals(""))
        	throw new ServletException("A Route id is required to run access this listener");
        
        // *****************************************************************
        // Enter the form parameters where the name/value pair is a String
        // *****************************************************************
        try {
        // This listener reads "routeId" rather than "routeID". The route id parameter is also
        // echoed among the form parameters. For example, ?routeId=r1&a=1&a=2&b=3 yields
        // <HTTPParameters
        // routeId="r1"><formParameters><routeId>r1</routeId><a><value>1</value><value>2</value></a><b>3</b></formParameters>…
        Element doc = new Element("HTTPParameters");
        doc.setAttribute("routeId", routeId);
        Element formElement = new Element("formParameters");
        
        // Get the parameter names
        em = request.getParameterNames();
    	// Parameter names become element names, with each character that an XML name cannot hold
    	// turned into '_'. A parameter with several values gets one value child per value, in
    	// request order.
    	while(em.hasMoreElements()) {
    		// Get the name
    		name = (String) em.nextElement();
    		// See if there is more than one value for this name
    		if(request.getParameterValues(name).length > 1) {
    			// Add an element for this name that has multiple childern 
    			Element nameElement = new Element(NestedQueryNode.xmlNameEscape(name));

    			// Go through all of the name's values and add them
    			// as a child element.
    			for(int i=0; i < request.getParameterValues(name).length; i++) {
    				nameElement.addChild("value").setText(request.getParameterValues(name)[i]);
    			}
    			
    			// Now add this child to formElement 
    			formElement.addChild(nameElement);
    		}
    		
    		// This name only has one value
    		else {
    			// Add this as a child to formElement
    			formElement.addChild(NestedQueryNode.xmlNameEscape(name)).setText(request.getParameter(name));
    		}
    	}
    	
    	// Add the formElement to the doc
    	doc.addChild(formElement);
    	
    	// ****************************************************************
        // Enter the header information where the name/value pair is a String
        // ****************************************************************
    	Element headerElement = new Element("headerInformation");
    	
    	// Get all header names
    	em = request.getHeaderNames();
    	// addElement turns true as soon as any header name is seen, even if every value is empty.
    	// In that case an empty headerInformation element is still added.
    	while(em.hasMoreElements()) {
    		// Indicate that the request has headers
    		addElement = true;
    		
    		// Get the name
    		name = (String) em.nextElement();
    		
    		// Make sure there is a value to add to the XML file
    		if(request.getHeader(name)!=null && !request.getHeader(name).equals("")) {
    			// Add this to the header element
    			headerElement.addChild(name).setText(request.getHeader(name));
    		}
    	}
    	
    	// Found headers so add them to the doc (XML Document)
        if(addElement)
        	doc.addChild(headerElement);
        
        // ****************************************************************
        // Now grab the other parts of the header information
        // ****************************************************************
        Element requestElement = new Element("requestParameters");
        
        // Get the HTTP method
        if(request.getMethod()!=null && !request.getMethod().equals("")) {
        	// Add the HTTP Method
        	requestElement.addChild("HTTPMethod").setText(request.getMethod());
        }        
        
        // Get authorization type
        if(request.getAuthType()!=null && !request.getAuthType().equals("")) {
        	// Add an element for the authorization type
        	requestElement.addChild("AuthType").setText(request.getAuthType());
        }
        
        // Get the Character Encoding
        if(request.getCharacterEncoding()!=null && !request.getCharacterEncoding().equals("")) {
        	// Add an element for the character encoding
        	requestElement.addChild("CharacterEncoding").setText(request.getCharacterEncoding());
        }
        
        // Get the Content Length
    	// Add an element for the content length
    	requestElement.addChild("ContentLength").setText(""+request.getContentLength());
        
        // Get the content type
        if(request.getContentType()!=null && !request.getContentType().equals("")) {
        	// Add an element for the content type
        	requestElement.addChild("ContentType").setText(request.getContentType());
        }
        
        // Get the context path
        if(request.getContextPath()!=null && !request.getContextPath().equals("")) {
        	// Add an element for the context path
        	requestElement.addChild("ContextPath").setText(request.getContextPath());
        }
        
        // Get the path info
        if(request.getPathInfo()!=null && !request.getPathInfo().equals("")) {
        	// Add an element for the path information
        	requestElement.addChild("PathInfo").setText(request.getPathInfo());
        }
        
        // Get the path translation
        if(request.getPathTranslated()!=null && !request.getPathTranslated().equals("")) {
        	// Add an element for the path translation
        	requestElement.addChild("PathTranslated").setText(request.getPathTranslated());
        }
        
        // Get the protocol
        if(request.getProtocol()!=null && !request.getProtocol().equals("")) {
        	// Add an element for the protocol
        	requestElement.addChild("Protocol").setText(request.getProtocol());
        }
        
        // Get the query string
        if(request.getQueryString()!=null && !request.getQueryString().equals("")) {
        	// Add an element for the query string
        	requestElement.addChild("QueryString").setText(request.getQueryString());
        }        
        
        // Get the Remote Address
        if(request.getRemoteAddr()!=null && !request.getRemoteAddr().equals("")) {
        	// Add an element for the remote address
        	requestElement.addChild("RemoteAddr").setText(request.getRemoteAddr());
        }
        
        // Get the Remote Host
        if(request.getRemoteHost()!=null && !request.getRemoteHost().equals("")) {
        	// Add an element for the remote host
        	requestElement.addChild("RemoteHost").setText(request.getRemoteHost());
        }
        
        // Get the Remote User
        if(request.getRemoteUser()!=null && !request.getRemoteUser().equals("")) {
        	// Add an element for the remote user
        	requestElement.addChild("RemoteUser").setText(request.getRemoteUser());
        }
        
        // Get the Request URI
        if(request.getRequestURI()!=null && !request.getRequestURI().equals("")) {
        	// Add an element for the request URI
        	requestElement.addChild("RequestURI").setText(request.getRequestURI());
        }
        
        // Get the Requested Session ID
        if(request.getRequestedSessionId()!=null && !request.getRequestedSessionId().equals("")) {
        	// Add an element for the requested session id 
        	requestElement.addChild("RequestedSessionId").setText(request.getRequestedSessionId());
        }
        
        // Get the Scheme
        if(request.getScheme()!=null && !request.getScheme().equals("")) {
        	// Add an element for the scheme
        	requestElement.addChild("Scheme").setText(request.getScheme());
        }
        
        // Get the Server Name
        if(request.getServerName()!=null && !request.getServerName().equals("")) {
        	// Add an element for the server name
        	requestElement.addChild("ServerName").setText(request.getServerName());
        }
        
        // Get the Server Port
    	// Add an element for the server port
    	requestElement.addChild("ServerPort").setText(""+request.getServerPort());
        
        // Get the Servlet Path
        if(request.getServletPath()!=null && !request.getServletPath().equals("")) {
        	// Add an element for the servlet path
        	requestElement.addChild("ServletPath").setText(request.getServletPath());
        }
        
        // Add the request parameters to the doc (XML Document)
        doc.addChild(requestElement);
            
            // Build the Form Document
            Document formDocument = DOMBuilder.buildDOMDocument(doc);
            
            // Set up a format for the outputter
            OutputFormat format = new OutputFormat(formDocument);
            
            // A stream for the outputter to output the document into
            StringWriter stringOut = new StringWriter();
    		// The serializer writes into an in-memory buffer. That text, not the message
    		// parameter, becomes the routed message.
    		XMLSerializer serial = new XMLSerializer(stringOut, format);
        	
    		// Output the document to the stream
    		serial.asDOMSerializer();
    		// Only the document element is serialized, starting from the HTTPParameters root.
    		serial.serialize(formDocument.getDocumentElement());
                    
            PrintWriter out = response.getWriter();
            // The request XML replaces the raw body as the message, so the route must expect this
            // HTTPParameters layout.
            ServerRequest sr = new ServerRequest(stringOut.toString(), routeId);
            sr.setUsername (username);
            sr.setPassword (password);
            
            ServerResponse sre = sr.send();
            // The route's reply is written back as the whole response body.
            out.print(new String(sre.getMessage()));
            out.flush();
        } catch (Exception e) {
            // Any failure while building the XML, serializing it or calling the route becomes a
            // ServletException.
            throw new ServletException(e);
        }
    }

    public String getServletInfo() {
        return "HTTPToXML Listener Service";
    }
}
