/*
 * Checked exception for configuration problems that carries either one message or a list of
 * messages.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationException extends Exception {
	public ConfigurationException()
	{
		super();
	}

	public ConfigurationException(List messages)
	{
		this.messages = messages;
	}

	public ConfigurationException(String msg)
	{
		super(msg);
	}

	/**
	 * Starts empty; the list constructor replaces it with the given list.
	 */
	List messages = new ArrayList();

	public List getMessages()
	{
		return messages;
	}
}
