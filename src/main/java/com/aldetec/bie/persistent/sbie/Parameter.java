package com.aldetec.bie.persistent.sbie;

/**
 * A named parameter of an SBIE client or service; its index is its place among the parameters.
 */
public class Parameter {

  private String name;
  private String value;
  private int index;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  /** The parameter element of the configuration XML, as digesterConfig.xml reads it back. */
  public String toString() {
    return "<parameter name=\"" + ServiceData.escapeXml(name) + "\">" + ServiceData.escapeXml(value) + "</parameter>\n";
  }
}
