/*
 * Static helpers that substitute a fallback when a request parameter is missing.
 */
package com.aldetec.toolkit.servlet;

import javax.servlet.http.HttpServletRequest;

public class ParameterDisplay {

  public static String replaceNullWithEmptyString(String parameter) {
    if (parameter == null) {
      return "";
    }
    return parameter;  
  }

  public static String getParameter(String name, String defaultValue, HttpServletRequest request) {
    String value = request.getParameter(name);
    // An empty string is treated like a missing parameter, so both cases return defaultValue.
    if ((value == null) || (value.equals(""))) {
      return defaultValue;  
    }
    return value;
  }

}
