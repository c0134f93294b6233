/*
 * Carries a request to a client service: the destination and message id are kept here, while the
 * routing key and payload bytes go into the fields inherited from MessageBase.
 */
package com.aldetec.xbotts.client.api.client;

import com.aldetec.xbotts.client.api.MessageBase;

public class ClientRequest extends MessageBase
{

	public ClientRequest()
	{
	}

	public ClientRequest(String destination, String routingKey, int messageID,byte[] message)
	{
		this.destination = destination;
		this.routingKey = routingKey;
		this.messageID = messageID;
		this.message = message;
	}

	private  int messageID;

    private  String destination;

    public String getDestination()
    {
        return destination;
    }

	public int getMessageID() {
		return messageID;
	}

}
