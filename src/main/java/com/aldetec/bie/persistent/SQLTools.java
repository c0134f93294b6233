package com.aldetec.bie.persistent;

/**
 * Helpers for building SQL text.
 */
public class SQLTools {

  /**
   * Escape the String so that all apostrophes are "escaped"; null stays null.
   */
  public static String escape(String s) {
    if (s == null) return null;
    String retvalue = s;
    if (s.indexOf("'") != -1) {
      StringBuffer hold = new StringBuffer();
      char c;
      for (int i=0; i<s.length(); i++) {
        if ((c=s.charAt(i)) == '\'') { hold.append("''"); }
        else { hold.append(c); }
      }
      retvalue = hold.toString();
    } else { return retvalue; }
    return retvalue;
  }
}
