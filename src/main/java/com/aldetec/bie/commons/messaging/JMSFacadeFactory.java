/*
 * Concrete factory that MessagingFacadeFactory.newInstance returns; each call yields a new
 * JMSFacade with no open connection.
 */
package com.aldetec.bie.commons.messaging;

public class JMSFacadeFactory extends MessagingFacadeFactory {
	protected JMSFacadeFactory() {
	}
	public MessagingFacade newMessagingFacade() {
		return new JMSFacade();
	}
}
