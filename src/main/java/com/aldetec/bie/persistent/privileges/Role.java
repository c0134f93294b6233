/*
 * Keeps roles in table Roles and their links to users in Role_User and to resources in
 * Role_Resource, all keyed by the role's OID. Every query and update opens its own connection
 * through execute or includes and closes it, with no transaction across calls. Finders build Role
 * objects from rows; membership and grant methods write at once, while the description reaches the
 * table only through commitObject.
 */
package com.aldetec.bie.persistent.privileges;

import com.aldetec.bie.persistent.DataSourceFactory;
import com.aldetec.bie.persistent.OIDGenerator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A group of users granted a set of resources: a row of table Roles, with its members in
 * Role_User and its grants in Role_Resource. create inserts the row at once and membership
 * changes are written at once; setDescription is written by commitObject.
 */
public class Role {

  private int oid;
  private String name;
  private String description;

  private Role( int oid, String name, String description ) {
    this.oid = oid;
    this.name = name;
    this.description = description;
  }

  public static Role create( String name ) throws SQLException, IOException {
    // The id comes from OIDGenerator under key "Roles" before the row is inserted with an empty
    // description.
    Role role = new Role( OIDGenerator.get( "Roles" ), name, "" );
    role.execute( "insert into Roles (OID,name,description) values (?,?,'')", new Object[] { new Integer( role.oid ), name } );
    return role;
  }

  public static Role findByOID( int oid ) throws SQLException, IOException {
    ArrayList roles = find( "select * from Roles where OID=" + oid );
    if (roles.isEmpty())
      throw new SQLException( "No role found with an OID of " + oid + "." );
    return (Role)roles.get( 0 );
  }

  public static ArrayList findAll() throws SQLException, IOException {
    return find( "select * from Roles order by OID" );
  }

  private static ArrayList find( String sql ) throws SQLException, IOException {
    Connection c = DataSourceFactory.getConnection();
    try {
      ResultSet rs = c.createStatement().executeQuery( sql );
      ArrayList roles = new ArrayList();
      // Roles come back in the order the query gives; findAll orders them by OID.
      while (rs.next())
        roles.add( new Role( rs.getInt( "OID" ), rs.getString( "name" ), rs.getString( "description" ) ) );
      rs.close();
      return roles;
    }
    finally {
      c.close();
    }
  }

  public int getOID() {
    return oid;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription( String description ) {
    this.description = description;
  }

  public void commitObject() throws SQLException, IOException {
    // Rewrites the name as well, which has no setter here, so it writes back the name the object
    // was created or read with.
    execute( "update Roles set name=?, description=? where OID=?", new Object[] { name, description, new Integer( oid ) } );
  }

  /** Deletes the role with its memberships and grants. */
  public void remove() throws SQLException, IOException {
    // The same one-element key binds all three deletes; each runs on its own connection, so a
    // failure part way leaves the earlier deletes done.
    Object[] key = new Object[] { new Integer( oid ) };
    execute( "delete from Roles where OID=?", key );
    execute( "delete from Role_User where roleOID=?", key );
    execute( "delete from Role_Resource where roleOID=?", key );
  }

  public boolean isUserIncluded( int userOID ) throws SQLException, IOException {
    return includes( "select * from Role_User where roleOID=? and userOID=?", userOID );
  }

  public boolean isResourceIncluded( int resourceOID ) throws SQLException, IOException {
    return includes( "select * from Role_Resource where roleOID=? and resourceOID=?", resourceOID );
  }

  public void addUser( User user ) throws SQLException, IOException {
    // Checking first keeps a user from being linked twice; the check and the insert are separate
    // calls on separate connections.
    if (!isUserIncluded( user.getOID() ))
      execute( "insert into Role_User (roleOID,userOID) values (?,?)", pair( user.getOID() ) );
  }

  public void removeUser( User user ) throws SQLException, IOException {
    // Deleting a link that does not exist changes no rows and raises nothing.
    execute( "delete from Role_User where roleOID=? and userOID=?", pair( user.getOID() ) );
  }

  public void addResource( Resource resource ) throws SQLException, IOException {
    if (!isResourceIncluded( resource.getOID() ))
      execute( "insert into Role_Resource (roleOID,resourceOID) values (?,?)", pair( resource.getOID() ) );
  }

  public void removeResource( Resource resource ) throws SQLException, IOException {
    execute( "delete from Role_Resource where roleOID=? and resourceOID=?", pair( resource.getOID() ) );
  }

  /**
   * The role's oid goes first, matching the roleOID=? then other-OID=? order of every two-argument
   * statement here.
   */
  private Object[] pair( int otherOID ) {
    return new Object[] { new Integer( oid ), new Integer( otherOID ) };
  }

  private boolean includes( String sql, int otherOID ) throws SQLException, IOException {
    Connection c = DataSourceFactory.getConnection();
    try {
      PreparedStatement ps = prepare( c, sql, pair( otherOID ) );
      ResultSet rs = ps.executeQuery();
      // True when at least one link row matches the pair.
      boolean found = rs.next();
      rs.close();
      ps.close();
      return found;
    }
    finally {
      c.close();
    }
  }

  private void execute( String sql, Object[] args ) throws SQLException, IOException {
    Connection c = DataSourceFactory.getConnection();
    try {
      PreparedStatement ps = prepare( c, sql, args );
      ps.executeUpdate();
      ps.close();
    }
    finally {
      c.close();
    }
  }

  private static PreparedStatement prepare( Connection c, String sql, Object[] args ) throws SQLException {
    PreparedStatement ps = c.prepareStatement( sql );
    // JDBC parameters start at 1, so args[0] binds the first '?'; setObject lets Integer and
    // String arguments share one loop.
    for (int i = 0; i < args.length; i++)
      ps.setObject( i + 1, args[i] );
    return ps;
  }
}
