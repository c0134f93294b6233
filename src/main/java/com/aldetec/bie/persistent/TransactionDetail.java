/*
 * Stores a named binary attachment of a transaction in the TransactionDetail table. The
 * constructor loads only metadata and the content length computed in SQL, and getContent queries
 * the bytes on every call. create inserts a row and re-reads it by OID, while findByTransaction
 * and findLastByTransaction look up OIDs first and construct each detail from them. Creation time
 * is stored in seconds and turned back into milliseconds on load.
 */
package com.aldetec.bie.persistent;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionDetail extends Identifiable {
  
  public String getName() {
    return name;
  }
  
  /**
   * Every call queries the database; any SQLException, including a missing row, yields an empty
   * array, so callers cannot tell a failure from empty content.
   */
  public byte[] getContent() {
	try{
      Controller c = Controller.getInstance();
      PreparedStatement ps = c.prepare("select content from TransactionDetail where OID=?");
      ps.setInt( 1, this.OID);
      ResultSet rs = ps.executeQuery();
		
      if ( rs.next() == false) {
        rs.close();
        throw new SQLException("No content for OID " + this.OID);
      }
      byte[] bytes = rs.getBytes("content");
      rs.close();
      return bytes;
	} catch(SQLException e) {
		return new byte[0];
	}
  }
  
  public long getContentLength() {
    return contentlength;
  }
  
  public Date getCreationTime() {
    return creationTime;
  }
  
  public String toString() {
    return "TransactionDetail: OID="
      +this.OID
      +" name="
      +name
      +" creationTime="
      +creationTime;
  }
  
  /**
   * Reached through Transaction.addDetail; the returned object is rebuilt from the database by the
   * OID constructor.
   */
  protected static TransactionDetail create( Transaction transaction, String name, byte[] content) throws SQLException {
    Controller c = Controller.getInstance();
    PreparedStatement ps = c.prepare("insert into TransactionDetail (OID,transactionOID,name,content,creationTime) values(?,?,?,?,?)");
    int OID = Controller.generateOID("TransactionDetail");
    ps.setInt( 1, OID);
    ps.setInt( 2, transaction.getOID());
    ps.setString( 3, name);
    ps.setBytes( 4, content);
    // Stores whole seconds: 12,345 ms becomes 12, so the milliseconds are lost when read back.
    ps.setLong( 5, new Date().getTime()/1000);
    ps.executeUpdate();
    return new TransactionDetail(OID);
  }
  
  /**
   * Deletes the row by OID and reports nothing, so an unknown OID passes silently.
   */
  public static void deleteMark( int OID) throws SQLException {
    Controller c = Controller.getInstance();
    PreparedStatement ps = c.prepare("delete from TransactionDetail where OID=?");
    ps.setInt( 1, OID);
    ps.executeUpdate();
  }
  
  public static TransactionDetail findByOID( int OID) throws SQLException {
    return new TransactionDetail(OID);
  }
  
  /**
   * OIDs are collected and the result set closed before any detail is built, because each
   * TransactionDetail constructor runs its own query.
   */
  protected static TransactionDetail[] findByTransaction( Transaction transaction) throws SQLException {
    Controller c = Controller.getInstance();
    PreparedStatement ps = c.prepare("select OID from TransactionDetail where transactionOID=? order by OID");
    ps.setInt( 1, transaction.getOID());
    ResultSet rs = ps.executeQuery();
    List OIDs = new ArrayList(); 
    TransactionDetail[] details;
    while(rs.next()) {
      OIDs.add( new Integer( rs.getInt( 1)));
    }
    rs.close();
    details = new TransactionDetail[ OIDs.size()];
    for ( int i = 0; i < details.length; i++) {
      details[ i] = new TransactionDetail( ((Integer) OIDs.get( i)).intValue());
    }
    return details;
  }
  
  /**
   * Ordering by OID descending makes the first row the most recently inserted OID; returns null
   * when the transaction has no details.
   */
  protected static TransactionDetail findLastByTransaction( Transaction transaction) throws SQLException {
    Controller c = Controller.getInstance();
    PreparedStatement ps = c.prepare("select OID from TransactionDetail where transactionOID=? order by OID DESC");
    ps.setInt( 1, transaction.getOID());
    ResultSet rs = ps.executeQuery();
    TransactionDetail detail;
    detail = ( rs.next() ? new TransactionDetail( rs.getInt( 1)) : null);
    rs.close();
    return detail;
  }
  
  private String name;
  
  /**
   * Set to null by the constructor; getContent reads bytes from the database instead of this
   * field.
   */
  private byte[] content;
  
  private long contentlength;
  
  /**
   * Initialised here so the constructor can call setTime on it.
   */
  private Date creationTime = new Date();
  
  private int transactionOID;
  
  private TransactionDetail( int OID) throws SQLException {
    super( OID);
    Controller c = Controller.getInstance();
    // length(content) is computed by the database, so the size is known without transferring the
    // bytes.
    PreparedStatement ps = c.prepare("select transactionOID, name, creationTime, length(content) as contentLength from TransactionDetail where OID=?");

    ps.setInt( 1, this.OID = OID);
    ResultSet rs = ps.executeQuery();

    if ( rs.next() == false) {
      rs.close();
      throw new SQLException("No TransactionDetail found with an OID of " + OID + ".");
    }

    this.transactionOID = rs.getInt("transactionOID");
    this.name = rs.getString("name");
    this.content = null;
    this.contentlength = rs.getLong("contentLength");
    // Converts the stored seconds back to milliseconds: a stored 12 becomes 12,000 ms.
    this.creationTime.setTime( rs.getLong("creationTime") * 1000);
    rs.close();
  }
}
