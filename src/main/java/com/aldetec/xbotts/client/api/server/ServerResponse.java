/*
 * Holds a reply from the server side: the payload and routing key sit in MessageBase's fields, and
 * the message id is kept here.
 */
package com.aldetec.xbotts.client.api.server;

import com.aldetec.xbotts.client.api.MessageBase;

public class ServerResponse  extends MessageBase
{

	public ServerResponse()
	{
	}

	public ServerResponse(String routingKey, int messageID,byte[] message)
	{
		// super targets the inherited fields; the same-named private fields below shadow them and
		// are not assigned.
		super.routingKey = routingKey;
		this.messageID = messageID;
		super.message = message;
	}

	private  int messageID;

    private  String routingKey;

    private byte[] message;

	public int getMessageID() {
		return messageID;
	}



}
