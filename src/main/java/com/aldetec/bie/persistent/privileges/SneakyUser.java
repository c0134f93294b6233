package com.aldetec.bie.persistent.privileges;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The internal system user whose credentials the server uses for its own requests and messaging
 * connections, read once from $xbotts.home/conf/internal-user.properties (keys username,
 * password).
 */
public class SneakyUser {

  private static SneakyUser instance;

  private String username;
  private String password;

  private SneakyUser() {
    Properties props = new Properties();
    try {
      InputStream in = new FileInputStream( new File( System.getProperty( "xbotts.home" ), "conf/internal-user.properties" ) );
      try {
        props.load( in );
      }
      finally {
        in.close();
      }
    }
    catch( Exception e ) {
      throw new IllegalStateException( "Cannot read conf/internal-user.properties: " + e.getMessage() );
    }
    username = props.getProperty( "username" );
    password = props.getProperty( "password" );
  }

  public static synchronized SneakyUser instance() {
    if (instance == null)
      instance = new SneakyUser();
    return instance;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }
}
