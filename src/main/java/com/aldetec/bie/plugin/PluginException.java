package com.aldetec.bie.plugin;

/**
 * A bundle could not be deployed, undeployed or handled by a plugin listener.
 */
public class PluginException extends Exception {

    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
