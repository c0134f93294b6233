/*
 * Wraps a client service's reply as bytes; the String constructor encodes with the platform
 * default charset.
 */
package com.aldetec.xbotts.client.api.client;

import com.aldetec.xbotts.client.api.MessageBase;

public class ClientResponse  extends MessageBase
{

	public ClientResponse()
	{
	}

	public ClientResponse(byte[] message)
	{
		this.message = message;
	}

	public ClientResponse(String message)
	{
    	this.message = message.getBytes();
	}




}
