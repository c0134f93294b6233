package com.aldetec.bie.commons.messaging;

/**
 * Returns new instances of the JBoss JMS management facade.
 * 
 * @see ManagementFacadeFactory
 * @see ManagementFacade
 */
public class JBossJMSManagementFacadeFactory
    extends ManagementFacadeFactory
{

    protected JBossJMSManagementFacadeFactory()
    {
    }

    public ManagementFacade newManagementFacade()
    {
        // Each call returns a new facade, which does its own lazy setup on first use.
        return new JBossJMSManagementFacade();
    }
}
