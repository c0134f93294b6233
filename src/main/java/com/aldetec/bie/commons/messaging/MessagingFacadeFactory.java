/*
 * Abstract factory; newInstance always returns a JMSFacadeFactory, so newMessagingFacade yields
 * JMSFacade instances.
 */
package com.aldetec.bie.commons.messaging;

public abstract class MessagingFacadeFactory {

	protected MessagingFacadeFactory() {
	}

	public static MessagingFacadeFactory newInstance() {
		return new JMSFacadeFactory();
	}

	public abstract MessagingFacade newMessagingFacade();
}
