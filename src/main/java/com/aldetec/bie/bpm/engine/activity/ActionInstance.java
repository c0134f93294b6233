package com.aldetec.bie.bpm.engine.activity;

import com.aldetec.bie.bpm.bpml.lang.MessageInput;
import com.aldetec.bie.bpm.bpml.lang.MessageOutput;
import com.aldetec.bie.bpm.bpml.lang.Property;
import com.aldetec.bie.bpm.bpml.lang.SourceProperty;
import com.aldetec.bie.bpm.bpml.lang.Value;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.engine.activity.helpers.DataSourceFacade;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.commons.messaging.Message;
import com.aldetec.bie.commons.xmldb.XMLDBFacade;
import com.aldetec.bie.persistent.ActivityMetaData;
import com.aldetec.bie.plugin.PluginManager;
import com.aldetec.toolkit.interpolate.InterpolatedString;
import com.aldetec.xbotts.client.api.client.ClientRequest;
import com.aldetec.xbotts.client.api.client.ClientResponse;
import com.aldetec.xbotts.client.api.client.ClientService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jcsp.lang.Barrier;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmldb.api.modules.XMLResource;

/**
 * Client Service.
 *
 *
 */
public class ActionInstance extends AbstractActivityInstance {
	private Barrier eventActionBarrier = null;

	private boolean eventAction;

	private boolean exclusive = false;

	private boolean messageRecieved = false;

	protected Action action;

	protected boolean exceptionOccurred = false;

	protected Message exceptionMessage = null;

	protected XMLDBFacade xmldb = XMLDBFacade.newInstance();

	protected DataSourceFacade dsf = DataSourceFacade.newInstance();

	protected void setEventActionBarrier(Barrier barrier) {
		this.eventActionBarrier = barrier;
	}

	protected void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public boolean isExclusive() {
		return this.exclusive;
	}

	protected void setEventAction(boolean eventAction) {
		this.eventAction = eventAction;
	}

	public boolean isEventAction() {
		return this.eventAction;
	}

	/**
	 * Method messageRecieved. Tells whether this action has received a
	 * message.
	 *
	 * @return true once receive() has been called.
	 */
	public boolean messageRecieved() {
		return messageRecieved;
	}

	/**
	 * @see com.aldetec.bie.bpm.engine.activity.ActivityInstance#active()
	 */
	public void active() throws Exception {
		sendMessage();
	}

	/**
	 * Runs this action as a receiver. Only the first input and first output are used. It fires
	 * active, then completed or aborted, and rethrows any failure.
	 */
	public Message receive(Message request) throws Exception {
		// recording that a message has been recieved, incase we are the target
		// of a receive event, which
		// needs to be able to determine if this action fired.
		this.messageRecieved = true;
		try {
			fireStateChangedEvent("active");
			this.action = (Action) this.getActivity();
			byte[] messageBytes = request.getBytes();
			Iterator inputIter = action.getInputs().iterator();
			// The XPath result of the incoming message is stored in the context as the input's
			// property.
			if (inputIter.hasNext()) {
				MessageInput input = (MessageInput) inputIter.next();
				String propertyName = input.getProperty();
				Document inputMessage = dsf.getMessageAsDocument(messageBytes,
						input.getFormatter());
				String xpath = input.getXpath();
				Node value = this.evalXPath(inputMessage.getDocumentElement(),
						xpath);
				SM.debug("creating xmldb resource for '" + value + "'");
				XMLResource resource = xmldb.createResource(value, true);
				SM.debug("MessageInput: [" + propertyName + "] content: \n"
						+ resource.getContent());
				SM.debug("Content AS DOM: " + resource.getContentAsDOM());
				Value v = new Value();
				v.setXMLResource(resource);
				Property property = new Property();
				property.setName(propertyName);
				property.setValue(v);
				property.setFormatter(input.getFormatter());
				context.setProperty(property);
			}
			// Abort is checked before and after the sub-activities.
			checkAbortFlag();
			this.runSubActivities();
			checkAbortFlag();

			/* Properties to output message */
			List outputs = action.getOutputs();
			// build response message
			Iterator outputIter = outputs.iterator();
			if (outputIter.hasNext()) {
				MessageOutput output = (MessageOutput) outputIter.next();
				SourceProperty sp = output.getSource();
				// XXX should be a list of property names
				Property p = context.getProperty(sp.getProperty());
				// A missing source property aborts the action.
				if (p == null)
					throw new Exception("Property does not exist: "
							+ sp.getProperty());
				String xpath = output.getXpath();
				Value v = p.getValue();
				XMLResource resource = v.getXMLResource();
				// return as message
				resource.getContentAsDOM();
				byte[] resultMessageBytes = dsf.getMessageAsBytes(resource, p
						.getFormatter());
				Message resultMessage = new Message();
				resultMessage.setBytes(resultMessageBytes);
				fireStateChangedEvent("completed");
				return resultMessage;
			} else {
				// there is no output
				Message emptyResponse = new Message();
				// With no outputs, a fixed placeholder body is returned instead of empty bytes.
				emptyResponse.setBytes("BIE: no response".getBytes());
				fireStateChangedEvent("completed");
				return emptyResponse;
			}
		} catch (Exception ex) {
			fireStateChangedEvent("aborted");
			throw ex;
		}
	}

	/**
	 * Runs this action as a sender. The client service plugin is found through the activity
	 * metadata. The first output property is serialized as the request, and the service runs.
	 * Sub-activities follow, then the response is mapped into every input property.
	 */
	public void sendMessage() throws Exception {
		// Get Service

		SM.debug("ActionInstance: current context: " + this.getContextInstance());
		// XXX refactor with factory

		Action action = (Action) getActivity();
		
		String activityName = action.getAttribute("activityName");
		SM.debug("Got activity name '"+activityName+"' for id="+action.getId());
		ActivityMetaData amd = ActivityMetaData.findByName(activityName);
		String serviceName = amd.getClientServiceName();
		SM.debug("Got activity impl class name="+serviceName);
		
		Class serviceClass = PluginManager.getInstance().loadClass(serviceName);
		// A new service instance is created for each call, so the plugin class needs a public
		// no-arg constructor.
		ClientService cs = (ClientService) serviceClass.newInstance();

		// build request message
		// TODO this is only processing the first output.
		byte messageBytes[] = new byte[0];
		// With no outputs, dom stays null and the request body stays empty.
		Node dom = null;
		SM.debug("messageoutputs count="+action.getOutputs().size());
		Iterator outputIter = action.getOutputs().iterator();
		if (outputIter.hasNext()) {
			MessageOutput mo = (MessageOutput) outputIter.next();
			SM.debug("Got MessageOutput mo="+mo);
			SourceProperty sp = mo.getSource();
			SM.debug("Getting context prop for source property="
							+ sp.getProperty());
			Property p = this.getContextInstance().getProperty(
					sp.getProperty());
			if (p == null)
				throw new Exception("Property does not exist: "
						+ sp.getProperty());
			SM.debug("Property for output p=" + p.getName() + ", value="
					+ p.getValue().getXMLResource().getContent());
			SM.debug("Property as DOM: "
					+ p.getValue().getXMLResource().getContentAsDOM());
			dom = p.getValue().getXMLResource().getContentAsDOM();
			messageBytes = dsf.getMessageAsBytes(p.getValue()
					.getXMLResource(), p.getFormatter());
		}
		SM.debug("Action: message bytes:" + new String(messageBytes));
		
		ClientRequest requestMessage = createClientRequest(action.getAttributeMap());
		requestMessage.setMessage(messageBytes);
		requestMessage.setMessageObject(dom);

		// setting the username for the task
		try {
			// The username is optional; a failure to read it is only logged.
			requestMessage.setUsername(this.getContextInstance()
					.getPropertyValue("bie:username"));
		} catch (Exception e) {
			SM.warning(e);
		}
		
		// setting processID and process name for the task
		cs.setProcessId(this.getContextInstance().getPropertyValue(
				"bie:processId"));
		cs.setProcessName(this.getContextInstance().getPropertyValue(
				"bie:processName"));
		cs.setProcessContext(this.getContextInstance());
		
		// Set message input & output configuration on cs
		cs.setMessageOutputs( action.getOutputs() );
		cs.setMessageInputs( action.getInputs() );
		
		// run service
		checkAbortFlag();
		// Abort is checked on both sides of the service call.
		ClientResponse responseMessage = cs.runService(requestMessage);
		checkAbortFlag();

		// process sub activities
		// TODO : Perhaps this should be done before sending the client
		// service message.
		this.runSubActivities();

		// build response, create property from ouput
		Iterator inputIter = action.getInputs().iterator();
		while (inputIter.hasNext()) {
			MessageInput messageInput = (MessageInput) inputIter.next();
			SM.debug("adding input property: "
					+ messageInput.getProperty());
			Property p = new Property();
			p.setName(messageInput.getProperty());

			Document responseDocument = null;
			byte[] responseBytes = responseMessage.getMessage();
			// With no response bytes, the message object must be a DOM Node: a Document is used
			// as it is, any other node's owner document is used.
			if (responseBytes == null) {
				Node responseNode = (Node)responseMessage.getMessageObject();
				responseDocument = responseNode instanceof Document ? (Document) responseNode
						: responseNode.getOwnerDocument();
			} else {
				responseDocument = dsf.getMessageAsDocument(responseBytes,
						messageInput.getFormatter());
			}
			
			// An input with no response document is skipped rather than failing the action.
			if (responseDocument == null) {
				SM.warning("Client service returned no result for message input.");
				continue;
			}
			
			Node node = this.evalXPath(responseDocument
					.getDocumentElement(), messageInput.getXpath());
			XMLResource resource = xmldb.createResource(node, messageInput
					.getProperty(), true);
			Value v = new Value();
			v.setXMLResource(resource);
			p.setValue(v);
			p.setFormatter(messageInput.getFormatter());
			this.getContextInstance().setProperty(p);
		}
	}

	/**
	 * Create a client request from the Action configuration. Properties with an
	 * interpolation string are given the value of the property and then
	 * interpolated.
	 */
	private ClientRequest createClientRequest(Map props)
			throws Exception {

		// Attributes with null values are dropped. Every other attribute is interpolated from
		// context properties.
		Map newProps = new HashMap();
		Iterator pIt = props.keySet().iterator();
		while (pIt.hasNext()) {
			String name = (String) pIt.next();
			String value = (String) props.get(name);
			if (value == null)
				continue;
			InterpolatedString is = new InterpolatedString(value);
			Collection collection = is.getVariableNames();
			for (Iterator it = collection.iterator(); it.hasNext();) {
				String varName = (String) it.next();
				SM.debug("VARIABLE NAME is: " + varName + "\n");
				// "$" is never looked up as a property.
				if (varName.equals("$"))
					continue;
				// Every other variable must name an existing context property. Its value is
				// rendered through that property's formatter.
				Property p = context.getProperty(varName);
				// set the value of the property
				// XXX Assumes that the formatter will be String (rawString or
				// cdata)
				// XXX need to accomplish this with formatters. (or
				// InputStream?)
				XMLResource resource = p.getValue().getXMLResource();
				byte[] bytes = dsf.getMessageAsBytes(resource, p
						.getFormatter());
				// The bytes are decoded with the platform default charset.
				is.setVariable(varName, new String(bytes));
			}
			value = is.interpolate();
			newProps.put(name, value);
		}
		ClientRequest clientRequest = new ClientRequest();
		clientRequest.setProperties(newProps);
		return clientRequest;
	}
}
