/*
 * Abstract factory whose newInstance always returns a JBossJMSManagementFacadeFactory, which then
 * builds ManagementFacade instances.
 */
package com.aldetec.bie.commons.messaging;

public abstract class ManagementFacadeFactory {

	public static ManagementFacadeFactory newInstance() {
		return new JBossJMSManagementFacadeFactory();
	}

	public abstract ManagementFacade newManagementFacade();
}
