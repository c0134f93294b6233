package com.aldetec.xbotts.client.api.client;

import com.aldetec.bie.bpm.bpml.lang.Property;
import com.aldetec.bie.bpm.engine.activity.ContextInstance;

import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmldb.api.modules.XMLResource;

public abstract class AbstractClientService implements ClientService
{

	/**
	 * Context fields, set through the mutators below.
	 */
	protected String processId;

	protected String processName;

	protected ContextInstance context;

	protected List messageOutputs;

	protected List messageInputs;

	/**
	 * Accessors and mutators for the context fields.
	 */
	public void setProcessId(String processId)
	{
		this.processId = processId;
	}

	public void setProcessName(String processName)
	{
		this.processName= processName;
	}

	public void setProcessContext(ContextInstance context)
	{
		this.context = context;
	}

	public ContextInstance getProcessContext()
	{
		return context;
	}

	public void setMessageOutputs(List messageOutputs)
	{
		this.messageOutputs = messageOutputs;
	}

	public List getMessageOutputs(){
		return messageOutputs;
	}

	public void setMessageInputs(List messageInputs)
	{
		this.messageInputs = messageInputs;
	}

	public List getMessageInputs()
	{
		return messageInputs;
	}

	/**
	 * Get the document element of the XML content of the named context property.
	 * @param messageName name of the property to return.
	 * @return the Element
	 * @throws Exception
	 */
	public Element getContextPropertyObject(String messageName) throws Exception
	{
		Property p = getProcessContext().getProperty(messageName);

		XMLResource resource =  p.getValue().getXMLResource();

		Node n = resource.getContentAsDOM();

		return n.getOwnerDocument().getDocumentElement();
	}

	/**
	 * Not supported; always returns "UNSUPPORTED OP".
	 *
	 * @param name
	 *            property name
	 * @return a fixed marker string
	 * @throws Exception
	 */
	public String getContextProperty(String name) throws Exception
	{
		return "UNSUPPORTED OP";
	}

	/**
	 * convenience method to get the text in a Node. Determines the Node type
	 * and works appropriately.
	 *
	 * @param node
	 * @return the node Text
	 */
	private String getNodeText(Node node)
	{
		if (node instanceof CharacterData)
		{
			return node.getNodeValue();
		}
		else if (node instanceof Element)
		{
			Element elem = (Element) node;
			StringBuffer ret = new StringBuffer();

			NodeList nl = elem.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++)
			{
				Node n = nl.item(i);
				if (n instanceof CharacterData)
				{
					ret.append(n.getNodeValue());
				}
			}
			return ret.toString().trim();
		}
		else if (node instanceof Attr)
		{
			Attr attr = (Attr) node;
			return attr.getValue();
		}
		return null;

	}

	/**
	 * Not supported; always returns "NOT SUPPORTED".
	 *
	 * @param name
	 *            name of the message
	 * @return a fixed marker string
	 */
	public String getContextMessage(String name) throws Exception
	{
		return "NOT SUPPORTED";
	}

	/**
	 * Clients must override this method. They receive a client request and
	 * must return a client response.
	 *
	 * @param request
	 * @throws Exception
	 */
	abstract public ClientResponse runService(ClientRequest request)
			throws Exception;


}
