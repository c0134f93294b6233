/*
 * Non-instantiable entry point whose newInstance returns whatever
 * DefaultJMSManagementConfig.instance() supplies.
 */
package com.aldetec.bie.commons.messaging;

public  class JMSManagementConfigFactory {
    private JMSManagementConfigFactory() {
    }

    public static JMSManagementConfig newInstance() throws Exception {
        return DefaultJMSManagementConfig.instance();
    }
}
