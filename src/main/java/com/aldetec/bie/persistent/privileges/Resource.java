package com.aldetec.bie.persistent.privileges;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

/**
 * Named, typed entry that roles grant access to, with string properties stored per resource.
 */
public interface Resource {

  /**
   * @return resource OID
   */
  public int getOID();

  /** set OID */
  public void setOID(int OID);

  /**
   * @return resource's name
   */
  public String getName();

  /**
   * @return resource's user-supplied description
   */
  public String getDescription();

  /** update Descripion */
  public void setDescription( String description );

  /** remove resource */
  public void remove() throws SQLException,
                                        IOException;
  /** updates stored object. */
  public void commitObject() throws SQLException,
                                    IOException;
  /**
   * @param name Property name
   * @param value Property value
   */
  public void setProperty( String name,
                           String value ) throws SQLException,
                                                 IOException;

  /**
   * retrieves one property from the list
   */
  public String getProperty( String name )throws SQLException,
                                                 IOException;

  /**
   * retrieves a list of the resource properties in a property list
   */
  public Map getPropertiesList() throws SQLException,
                                         IOException;
  
  /**
   * ResourceBase changes only the in-memory name here; its commitObject stores just the
   * description.
   */
  public void setName(String newName);
  
  public void setResourceDescriptor(ResourceDescriptor rd);
  
  public ResourceDescriptor getResourceDescriptor();

  /**
   * ResourceBase compares property names ignoring case.
   */
  public boolean hasProperty(String name) throws SQLException,
                                    IOException;

  /** removes the property from the set
   */
  void removeProperty(int master_oid, String name) throws SQLException, IOException;

  /**
   * Both removal methods act on the master_oid passed in, not on this resource's own OID.
   */
  void removeProperties(int master_oid) throws SQLException, IOException;
  

}
