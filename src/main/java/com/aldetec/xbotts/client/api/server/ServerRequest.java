/*
 * Sends a byte payload under a routing key through the messaging facade and waits for the reply,
 * which is returned as a ServerResponse. send checks the route, the size and the password before
 * any messaging work. Every failure becomes a TransferException, and the persistence Controller is
 * released on every exit.
 */
package com.aldetec.xbotts.client.api.server;

import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.commons.messaging.Message;
import com.aldetec.bie.commons.messaging.MessagingFacade;
import com.aldetec.bie.commons.messaging.MessagingFacadeFactory;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.toolkit.StringTools;
import com.aldetec.xbotts.client.api.MessageBase;
import com.aldetec.xbotts.client.runtime.ClientRuntime;

/**
 * A simple request that is sent to BIE as a message through the messaging
 * facade on the client's behalf.
 */

public class ServerRequest extends MessageBase
{
	// correlation id
	private int correlationId;

	/**
	 * With only a routing key, the payload is an empty array, never null.
	 */
	public ServerRequest(String routingKey) throws TransferException
	{
		message = "".getBytes();
		this.routingKey = routingKey;
	}

	public ServerRequest(String message, String routingKey)
			throws TransferException
	{
		this.message = message.getBytes();
		this.routingKey = routingKey;
	}

	public ServerRequest(byte[] message, String routingKey)
			throws TransferException
	{
		this.message = message;
		this.routingKey = routingKey;
	}

	/*
	 * Sends the message synchronously, using the credentials held in
	 * MessageBase.
	 */
	public ServerResponse send() throws TransferException
	{
        // This runs before any check, so even a rejected send records the username and password in
        // the shared userMap, replacing an earlier entry for that user.
        ClientRuntime.userMap.put(getUsername(), getPassword());
		if (StringTools.isNullOrEmpty(routingKey))
		{
			throw new TransferException(
					"The route key recieved was null or empty.  Check to see that the route key is specified in the request.");
		}

		// Treat a null message as empty
		if (message == null || message.length == 0)
		{
			// Null becomes an empty array, so the length check and setBytes below never see null.
			message = "".getBytes();
		}

		// The limit starts at Integer.MAX_VALUE, which no array length can exceed.
		if (message.length > ClientRuntime.getMaxMessageSize())
		{
			throw new TransferException(
					"Message from user " + username +
					" has exceeded the maximum message size. The request was rejected.");
		}

		if (getPassword() == null)
		{
			throw new TransferException(
					"Full credentials were not set by listener (missing password)");
		}

		try
		{
			SM.debug("Sending to route '" + routingKey + "'");

			Message jmsRequest = null, jmsResponse = null;
			MessagingFacade mf = null;
			MessagingFacadeFactory mff = null;
			// First get a facade
			mf = MessagingFacadeFactory.newInstance().newMessagingFacade();
			SM.debug("Got MessagingFacade");
			mf.setCredentials(getUsername(), getPassword());
			SM.debug("Set credentials");

			SM.debug("Creating new message");
			jmsRequest = new Message();
			jmsRequest.setBytes(message);
			// The routing key travels as the message name, and the username travels as a property.
			jmsRequest.setName(routingKey);
			jmsRequest.getProperties().put("username", getUsername());
			SM.debug("Sending message, eagerly awaiting response!");
			// Blocks until the reply arrives.
			jmsResponse = mf.sendSynchronous(jmsRequest);

			// Wrap the raw response bytes
			ServerResponse response = new ServerResponse();
			SM.debug("Retrieving response from JMS response");
			byte[] responseBytes = jmsResponse.getBytes();
			response.setMessage(responseBytes);
			SM.debug("Returning response");
			return response;
		}
		catch (Exception e)
		{
			SM.warning(e);
			throw new TransferException(e);
		}
		catch (Error error)
		{
			SM.warning("Gratuitously supressing an Error.  Whee!");
			Exception e = new Exception(error);
			SM.warning(e);
			throw new TransferException(e);
		}
		finally
		{

			try
			{
				// Runs after both success and failure; release errors are ignored so they don't
				// replace the result or the original exception.
				Controller.getInstance().release();
			}
			catch (Exception e)
			{
			}

		}
	}

}
