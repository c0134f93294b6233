/*
 * Maps one row of the SystemProfile table to an object: the ResultSet constructor copies every
 * column into fields, and each setter writes one column through Controller.update keyed by the
 * inherited OID, then keeps the value that call returns. create refuses a name already present,
 * inserts a row of fixed defaults and re-reads it by OID, while findByName and findByOID build
 * instances from a fetched row. Notifications are not held in memory; getNotifications queries
 * SystemNotification rows for this profile's OID on each call. The showSBIE setting is stored as
 * text and converted from and to Boolean at the accessors.
 */
package com.aldetec.bie.persistent;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SystemProfile extends Identifiable {
  
  /**
   * Holds the stored text rather than a boolean; getShowSBIE parses it with Boolean.valueOf, so
   * null or any text other than "true" (in any case) reads as false.
   */
  private String showSBIE;
  public String getName() {
    return name;
  }
  
  public int getMaxThreads() {
    return maxThreads;
  }
  
  /**
   * The field is assigned only after Controller.update returns, so if the update throws
   * SQLException the in-memory value stays as it was; every setter below follows this pattern.
   */
  public void setMaxThreads(int maxThreads) throws SQLException {
    this.maxThreads = Controller.update( "SystemProfile", "maxThreads", maxThreads, this.OID);
  }
  
  public String getMailServer() {
    return mailServer;
  }
  
  public void setMailServer(String mailServer) throws SQLException {
    this.mailServer = Controller.update( "SystemProfile", "mailServer", mailServer, this.OID);
  }
  
  public String getAdminMailAddress() {
    return adminMailAddress;
  }
  
  public void setAdminMailAddress(String adminMailAddress) throws SQLException {
    this.adminMailAddress = Controller.update( "SystemProfile", "adminMailAddress", adminMailAddress, this.OID);
  }
  
  public long getMaxMessageSize() {
    return maxMessageSize;
  }
  
  public void setMaxMessageSize(long maxMessageSize) throws SQLException {
    this.maxMessageSize = Controller.update( "SystemProfile", "maxMessageSize", maxMessageSize, this.OID);
  }
  
  public long getMaxNotificationMailMessageSize() {
    return maxNotificationMailMessageSize;
  }
  
  /**
   * The column is named maxMailMessageSize, not after the field; create and the ResultSet
   * constructor use the same column name, so all three must change together.
   */
  public void setMaxNotificationMailMessageSize(long maxNotificationMailMessageSize) throws SQLException {
    this.maxNotificationMailMessageSize = Controller.update( "SystemProfile", "maxMailMessageSize", maxNotificationMailMessageSize, this.OID);
  }
  
  public String getLogLevel() {
    return logLevel;
  }
  
  public void setLogLevel(String logLevel) throws SQLException {
    this.logLevel = Controller.update( "SystemProfile", "logLevel", logLevel, this.OID);
  }
  
  public String getLogDirectory() {
    return logDirectory;
  }
  
  public void setLogDirectory(String logDirectory) throws SQLException {
    this.logDirectory = Controller.update( "SystemProfile", "logDirectory", logDirectory, this.OID);
  }
  
  public int getShutdownThreadWait() {
    return shutdownThreadWait;
  }
  
  public void setUseEmailAuthentication(int useEmailAuthentication) throws SQLException {
    this.useEmailAuthentication = Controller.update( "SystemProfile", "useEmailAuthentication", useEmailAuthentication, this.OID);
  }
  
  public int getUseEmailAuthentication() {
    return useEmailAuthentication;
  }
  
  public void setEmailAuthenticationPassword(String emailAuthenticationPassword) throws SQLException {
    this.emailAuthenticationPassword = Controller.update( "SystemProfile", "emailAuthenticationPassword", emailAuthenticationPassword, this.OID);
  }
  
  public String getEmailAuthenticationPassword() {
    return emailAuthenticationPassword;
  }
  
  public void setEmailAuthenticationUsername(String emailAuthenticationUsername) throws SQLException {
    this.emailAuthenticationUsername = Controller.update( "SystemProfile", "emailAuthenticationUsername", emailAuthenticationUsername, this.OID);
  }
  
  public String getEmailAuthenticationUsername() {
    return emailAuthenticationUsername;
  }
  
  /**
   * String.valueOf(boolean) yields exactly "true" or "false", which getShowSBIE reads back
   * unchanged.
   */
  public void setShowSBIE(boolean showSBIE) throws SQLException {
    this.showSBIE = Controller.update( "SystemProfile", "showSBIE", String.valueOf(showSBIE), this.OID);
  }
  
  /**
   * A Boolean argument resolves to String.valueOf(Object), so a null Boolean is stored as the text
   * "null", which getShowSBIE then reads as false.
   */
  public void setShowSBIE(Boolean showSBIE) throws SQLException {
    this.showSBIE = Controller.update( "SystemProfile", "showSBIE",  String.valueOf(showSBIE), this.OID);
  }
  
  public Boolean getShowSBIE() {
    return Boolean.valueOf(showSBIE);
  }
  
  public void setShutdownThreadWait(int shutdownThreadWait) throws SQLException {
    this.shutdownThreadWait = Controller.update( "SystemProfile", "shutdownThreadWait", shutdownThreadWait, this.OID);
  }
  
  /**
   * Each call runs a fresh query ordered by OID and hands the rows to
   * SystemNotification.activateNotifications, so the array reflects the table at the time of the
   * call.
   */
  public SystemNotification[] getNotifications() throws SQLException {
    Controller c = Controller.getInstance();
    PreparedStatement ps = c.prepare("select OID from SystemNotification where systemProfileOID=? order by OID");
    ps.setInt( 1, this.OID);
    return SystemNotification.activateNotifications( ps.executeQuery());
  }
  
  /**
   * Delegates entirely to the notification; this profile's fields are neither read nor changed.
   */
  public void removeNotification(SystemNotification notification) throws SQLException {
    notification.remove();
  }
  
  /**
   * adminMailAddress, maxMessageSize and maxNotificationMailMessageSize are not included in this
   * text.
   */
  public String toString() {
    return "SystemProfile: OID="
      +this.OID
      +" name="
      +name
      +" maxThreads="
      +maxThreads
      +" mailServer="
      +mailServer
      +" logLevel="
      +logLevel
      +" logDirectory="
      +logDirectory
      +" shutdownThreadWait="
      +shutdownThreadWait
      +" useEmailAuthentication="
      +useEmailAuthentication
      +"emailAuthenticationUsername="
      +emailAuthenticationUsername
      +" emailAuthenticationPassword="
      +emailAuthenticationPassword
	  + " showSBIE=" 
	  + showSBIE;
  }
  
  /**
   * Checks for the name first, then inserts a row with defaults: maxThreads 5, log level WARNING,
   * log directory "/", shutdown wait 10, email authentication 0, showSBIE "false", and null mail
   * server, admin address, username and password.
   */
  public static SystemProfile create(String name) throws SQLException {
    // test for existence of a row with the same name
    {
      Controller c = Controller.getInstance();
      PreparedStatement ps = c.prepare("select * from SystemProfile where name=?");
      ps.setString( 1, name);
      ResultSet rs = ps.executeQuery();
      boolean exists = rs.next();
      rs.close();
      // Throwing here happens before an OID is generated or any row is written.
      if ( exists == true) {
        throw new SQLException("Duplicate SystemProfile name '" + name + "'.");
      }
    }
    Controller c = Controller.getInstance();
    PreparedStatement ps = c.prepare("insert into SystemProfile (OID,name,maxThreads,mailServer,logLevel,logDirectory,shutdownThreadWait,adminMailAddress,maxMessageSize,maxMailMessageSize,useEmailAuthentication,emailAuthenticationUsername,emailAuthenticationPassword,showSBIE) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    int OID = Controller.generateOID("SystemProfile");
    ps.setInt( 1, OID);
    ps.setString( 2, name);
    ps.setInt( 3, 5);
    ps.setString( 4, null);
    ps.setString( 5, "WARNING");
    ps.setString( 6, "/");
    ps.setInt( 7, 10);
    ps.setString( 8, null);
    // 5*1024*1024 is evaluated as int, giving 5,242,880, then widened to long; the next line gives
    // 50*1024 = 51,200.
    ps.setLong( 9, 5*1024*1024);
    ps.setLong( 10, 50*1024);
    ps.setInt( 11, 0);
    ps.setString( 12, null);
    ps.setString( 13, null);
	ps.setString( 14, "false");
    ps.executeUpdate();
    // Returning a re-read instance rather than filling fields here means the object holds exactly
    // what the database stored.
    return new SystemProfile(OID);
  }
  
  /**
   * No cache is involved; every call reads the row again through the OID constructor.
   */
  public static SystemProfile findByOID( int OID) throws SQLException {
    return new SystemProfile(OID);
  }
  
  /**
   * Throws SQLException when no row matches; otherwise only the first row of the result is used,
   * and the ResultSet constructor closes the result set.
   */
  public static SystemProfile findByName( String name) throws SQLException {
    Controller c = Controller.getInstance();
    PreparedStatement ps = c.prepare("select * from SystemProfile where name=?");
    ps.setString( 1, name);

    ResultSet rs = ps.executeQuery();

    if ( rs.next() == false) {
      rs.close();
      throw new SQLException("No SystemProfile with name='" + name + "'.");
    }
    return new SystemProfile(rs);
  }
  
  private String name;
  
  private int maxThreads;
  
  private String mailServer;
  
  private String logLevel;
  
  private String logDirectory;
  
  private String adminMailAddress;
  
  private String emailAuthenticationUsername;
  
  private String emailAuthenticationPassword;
  
  private int shutdownThreadWait;
  
  private int useEmailAuthentication;
  
  private long maxMessageSize;
  
  private long maxNotificationMailMessageSize;
  
  /**
   * The ResultSet constructor reads columns without calling next, so the result of
   * Controller.fetchByOID must already be positioned on the row.
   */
  private SystemProfile( int OID) throws SQLException {
    this( Controller.fetchByOID( "SystemProfile", OID));
  }
  
  /**
   * Reads from the current row and closes rs at the end, so the caller must not use the result set
   * after this constructor returns.
   */
  private SystemProfile( ResultSet rs) throws SQLException {
    super( rs.getInt( "OID"));
    this.name = rs.getString( "name");
    this.maxThreads = rs.getInt( "maxThreads");
    this.mailServer = rs.getString( "mailServer");
    this.logLevel = rs.getString( "logLevel");
    this.logDirectory = rs.getString( "logDirectory");
    this.shutdownThreadWait = rs.getInt( "shutdownThreadWait");
    this.adminMailAddress = rs.getString( "adminMailAddress");
    this.maxMessageSize = rs.getLong( "maxMessageSize");
    this.maxNotificationMailMessageSize = rs.getLong( "maxMailMessageSize");
    this.useEmailAuthentication = rs.getInt( "useEmailAuthentication");
    this.emailAuthenticationPassword = rs.getString( "emailAuthenticationPassword");
	this.emailAuthenticationUsername = rs.getString( "emailAuthenticationUsername");
	this.showSBIE = rs.getString( "showSBIE");
    rs.close();
  }
}
