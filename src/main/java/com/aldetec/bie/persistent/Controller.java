/*
 * Gives each thread its own database connection, opened through DataSourceFactory on the thread's
 * first getInstance() call and kept in a static map keyed by Thread until release(). The static
 * helpers fetch rows, generate OIDs from the Incrementer table and update single columns, all
 * through the calling thread's Controller. That Controller's prepare() caches one
 * PreparedStatement per SQL string. Because a thread's work all goes through one connection,
 * commit() and rollback() cover everything it did since the last one when auto-commit is off.
 */
package com.aldetec.bie.persistent;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Controller extends Persistent
	{
	/*---------------------------------------------------------------.
	 public accessors
	 |---------------------------------------------------------------*/
	public static Controller getInstance()
		throws SQLException
		{
		// Keying by thread means a Controller's connection and statement cache are used by one
		// thread only. The synchronized map guards the lookup and the insert.
		Thread thread = Thread.currentThread();
		Controller cont = (Controller)instances.get( thread );
		if ( cont == null )
			{
			cont = new Controller();
			instances.put( thread, cont );
			}
		return cont;
		}

	/** True when the calling thread holds a Controller. */
	static boolean hasInstance()
		{
		return instances.containsKey( Thread.currentThread() );
		}

	public void release()
		throws SQLException
		{
		Thread thread = Thread.currentThread();
		// Acts on the calling thread's Controller, which need not be this object; a thread without
		// one is left alone. The next getInstance() on that thread opens a new connection.
		Controller cont = (Controller)instances.get( thread );
		if ( cont != null )
			{
			cont.conn.close();
			instances.remove( thread );
			}
		}

	public void commit()
		throws SQLException
		{
		// With auto-commit on, each statement has already been committed, so nothing is called.
		if (!conn.getAutoCommit())
			conn.commit();
		}

	public void rollback()
		throws SQLException
		{
		conn.rollback();
		}

	/*---------------------------------------------------------------.
	 helpers
	 |---------------------------------------------------------------*/
	protected PreparedStatement prepare( String sql )
		throws SQLException
		{
		// Statements are keyed by exact SQL text, so running the same SQL again reuses one
		// statement. Under JDBC that closes any ResultSet it returned earlier, so finish reading a
		// result before running the same SQL again.
		PreparedStatement ps = (PreparedStatement)sql2ps.get( sql );
		if ( ps == null )
			{
			ps = conn.prepareStatement( sql );
			sql2ps.put( sql, ps );
			}
		return ps;
		}

	protected static ResultSet fetchByOID( String table, int OID )
		  throws SQLException
		{
		Controller c = getInstance();
		PreparedStatement ps = c.prepare( "select * from " + table + " where OID=?" );
		ps.setInt( 1, OID );
		ResultSet rs = ps.executeQuery();
		// An empty result is closed and reported as an SQLException naming the table and OID.
		// Otherwise the open ResultSet is returned on its first row, and the caller must close it.
		if ( !rs.next() )
			{
			rs.close();
			throw new SQLException( "No " + table + " found with an OID of " + OID + "." );
			}
		return rs;
		}

	/**
	 * The class-level lock serializes OID generation within this JVM. The read and the increment
	 * run on the calling thread's connection.
	 */
	public static synchronized int generateOID( String table )
		throws SQLException
		{
		int OID = 1;
		Controller c = getInstance();
		PreparedStatement ps = c.prepare( "select nextValue from Incrementer where incrementerId=?" );
		ps.setString( 1, table );
		ResultSet rs = ps.executeQuery();
		// An existing counter returns its stored value and then bumps it. For example, with
		// nextValue 7 this returns 7 and leaves 8.
		if ( rs.next() )
			{
			// Increment the value and return it
			OID = rs.getInt(1);
			PreparedStatement ups = c.prepare( "update Incrementer set nextValue=nextValue+1 where incrementerId=?" );
			ups.setString( 1, table );
			ups.executeUpdate();
			}
		else
			{
			// Make a sequence and return one
			PreparedStatement ips = c.prepare( "insert into Incrementer (incrementerId,nextValue) values (?,2)" );
			ips.setString( 1, table );
			ips.executeUpdate();
			}
		rs.close();
		return OID;
		}

	protected static int update( String table , String column, int value, int OID )
		  throws SQLException
		{
		Controller c = getInstance();
		// table and column are pasted into the SQL text, so they must be plain identifiers, and
		// each distinct pair adds one cached statement. The value is returned so a caller can
		// store and assign in one expression.
		PreparedStatement ps = c.prepare( "update " + table + " set " + column + "=? where OID=?" );
		ps.setInt( 1, value );
		ps.setInt( 2, OID );
		ps.executeUpdate();
		return value;
		}

	protected static long update( String table, String column, long value, int OID )
		  throws SQLException
		{
			Controller c = getInstance();
			PreparedStatement ps = c.prepare( "update " + table + " set " + column + "=? where OID=?" );
			ps.setLong( 1, value );
			ps.setInt( 2, OID );
			ps.executeUpdate();
			return value;
		}

	protected static String update( String table , String column, String value, int OID )
		  throws SQLException
		{
		Controller c = getInstance();
		PreparedStatement ps = c.prepare( "update " + table + " set " + column + "=? where OID=?" );
		ps.setString( 1, value );
		ps.setInt( 2, OID );
		ps.executeUpdate();
		return value;
		}

	protected static boolean update( String table , String column, boolean value, int OID )
		  throws SQLException
		{
		Controller c = getInstance();
		PreparedStatement ps = c.prepare( "update " + table + " set " + column + "=? where OID=?" );
		ps.setBoolean( 1, value );
		ps.setInt( 2, OID );
		ps.executeUpdate();
		return value;
		}

	protected static Timestamp update( String table, String column, Timestamp value, int OID )
		throws SQLException
		{
		Controller c = getInstance();
		PreparedStatement ps = c.prepare( "update " + table + " set " + column + "=? where OID=?" );
		ps.setTimestamp( 1, value );
		ps.setInt( 2, OID );
		ps.executeUpdate();
		return value;
		}
	/*---------------------------------------------------------------.
	 private constructors and instance initializers
	 |---------------------------------------------------------------*/
	private Controller()
		throws SQLException
		{
		conn = createConnection();
		}
	private Connection createConnection()
		throws SQLException
		{
		try
			{
			return DataSourceFactory.getConnection();
			}
		catch (IOException e)
			{
			// IOException is not declared here, so it is rethrown unchecked, carrying only its
			// message.
			RuntimeException RTE = new RuntimeException( e.getMessage() );
			RTE.fillInStackTrace();
			throw RTE;
			}
		}

	/*---------------------------------------------------------------.
	 member data
	 |---------------------------------------------------------------*/
		private Connection conn;
		/**
		 * Holds every statement prepared on conn. Entries are only added, never removed, while the
		 * Controller lives.
		 */
		private Map sql2ps = new HashMap();

	/**
	 * Entries remain until the owning thread calls release().
	 */
	static private Map instances = Collections.synchronizedMap( new HashMap() );
	}
