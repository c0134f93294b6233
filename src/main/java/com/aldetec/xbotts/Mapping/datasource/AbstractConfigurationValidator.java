/*
 * Base validator: subclasses add messages to the shared errors list in validate, and runValidator
 * throws them together as one ConfigurationException when any were added.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractConfigurationValidator implements ConfigurationValidator {
	List errors = new ArrayList();
	public List getErrors() {
		return errors;
	}

	public void runValidator(List defaults, Map params) throws ConfigurationException {
		validate(defaults, params);
		if (errors.size() > 0) {
			throw new ConfigurationException(errors);
		}
	}

	public abstract void validate(List defaults, Map params) throws ConfigurationException;
}
