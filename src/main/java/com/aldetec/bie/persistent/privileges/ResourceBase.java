/*
 * Shared state and storage for resources. The OID, name, description and descriptor live in
 * memory. Properties are name/value rows in the ResourceProperty table, keyed by resourceOID. Each
 * database method opens its own connection from DataSourceFactory, runs plain SQL with text passed
 * through SQLTools.escape, and closes everything in a finally block that ignores close errors.
 * commitObject writes only the description back, so setName and setResourceDescriptor change this
 * object alone. getProperty, getPropertiesList, setProperty, hasProperty and remove use the
 * current OID, which must be set by the constructor or setOID first.
 */
package com.aldetec.bie.persistent.privileges;

import com.aldetec.bie.persistent.DataSourceFactory;
import com.aldetec.bie.persistent.OIDGenerator;
import com.aldetec.bie.persistent.SQLTools;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ResourceBase implements Resource {

  private ResourceDescriptor rd;

  private String name;
  private int oid;
  private String description;

  /**
   * Refilled from the database by hasProperty on each call.
   */
  private Map properties;

  protected ResourceBase() {
  }

  protected ResourceBase( int oid, String name, ResourceDescriptor rd ) {
    this.oid = oid;
    this.name = name;
    this.rd = rd;
  }

  /**
   * get resource descriptor
   */
  public ResourceDescriptor getResourceDescriptor() {
    return rd;
  }

  public void setResourceDescriptor(ResourceDescriptor rd) {
    this.rd=rd;
  }
  
  /**
   * set resource OID
   */
  public void setOID( int OID ) {
    this.oid = OID;
  }

  /**
   * Return resource OID
   */
  public int getOID() {
    return oid;
  }

  /**
   * @return resource name
   */
  public String getName() {
    return name;
  }

  /**
   * sets resource name. Does not update database!
   */
  public void setName(String newName) {
    name=newName;
  }
  
  /**
   * @return this resource's user-supplied description
   */
  public String getDescription() {
    return description;
  }

  /** update Descripion */
  public void setDescription( String description ) {
    this.description = description;
  }

  /**
   * @param name Property name
   * @return property value, or null if not set
   */
  public String getProperty( String name ) throws SQLException,
                                                  IOException {
    Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      s = conn.createStatement();
      // Only the first matching row is read; no row gives null.
      String sql = "select value from ResourceProperty where name = '" + SQLTools.escape( name ) + "' and resourceOID=" + oid;
      rs = s.executeQuery( sql );
      if (!rs.next()) {
        return null;
      }
      else {
        return rs.getString( "value" );
      }
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
        if (conn != null)
          conn.close();
      }
      catch( Exception e ) {
      }
    }
  }

  /**
   * retrieves a list of the resource properties in a property list
   */
  public Map getPropertiesList() throws SQLException,
                                                  IOException {

    Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      s = conn.createStatement();
      HashMap hm = new HashMap();
      String sql = "select * from ResourceProperty where resourceOID=" + oid;
      rs = s.executeQuery( sql );
      while (rs.next()) {
        // A later row with the same name overwrites an earlier one in the map; no rows gives an
        // empty map.
        hm.put( rs.getString( "name" ), rs.getString( "value" ) );
      }
      return hm;
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
        if (conn != null)
          conn.close();
      }
      catch( Exception e ) {
      }
    }
  }

  /**
   * set resource Property. Adds if necessary!
   */
  public void setProperty( String name,
                           String value ) throws SQLException,
                                                 IOException {
    Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      s = conn.createStatement();
      // The select decides between update and insert; running the next SQL on the same Statement
      // implicitly closes this result set under JDBC rules.
      String sql = "select value from ResourceProperty where name = '" + SQLTools.escape( name ) + "' and resourceOID=" + oid;
      rs = s.executeQuery( sql );
      if (rs.next()) {
        sql = "update ResourceProperty set value ='" + SQLTools.escape( value ) + "' where name ='" + SQLTools.escape( name ) + "' and resourceOID = " + oid;
        s.execute( sql );
      }
      else {
        // New rows take their OID from OIDGenerator under the ResourceProperty key; unlike remove
        // and commitObject, no explicit commit is made here.
        int incrementer = OIDGenerator.get("ResourceProperty");
        sql = "insert into ResourceProperty (OID,resourceOID,name,value) values(" + incrementer + "," + oid + ",'" + SQLTools.escape( name ) + "','" + SQLTools.escape( value ) + "')";
        s.execute( sql );
      }
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
        if (conn != null)
          conn.close();
      }
      catch( Exception e ) {
      }
    }
  }

  /**
   * remove resource
   */
  public void remove() throws SQLException,
                              IOException {
    Connection c = null;
    Statement s = null;
    try {
      c = DataSourceFactory.getConnection();
      s = c.createStatement();
      // Deletes the resource row, its role links and its properties on one connection. The commit
      // is made only when auto-commit is off; with auto-commit on, each delete is committed on its
      // own.
      String sql = "delete from Resources where OID=" + oid;
      s.execute( sql );
      sql = "delete from Role_Resource where resourceOID=" + oid;
      s.execute( sql );
      sql = "delete from ResourceProperty where resourceOID=" + oid;
      s.execute( sql );
      if (!c.getAutoCommit())
        c.commit();

    }
    finally {
      try {
        if (s != null)
          s.close();
        if (c != null)
          c.close();
      }
      catch( Exception e2 ) {
      }
    }
  }

  /**
   * updates stored object.
   */
  public void commitObject() throws SQLException,
                                             IOException {
    Connection c = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      c = DataSourceFactory.getConnection();
      s = c.createStatement();
      // Only the description is written, so a resource renamed with setName keeps its old name in
      // the table.
      String sql = "update Resources set description='" + SQLTools.escape( description ) + "' where OID=" + oid;
      s.execute( sql );
      if (!c.getAutoCommit())
        c.commit();
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
        if (c != null)
          c.close();
      }
      catch( Exception e2 ) {
      }
    }
  }

  /**
   * checks whether a property is set in the current resource
   */
  public boolean hasProperty(String name) throws SQLException,IOException {
  	String val;
		// Reloads all properties on every call and compares names case-insensitively, so
		// hasProperty("URL") is true when a row named "url" exists.
		this.properties=this.getPropertiesList();
		Iterator iterator = this.properties.keySet().iterator();
		while (iterator.hasNext()){
			val = (String) iterator.next();
			if (name.equalsIgnoreCase(val))
				return true;
		}
		return false;
  }

  /** removes the property from the set
   */
  public void removeProperty(int master_oid, String name) throws SQLException, IOException {
  	Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      s = conn.createStatement();
      // Deletes by the master_oid argument, not this resource's OID; a name with no row deletes
      // nothing and raises no error.
      String sql = "delete from ResourceProperty where name ='" + SQLTools.escape( name ) + "' and resourceOID=" + master_oid;
      s.executeUpdate( sql );
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
        if (conn != null)
          conn.close();
      }
      catch( Exception e ) {
      }
    }
  }

  public void removeProperties(int master_oid) throws SQLException, IOException {
    Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      s = conn.createStatement();
      // Removes every property row of the resource with OID master_oid in one statement.
      String sql = "delete from ResourceProperty where resourceOID=" + master_oid;
      s.executeUpdate( sql );
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (s != null) s.close();
        if (conn != null) conn.close();
      }
      catch( Exception e ) {
      }
    }
  }

}
