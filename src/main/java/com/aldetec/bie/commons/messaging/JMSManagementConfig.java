/*
 * Accessors for the JMX object names of the destination, security and state manager services, plus
 * a security configuration DOM element.
 */
package com.aldetec.bie.commons.messaging;

import javax.management.ObjectName;

import org.w3c.dom.Element;

public interface JMSManagementConfig {
    Element getSecurityConf();
    ObjectName getDestinationManager();
    ObjectName getSecurityManager();
    ObjectName getStateManager();
}
