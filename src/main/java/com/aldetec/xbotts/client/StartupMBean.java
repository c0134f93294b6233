package com.aldetec.xbotts.client;

// Used with a jboss server to create an MBean style service

public interface StartupMBean {
    /**
     * Called by the JBoss container when the service starts and stops.
     */
    public void start() throws Exception;
    public void stop() throws Exception;
}
