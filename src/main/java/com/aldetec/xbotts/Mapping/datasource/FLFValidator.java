package com.aldetec.xbotts.Mapping.datasource;

import java.util.List;
import java.util.Map;

/**
 * Validates the configuration of a fixed length field datasource.
 */
public class FLFValidator extends DefaultConfigurationValidator
{
  /**
   * Perform additional FLF datasouce validation.  In particular, the header
   * names cannot contain any tag-related characters.
   */
  public void validate(List defaults, Map parameters) throws ConfigurationException
  {
    // Each header name must be one or more letters, digits, parentheses, whitespace, dots, hyphens
    // or underscores. "Last Name" passes and "a<b" does not.
    List headerNames = (List) parameters.get(FLFParserConfig.PROP_HEADER_NAMES);
    super.validateStrings("^([a-zA-Z0-9\\(\\)\\s\\.\\-\\_]+)$", headerNames, "Header tag contains illegal markup");
  }
}
