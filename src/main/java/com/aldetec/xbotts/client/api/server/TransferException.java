package com.aldetec.xbotts.client.api.server;

public class TransferException extends Exception
{

	public TransferException()
	{
	}

    /**
     * Creates a new instance with the given cause
     */
	public TransferException(Throwable t)
	{
		super(t);
	}

    /**
     * Creates a new instance with the given message.
     */

	public TransferException(String msg)
	{
		super(msg);
	}

}
