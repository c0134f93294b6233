/*
 * Records a processing run as a row of the Transaction table and offers counting, paging, lookup
 * and purging over those rows. Apart from setShortMessage, which goes through Controller.update,
 * each static method takes its own connection from DataSourceFactory and closes the result set,
 * statement and connection in a finally block. Instances come only from create, which inserts a
 * row with status 'NEW', or from load, which maps the current row of a query. Details are attached
 * by transaction OID and handled by TransactionDetail; clearLog removes details before
 * transactions.
 */
package com.aldetec.bie.persistent;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Transaction {
  
  /**
   * Private so that only create and load build instances, each setting the fields directly.
   */
  private Transaction() {
  }
  
  public int getOID() {
    return OID;
  }
  
  public Date getCreated() {
    return created;
  }
  
  public String getStatus() {
    return status;
  }
  
  public void setStatus(String status) throws SQLException {
  }
  
  public String getProcessId() {
    return processId;
  }
  
  public String getResourceName() {
    return resourceName;
  }
  
  public void setLongMessage(String longMessage) throws SQLException {
  }
  
  public void setLongMessage(Exception ex) throws SQLException {
  }
  
  public String getShortMessage() {
    return shortMessage;
  }
  
  public void setShortMessage(String shortMessage) throws SQLException {
    this.shortMessage = Controller.update( "Transaction", "shortMessage", shortMessage, this.OID);
  }
  
  /**
   * The new detail is not returned; it is read back through getDetails.
   */
  public void addDetail( String name, byte[] content) throws SQLException {
    TransactionDetail.create( this, name, content);
  }
  
  public TransactionDetail[] getDetails() throws SQLException {
    return TransactionDetail.findByTransaction( this);
  }
  
  /**
   * Counts rows whose resourceName equals the argument, which is the column create fills from its
   * processName parameter; count(*) always yields one row, so the unchecked next is enough.
   */
  public static int getCount(String processName) throws SQLException, IOException {
    Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      PreparedStatement ps = conn.prepareStatement("select count(*) from Transaction where resourceName = ?");
      s = ps;
      ps.setString(1, processName);
      rs = ps.executeQuery();
      rs.next();
      return rs.getInt(1);
    } finally {
      // Exceptions raised while closing are swallowed so they never replace the returned value or
      // an exception thrown in the try block.
      try { if (rs != null) rs.close(); if (s != null) s.close(); if (conn != null) conn.close(); } catch (Exception e) { }
    }
  }
  
  /**
   * Counts every row of the table, with no filter.
   */
  public static int getCount() throws SQLException, IOException {
    Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      s = conn.createStatement();
      ArrayList al = null;
      al = new ArrayList();
      rs = s.executeQuery("select count(*) from Transaction");
      rs.next();
      return rs.getInt(1);
    } finally {
      try { if (rs != null) rs.close(); if (s != null) s.close(); if (conn != null) conn.close(); } catch (Exception e) { }
    }
  }
  
  /**
   * Details are deleted first so no detail row is left pointing to a removed transaction; the
   * second assignment overwrites the first, so with 3 transactions and 7 details the result is 3.
   */
  public static int clearLog() throws SQLException, IOException {
    Connection conn = null;
    Statement stmt = null;
    int count=0;
    try {
      conn = DataSourceFactory.getConnection();
      stmt = conn.createStatement();
      count = stmt.executeUpdate("delete from TransactionDetail");
      count = stmt.executeUpdate("delete from Transaction");
      return count;
    } finally {
      try { if (stmt != null) stmt.close();  if (conn != null) conn.close(); } catch (Exception e) { }
    }
    
  }
  
  /**
   * The OID is concatenated into both statements; the result is the number of Transaction rows
   * deleted for it, 0 when none match.
   */
  public static int clearLog(int OID) throws SQLException, IOException {
    Connection conn = null;
    Statement stmt = null;
    int count=0;
    try {
      conn = DataSourceFactory.getConnection();
      stmt = conn.createStatement();
      count = stmt.executeUpdate("delete from TransactionDetail where transactionOID=" + OID);
      count = stmt.executeUpdate("delete from Transaction where OID=" + OID);
      return count;
    } finally {
      try { if (stmt != null) stmt.close();  if (conn != null) conn.close(); } catch (Exception e) { }
    }
    
  }
  
  /**
   * The OID comes from OIDGenerator before a connection is opened; resourceOID is always 0 and
   * created is stored as epoch milliseconds.
   */
  public static Transaction create(String processId, String processName) throws SQLException, IOException {
    Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    int incrementer = OIDGenerator.get("Transaction");
    try {
      conn = DataSourceFactory.getConnection();
      Date created = new Date();
      String sql = "insert into Transaction (OID,processId,resourceOID,resourceName,created,status) ";
      // The status is written as 'NEW' in SQL but not copied into the returned object, so
      // getStatus on it returns null until the row is loaded again.
      sql += "values (?,?,?,?,?,'NEW')";
      PreparedStatement ps = conn.prepareStatement(sql);
      s = ps;
      ps.setInt(1, incrementer);
      ps.setString(2, processId);
      ps.setInt(3, 0);
      ps.setString(4, processName);
      ps.setLong(5, created.getTime());
      ps.execute();
      // Commits only when auto-commit is off, because the connection is closed in the finally
      // block right after.
      if (!conn.getAutoCommit()) conn.commit();
      Transaction trans = new Transaction();
      trans.OID = incrementer;
      trans.resourceOID = 0;
      trans.resourceName = processName;
      trans.created = created;
      trans.processId = processId;
      return trans;
    } finally {
      try { if (rs != null) rs.close(); if (s != null) s.close(); if (conn != null) conn.close(); } catch (Exception e) { }
    }
  }
  
  /**
   * Filters on the processId column, newest first, and loads every matching row with no paging.
   */
  public static List findAllByResource(String processId) throws SQLException, IOException {
    Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      PreparedStatement ps = conn.prepareStatement("select * from Transaction where processId = ? order by created DESC");
      s = ps;
      ArrayList al = null;
      al = new ArrayList();
      ps.setString(1, processId);
      rs = ps.executeQuery();
      while (rs.next()) {
        al.add(load(rs));
      }
      return al;
    } finally {
      try { if (rs != null) rs.close(); if (s != null) s.close(); if (conn != null) conn.close(); } catch (Exception e) { }
    }
  }
  
  /**
   * Paging is done while reading rows: with rowStart 20 and maxRows 10, rows 0 to 19 are skipped,
   * rows 20 to 29 are loaded, and the loop stops once count reaches 30; maxRows 0 gives an empty
   * list.
   */
  public static List findAll(int rowStart, int maxRows) throws SQLException, IOException {
    Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      s = conn.createStatement();
      ArrayList al = null;
      al = new ArrayList();
      int count = 0;
      rs = s.executeQuery("select * from Transaction order by created DESC");
      // rs.next is called before the count test, so the cursor moves one row past the last loaded
      // row before the loop ends.
      while (rs.next() && count < rowStart+maxRows) {
        if (count >= rowStart)
          al.add(load(rs));

        count++;
      }
      return al;
    } finally {
      try { if (rs != null) rs.close(); if (s != null) s.close(); if (conn != null) conn.close(); } catch (Exception e) { }
    }
  }
  
  /**
   * Same client-side paging as findAll, limited to rows with the given processId.
   */
  public static List findAllByResource(String processId, int rowStart, int maxRows) throws SQLException, IOException {
    Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      PreparedStatement ps = conn.prepareStatement("select * from Transaction where processId = ? order by created DESC");
      s = ps;
      ArrayList al = null;
      al = new ArrayList();
      int count = 0;
      ps.setString(1, processId);
      rs = ps.executeQuery();
      while (rs.next() && count < rowStart+maxRows) {
        if (count >= rowStart)
          al.add(load(rs));

        count++;
      }
      return al;
    } finally {
      try { if (rs != null) rs.close(); if (s != null) s.close(); if (conn != null) conn.close(); } catch (Exception e) { }
    }
  }
  
  
  /**
   * When several rows share the processId, the one with the latest created value is returned; null
   * if none.
   */
  public static Transaction findByProcessId(String processId) throws SQLException, IOException {
    Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      PreparedStatement ps = conn.prepareStatement("select * from Transaction where processId = ? order by created DESC");
      s = ps;
      ps.setString(1, processId);
      rs = ps.executeQuery();
      if (!rs.next()) return null;
      return load(rs);
    } finally {
      try { if (rs != null) rs.close(); if (s != null) s.close(); if (conn != null) conn.close(); } catch (Exception e) { }
    }
  }
  
  /**
   * Returns null rather than throwing when no row has this OID.
   */
  public static Transaction findByOID(int OID) throws SQLException, IOException {
    Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      s = conn.createStatement();
      rs = s.executeQuery("select * from Transaction where OID = " + OID);
      if (!rs.next()) return null;
      return load(rs);
    } finally {
      try { if (rs != null) rs.close(); if (s != null) s.close(); if (conn != null) conn.close(); } catch (Exception e) { }
    }
  }
  
  private int OID;
  
  private int resourceOID;
  
  private String resourceName;
  
  private String status;
  
  private String longMessage;
  
  private String shortMessage;
  
  /**
   * Built from the created column, which holds epoch milliseconds.
   */
  private Date created;
  
  private String processId;
  
  /**
   * Reads the row the cursor is on without advancing it; callers must call next first.
   */
  private static Transaction load( ResultSet rs) throws SQLException, IOException {
    Transaction trans = new Transaction();

    trans.OID = rs.getInt("OID");
    trans.resourceOID = rs.getInt("resourceOID");
    trans.processId = rs.getString("processId");
    trans.resourceName = rs.getString("resourceName");
    trans.created = new java.util.Date(rs.getLong("created"));
    trans.status = rs.getString("status");
    trans.shortMessage = rs.getString("shortMessage");
    return trans;
  }
}
