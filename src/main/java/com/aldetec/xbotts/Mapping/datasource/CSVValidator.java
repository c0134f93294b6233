/*
 * Validates the HEADERTAGS parameter: each header tag may hold only letters, digits, parentheses,
 * whitespace, dots, hyphens and underscores.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.util.List;
import java.util.Map;

public class CSVValidator extends DefaultConfigurationValidator {
	public void validate(List defaults, Map parameters) throws ConfigurationException
	{
		List headerNames = (List)parameters.get("HEADERTAGS");
		// Failures are recorded as errors, not thrown.
		super.validateStrings("^([a-zA-Z0-9\\(\\)\\s\\.\\-\\_]+)$", headerNames, "Header tag contains illegal markup");
	}
}
