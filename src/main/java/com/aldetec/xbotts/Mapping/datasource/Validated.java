package com.aldetec.xbotts.Mapping.datasource;

/**
 * Facility to return an object's configuration validator.
 */

public interface Validated {
    /**
     * Returns the validator for this object's configuration.
     */
    public ConfigurationValidator getConfigurationValidator();
}
