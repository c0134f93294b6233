package com.aldetec.bie.persistent.privileges;

import com.aldetec.bie.persistent.DataSourceFactory;
import com.aldetec.bie.persistent.OIDGenerator;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A BIE user, a row of table Users. create inserts the row at once; the setters change memory
 * only and commitObject writes them. The passphrase is kept as its SHA digest in hex.
 */
public class User {

  private int oid;
  private String userName;
  private String passphrase;
  private String name;
  private String emailAddress;
  private boolean active;

  private User() {
  }

  /** A new, inactive user. */
  public static User create( String username, String password ) throws SQLException, IOException {
    User u = new User();
    u.oid = OIDGenerator.get( "Users" );
    u.userName = username;
    u.setPassphrase( password );
    Connection c = DataSourceFactory.getConnection();
    try {
      PreparedStatement ps = c.prepareStatement( "insert into Users (OID,userName,passphrase,active) values (?,?,?,0)" );
      ps.setInt( 1, u.oid );
      ps.setString( 2, username );
      ps.setString( 3, u.passphrase );
      ps.executeUpdate();
      ps.close();
    }
    finally {
      c.close();
    }
    return u;
  }

  public static User findByOID( int oid ) throws SQLException, IOException {
    return find( "select * from Users where OID=?", new Integer( oid ) );
  }

  public static User findByName( String username ) throws SQLException, IOException {
    return find( "select * from Users where userName=?", username );
  }

  public static ArrayList findAll() throws SQLException, IOException {
    Connection c = DataSourceFactory.getConnection();
    try {
      ResultSet rs = c.createStatement().executeQuery( "select * from Users order by userName" );
      ArrayList users = new ArrayList();
      while (rs.next())
        users.add( load( rs ) );
      rs.close();
      return users;
    }
    finally {
      c.close();
    }
  }

  private static User find( String sql, Object key ) throws SQLException, IOException {
    Connection c = DataSourceFactory.getConnection();
    try {
      PreparedStatement ps = c.prepareStatement( sql );
      ps.setObject( 1, key );
      ResultSet rs = ps.executeQuery();
      if (!rs.next())
        throw new SQLException( "No user found for " + key + "." );
      User u = load( rs );
      rs.close();
      ps.close();
      return u;
    }
    finally {
      c.close();
    }
  }

  private static User load( ResultSet rs ) throws SQLException {
    User u = new User();
    u.oid = rs.getInt( "OID" );
    u.userName = rs.getString( "userName" );
    u.passphrase = rs.getString( "passphrase" );
    u.name = rs.getString( "name" );
    u.emailAddress = rs.getString( "emailAddress" );
    u.active = rs.getInt( "active" ) == 1;
    return u;
  }

  public int getOID() {
    return oid;
  }

  public String getUserName() {
    return userName;
  }

  public String getName() {
    return name;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress( String emailAddress ) {
    this.emailAddress = emailAddress;
  }

  public boolean isActive() {
    return active;
  }

  public void activate() {
    active = true;
  }

  public void deactivate() {
    active = false;
  }

  public boolean checkPassphrase( String passphrase ) {
    return passphrase != null && digest( passphrase ).equals( this.passphrase );
  }

  public void setPassphrase( String passphrase ) {
    this.passphrase = digest( passphrase );
  }

  private static String digest( String text ) {
    try {
      byte[] d = MessageDigest.getInstance( "SHA" ).digest( text.getBytes( "UTF-8" ) );
      StringBuffer hex = new StringBuffer();
      for (int i = 0; i < d.length; i++)
        hex.append( Integer.toHexString( 0x100 | ( d[i] & 0xff ) ).substring( 1 ) );
      return hex.toString();
    }
    catch( NoSuchAlgorithmException e ) {
      throw new IllegalStateException( e.getMessage() );
    }
    catch( java.io.UnsupportedEncodingException e ) {
      throw new IllegalStateException( e.getMessage() );
    }
  }

  public void commitObject() throws SQLException, IOException {
    Connection c = DataSourceFactory.getConnection();
    try {
      PreparedStatement ps = c.prepareStatement( "update Users set passphrase=?, name=?, emailAddress=?, active=? where OID=?" );
      ps.setString( 1, passphrase );
      ps.setString( 2, name );
      ps.setString( 3, emailAddress );
      ps.setInt( 4, active ? 1 : 0 );
      ps.setInt( 5, oid );
      ps.executeUpdate();
      ps.close();
    }
    finally {
      c.close();
    }
  }

  /** Deletes the user and its role memberships. */
  public void remove() throws SQLException, IOException {
    Connection c = DataSourceFactory.getConnection();
    try {
      PreparedStatement ps = c.prepareStatement( "delete from Users where OID=?" );
      ps.setInt( 1, oid );
      ps.executeUpdate();
      ps.close();
      ps = c.prepareStatement( "delete from Role_User where userOID=?" );
      ps.setInt( 1, oid );
      ps.executeUpdate();
      ps.close();
    }
    finally {
      c.close();
    }
  }
}
