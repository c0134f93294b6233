package com.aldetec.toolkit.servlet;

import com.aldetec.toolkit.StringTools;

/**
 * Some helper methods for jsp's
 */
public class JSPTools {

  public static String getChecked(String parameterValue, String matchValue) {
    if (StringTools.isNullOrEmpty(parameterValue)) {
      return "";
    } else {
      if (parameterValue.equals(matchValue)) {
        return "CHECKED";
      } else {
        return "";
      }
    }
  }

  public static String getSelected(String parameterValue, String matchValue) {
    if (StringTools.isNullOrEmpty(parameterValue)) {
      return "";
    } else {
      if (parameterValue.equals(matchValue)) {
        return "SELECTED";
      } else {
        return "";
      }
    }
  }

  /**
   * allow us to populate most checkbox groups by setting
   * parameterValue to the first value in each set, and in-line
   *
   */
  public static String getChecked(String parameterValue, String matchValue, String defaultIfNullOrEmpty) {
    if (StringTools.isNullOrEmpty(parameterValue)) {
      return defaultIfNullOrEmpty;
    } else {
      if (parameterValue.equals(matchValue)) {
        return "CHECKED";
      } else {
        return "";
      }
    }
  }

}
