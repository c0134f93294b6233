package com.aldetec.xbotts.Mapping.datasource;

import java.util.List;
import java.util.Map;

/**
 * Each Data Source type can implement this interface to provide a validator for
 * the Data Source properties.
 */
public interface ConfigurationValidator {
	/**
	 * Reports invalid data source properties by throwing ConfigurationException.
	 */
	public void runValidator(List defaults, Map parameters) throws ConfigurationException;
}
