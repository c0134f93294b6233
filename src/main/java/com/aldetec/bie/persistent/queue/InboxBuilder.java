/*
 * Loads and creates Inbox objects from rows of the Queue table over JDBC. Each public method opens
 * its own connection from DataSourceFactory, runs one statement, turns the current row into an
 * Inbox through load, and closes the result set, statement and connection in its finally block.
 * findByName and findByOID throw SQLException when no row matches. The two getInbox overloads
 * instead fall back to create, so a user's inbox is made the first time it is asked for. create
 * takes a fresh OID from OIDGenerator, inserts the row and builds the Inbox from those same values
 * without reading it back.
 */
package com.aldetec.bie.persistent.queue;

import com.aldetec.bie.persistent.DataSourceFactory;
import com.aldetec.bie.persistent.OIDGenerator;
import com.aldetec.bie.persistent.SQLTools;
import com.aldetec.bie.persistent.privileges.User;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InboxBuilder
{
    public static Inbox findByName(String name) throws SQLException, IOException
{
 Connection conn = null;
 Statement s = null;
 ResultSet rs = null;
 try
  {
   conn = DataSourceFactory.getConnection();
   s = conn.createStatement();
   // The name goes through SQLTools.escape before it is placed inside the quotes; if several rows
   // share a name, only the first returned row is used.
   rs = s.executeQuery("select * from Queue where name = '"+SQLTools.escape(name)+"'");
   if(rs.next())
    {
     return load(rs);
    }
   else throw new SQLException("Queue "+name+" not found.");
  }
 finally
  {
   try
    {
     if(rs != null) rs.close();
     if(s != null) s.close();
     if(conn != null) conn.close();
    } catch(Exception e){}
  }
}
    /**
     * Returns a raw List of Inbox objects in the order the database returns them; an empty table
     * gives an empty list, not null.
     */
    public static List findAll() throws SQLException, IOException
{
 Connection conn = null;
 Statement s = null;
 ResultSet rs = null;
 try
  {
   conn = DataSourceFactory.getConnection();
   s = conn.createStatement();
   rs = s.executeQuery("select * from Queue");
   ArrayList al = new ArrayList();
   while(rs.next())
    {
     al.add(load(rs));
    }
   return al;
  }
 finally
  {
   try
    {
     if(rs != null) rs.close();
     if(s != null) s.close();
     if(conn != null) conn.close();
    } catch(Exception e){}
  }
}
    /**
     * OID is an int, so it is appended to the query unquoted; a missing id is reported as
     * SQLException rather than as null.
     */
    public static Inbox findByOID(int OID) throws SQLException, IOException
{
 Connection conn = null;
 Statement s = null;
 ResultSet rs = null;
 try
  {
   conn = DataSourceFactory.getConnection();
   s = conn.createStatement();
   rs = s.executeQuery("select * from Queue where OID = "+OID);
   if(rs.next())
    {
     return load(rs);
    }
   else throw new SQLException("Queue id "+OID+" not found");
  }
 finally
  {
   try
    {
     if(rs != null) rs.close();
     if(s != null) s.close();
     if(conn != null) conn.close();
    } catch(Exception e){}
  }
}
    /**
     * Matches only queues whose owner is a User with this OID; when none exists, create inserts
     * one, so on success the result is never null.
     */
    public static Inbox getInbox(User user) throws SQLException, IOException
{
 Connection conn = null;
 Statement s = null;
 ResultSet rs = null;
 try
  {
   conn = DataSourceFactory.getConnection();
   s = conn.createStatement();
   rs = s.executeQuery("select * from Queue where ownerOID = "+user.getOID()+" and ownerType='User'");
   if(rs.next())
    {
     return load(rs);
    }
   else return create(user);
  }
 finally
  {
   try
    {
     if(rs != null) rs.close();
     if(s != null) s.close();
     if(conn != null) conn.close();
    } catch(Exception e){}
  }
}
    /**
     * Same lookup as getInbox(User), but the User object needed for the insert is fetched with
     * User.findByOID only when no queue row exists.
     */
    public static Inbox getInbox(int userOID) throws SQLException, IOException
{
 Connection conn = null;
 Statement s = null;
 ResultSet rs = null;
 try
  {
   conn = DataSourceFactory.getConnection();
   s = conn.createStatement();
   rs = s.executeQuery("select * from Queue where ownerOID = "+userOID+" and ownerType='User'");
   if(rs.next())
    {
     return load(rs);
    }
   else return create(User.findByOID(userOID));
  }
 finally
  {
   try
    {
     if(rs != null) rs.close();
     if(s != null) s.close();
     if(conn != null) conn.close();
    } catch(Exception e){}
  }
}
    /**
     * The OID is taken before any connection is opened, and the returned Inbox mirrors the
     * inserted values, so no select follows the insert.
     */
    private static Inbox create(User user) throws SQLException, IOException
{
 Connection conn = null;
 Statement s = null;
 ResultSet rs = null;
 int incrementer = OIDGenerator.get("Queue");
 Inbox inbox;
 try
  {
   conn = DataSourceFactory.getConnection();
   s = conn.createStatement();
   Date created = new Date();
   String sql = "insert into Queue (OID,name,type,ownerOID,ownerType) ";
   // The queue name is the user name plus " Inbox": a user named alice gets "alice Inbox", typed
   // USER_INBOX and owned by ownerType 'User'.
   sql = sql+"values ("+incrementer+",'"+SQLTools.escape(user.getUserName())+" Inbox','USER_INBOX',"+user.getOID()+",'User')";
   s.execute(sql);
   inbox = new Inbox("QueueRecord");
   inbox.setOID(incrementer);
   inbox.setType("USER_INBOX");
   inbox.setOwnerType("User");
   inbox.setOwnerOID(user.getOID());
   inbox.setName(user.getUserName()+" Inbox");
   return inbox;
  }
 finally
  {
   try
    {
     if(rs != null) rs.close();
     if(s != null) s.close();
     if(conn != null) conn.close();
    } catch(Exception e){}
  }
}
    /**
     * The caller must already have moved rs onto a row; only the five columns OID, type, ownerOID,
     * ownerType and name are copied.
     */
    private static Inbox load(ResultSet rs) throws SQLException, IOException
{
 Inbox inbox = new Inbox("QueueRecord");
 inbox.setOID(rs.getInt("OID"));
 inbox.setType(rs.getString("type"));
 inbox.setOwnerOID(rs.getInt("ownerOID"));
 inbox.setOwnerType(rs.getString("ownerType"));
 inbox.setName(rs.getString("name"));
 return inbox;
}
}
