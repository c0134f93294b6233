/*
 * Loads an XML resource from the classpath with external entities and DTD loading turned off, then
 * reads the first bpm-queues element. From it come three MBean ObjectNames and a security element,
 * which the getters then expose. instance() is the only way to build an object, since the
 * constructor is private. The setters are protected, so code outside the class and its package can
 * only read the values.
 */
package com.aldetec.bie.commons.messaging;

import java.io.IOException;
import java.io.InputStream;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The default implementation. This class reads in the
 * conf/jms-management-config.xml and creates the necessary ObjectNames.
 * 
 * @see JMSManagementConfig
 * 
 */
public class DefaultJMSManagementConfig implements JMSManagementConfig
{
	
	/**
	 * The path is resolved by the current thread's context class loader, not against the file
	 * system, so the file must be on that loader's classpath.
	 */
	public final static String CONF_FILE = "conf/jms-management-config.xml";
	
	protected ObjectName destinationManager;
	protected ObjectName securityManager;
	protected ObjectName stateManager;
	
	/**
	 * Taken from the first security element inside the first SecurityConf element and still
	 * attached to the parsed document.
	 */
	protected Element securityConf;

	protected void setDestinationManager(ObjectName destinationManager) {
		this.destinationManager = destinationManager;
	}
	public ObjectName getDestinationManager() {
		return destinationManager;
	}
	protected void setSecurityManager(ObjectName securityManager) {
		this.securityManager = securityManager;
	}
	public ObjectName getSecurityManager() {
		return securityManager;
	}
	protected void setStateManager(ObjectName stateManager) {
		this.stateManager = stateManager;
	}
	public ObjectName getStateManager() {
		return stateManager;
	}
	protected void setSecurityConf(Element securityConf) {
		this.securityConf = securityConf;
	}
	public Element getSecurityConf() {
		return securityConf;
	}
	
	private DefaultJMSManagementConfig()
	{
	}
	
	/**
	 * Set only when the bpm-queues element has a cache attribute of true; otherwise every call to
	 * instance() re-reads and re-parses the resource.
	 */
	private static DefaultJMSManagementConfig cachedInstance = null;
	
	protected static DefaultJMSManagementConfig instance () 
		throws IOException, ParserConfigurationException, SAXException,
			MalformedObjectNameException
	{
		if (cachedInstance != null)
			return cachedInstance;
		
		DefaultJMSManagementConfig self = new DefaultJMSManagementConfig();
		
		InputStream is = Thread.currentThread().getContextClassLoader()
			.getResourceAsStream(CONF_FILE);
			
		if(is == null)
			throw new IOException("Could not locate " + CONF_FILE);
		
		Document configuration;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			configuration = dbf.newDocumentBuilder().parse(is);
		}
		finally
		{
			// Closing in finally releases the stream even when parsing throws.
			is.close();
		}
		// Only the first bpm-queues element is read; if there is none, item(0) yields null and the
		// next line fails with a NullPointerException.
		Element bpmQueues = (Element) configuration.getElementsByTagName("bpm-queues").item(0);
			
		// The ObjectName constructor throws MalformedObjectNameException when the element text is
		// not a valid name.
		self.setDestinationManager(new ObjectName(getNodeText(bpmQueues, "DestinationManager")));
		self.setStateManager(new ObjectName(getNodeText(bpmQueues, "StateManager")));
		self.setSecurityManager(new ObjectName(getNodeText(bpmQueues, "SecurityManager")));
		
		NodeList nl = bpmQueues.getElementsByTagName("SecurityConf");
		Element e = (Element) nl.item(0);
		self.setSecurityConf((Element) e.getElementsByTagName("security").item(0));
		// getAttribute returns an empty string for a missing attribute, which new Boolean treats
		// as false. Only a case-insensitive "true" turns caching on, so cache="TRUE" caches and
		// cache="yes" does not.
		String cachePolicy = bpmQueues.getAttribute("cache");
		if(new Boolean(cachePolicy).booleanValue())
			cachedInstance = self;
		return self;
	}
	/**
	 * Joins the text and CDATA children of the first descendant element named tagname. For
	 * example, text "  a:" followed by CDATA "b=c " yields "a:b=c".
	 */
	protected static String getNodeText(Element configuration, String tagname)
	{
		NodeList nl = configuration.getElementsByTagName(tagname);
		Element e = (Element) nl.item(0);
		NodeList kids = e.getChildNodes();
		StringBuffer text = new StringBuffer();
		for(int i = 0; i < kids.getLength(); i++)
		{
			Node n = kids.item(i);
			// CharacterData covers text, CDATA and comment nodes; comment nodes are skipped.
			// Surrounding whitespace is trimmed after joining.
			if(n instanceof CharacterData && n.getNodeType() != Node.COMMENT_NODE)
			{
				text.append(n.getNodeValue());
			}
		}
		return text.toString().trim();
	}
}
