/*
 * Checked exception the nested-expression parser throws for malformed brace text.
 */
package com.aldetec.toolkit.nested;

public class ParseException extends java.lang.Exception {

  public ParseException(String message) {
    super(message);
  }

}
