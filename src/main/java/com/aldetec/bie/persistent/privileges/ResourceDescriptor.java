/*
 * Type tag for resources, compared by its type string. equals and hashCode use only that string,
 * so a descriptor rebuilt from the stored value "CHAIN" equals the CHAIN constant. WORKFLOW is the
 * same instance as CHAIN. Calling setType on a shared constant changes it for every holder, along
 * with its equals and hashCode.
 */
package com.aldetec.bie.persistent.privileges;

public class ResourceDescriptor   {

  public static final ResourceDescriptor CHAIN = new ResourceDescriptor("CHAIN");

  /** Chains and Workflows are interchangeable in this system */
  public static final ResourceDescriptor WORKFLOW = CHAIN;
  
  public static final ResourceDescriptor SUDO = new ResourceDescriptor("SUDO");

  public static final ResourceDescriptor JDBC_DATA_SOURCE = new ResourceDescriptor("JDBC_DATA_SOURCE");

  public static final ResourceDescriptor JDBC_DRIVER = new ResourceDescriptor("JDBC_DRIVER");

  public static final ResourceDescriptor LDAP_CONNECTION = new ResourceDescriptor("LDAP_CONNECTION");

  protected String type;

  protected ResourceDescriptor( String type ) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public void setType( String type ) {
    this.type = type;
  }

  public boolean equals( Object other ) {
    if (!(other instanceof ResourceDescriptor))
      return false;
    return type.equals( ( (ResourceDescriptor)other ).getType() );
  }

  public String toString() {
    return type;
  }

  public int hashCode() {
    return type.hashCode();
  }

} // end class ResourceDescriptor
