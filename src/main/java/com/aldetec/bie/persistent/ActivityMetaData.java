/*
 * Persists one activity's metadata as a row of the ActivityMetaData table, each field stored in
 * the column of the same name except group, which is stored in menuGroup. Objects come from
 * create() for a new row or from the finders, which build them through createFromResultSet already
 * marked committed. A setter clears the committed flag only when its value changes. commit() then
 * inserts the row when no OID has been assigned yet, and updates it by OID otherwise. Every
 * database method takes its own connection from DataSourceFactory and closes it before returning.
 */
package com.aldetec.bie.persistent;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ActivityMetaData
	extends Persistent
{
	/**
	 * Setters compare with the current value first, so assigning the same value keeps an already
	 * committed object clean and commit() skips the database.
	 */
	public void setEnabled( boolean enabled )
	{
		if ( this.enabled != enabled )
		{
			this.enabled = enabled;
			committed = false;
		}
	}
	public boolean getEnabled()
	{
		return enabled;
	}
	public void setBuiltin( boolean builtin )
	{
		if ( this.builtin != builtin )
		{
			this.builtin = builtin;
			committed = false;
		}
	}
	public boolean getBuiltin()
	{
		return builtin;
	}
	public void setName( String name )
	{
		if ( this.name != name )
		{
			this.name = name;
			committed = false;
		}
	}
	public String getName()
	{
		return name;
	}
	public void setViewOrder( int viewOrder )
	{
		if ( this.viewOrder != viewOrder )
		{
			this.viewOrder = viewOrder;
			committed = false;
		}
	}
	public int getViewOrder()
	{
		return viewOrder;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription( String description )
	{
		// This setter calls equals on its argument, so description must not be null. The same
		// holds for the client service, validator, view, icon and type setters.
		if ( !description.equals( this.description ) )
		{
			this.description = description;
			committed = false;
		}
	}
	public void setClientServiceName( String className )
	{
		if ( !className.equals( clientServiceName ) )
		{
			clientServiceName = className;
			committed = false;
		}
	}
	public String getClientServiceName()
	{
		return clientServiceName;
	}
	public void setValidatorName( String className )
	{
		if ( !className.equals( validatorName ) )
		{
			validatorName = className;
			committed = false;
		}
	}

	public String getValidatorName()
	{
		return validatorName;
	}

	public String getViewName()
	{
		return viewName;
	}
	
	public String getIcon()
	{
		return icon;
	}
	public void setViewName( String viewName )
	{
		if ( !viewName.equals( this.viewName ) )
		{
			this.viewName = viewName;
			committed = false;
		}
	}
	public void setIcon( String icon )
	{
		if ( !icon.equals( this.icon ) )
		{
			this.icon = icon;
			committed = false;
		}
	}
	public void setType( String type )
	{
		if ( !type.equals( this.type ) )
		{
			this.type = type;
			committed = false;
		}
	}
	
	public String getGroup()
	{
		return group;
	}

	public void setGroup( String group )
	{
		// Unlike the other string setters, this one accepts null. A null group counts as a change
		// only when the stored group is not null.
		if ( group == null ? this.group != null : !group.equals( this.group ) )
		{
			this.group = group;
			committed = false;
		}
	}
	
	public String getType()
	{
		return type;
	}
	/**
	 * NULL_OID marks an object that has never been inserted. commit() replaces it with a real OID
	 * after a successful insert, and delete() does nothing while an object still holds it.
	 */
	int oid = NULL_OID;
public int getOID(){ return oid; } 
	public static final int NULL_OID = -1;
	/**
	 * The column list used by every select here. Each name must match a label read in
	 * createFromResultSet, and menuGroup supplies the group field.
	 */
	public static final String FIELDS = 
		  "name, enabled, clientServiceName, " 
		+ "validatorName, icon, description, " 
		+ "viewOrder, viewName, builtin, "
		+ "type, menuGroup,OID";

	String name         = null;
	boolean enabled     = false;
	String clientServiceName = null;
	String validatorName = null;
	String icon         = null;
	String description  = null;
	int viewOrder       = 0;
	String viewName     = null;
	boolean builtin     = false;
	/**
	 * Defaults for a new object: type "action" and group "misc." are written on the first commit
	 * unless a setter changes them.
	 */
	String type         = "action";
	String group        = "misc.";

	/**
	 * Reads only the current row, so the caller must already have moved the cursor onto it. The
	 * integer columns enabled and builtin become true when non-zero; for example 2 gives true.
	 */
	protected static ActivityMetaData createFromResultSet( ResultSet rs )
		throws SQLException
	{
		ActivityMetaData newobj = new ActivityMetaData();
		newobj.oid         = rs.getInt("OID");
		newobj.enabled     = rs.getInt("enabled") != 0;
		newobj.name        = rs.getString("name");
		newobj.clientServiceName = rs.getString("clientServiceName");
		newobj.validatorName = rs.getString("validatorName");
		newobj.icon        = rs.getString("icon");
		newobj.description = rs.getString("description");
		newobj.viewOrder   = rs.getInt("viewOrder");
		newobj.viewName    = rs.getString("viewName");
		newobj.builtin     = rs.getInt("builtin") != 0;
		newobj.type        = rs.getString("type");
		newobj.group       = rs.getString("menuGroup");
		// A freshly loaded object matches its row, so commit() on it does nothing until a setter
		// changes a value.
		newobj.committed   = true;
		return newobj;
	}

	public static ActivityMetaData create()
	{
		return new ActivityMetaData();
	}

	public static ActivityMetaData findByOID( int oid ) throws SQLException, IOException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			conn = DataSourceFactory.getConnection();
			ps = conn.prepareStatement( "select " + FIELDS + " from ActivityMetaData " + " where OID = ?");
			ps.setInt( 1, oid );
			rs = ps.executeQuery();
			rs.next();
			return createFromResultSet( rs );
		}
		finally
		{
			// Close failures are swallowed, so they cannot replace the returned object or an
			// exception thrown in the try block.
			try
			{
				if ( rs != null ) rs.close();
				if ( ps != null ) ps.close();
				if ( conn != null ) conn.close();
			}
			catch ( Exception x )
			{
			}
		}
	}

	public static ActivityMetaData findByName( String name ) throws SQLException, IOException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			conn = DataSourceFactory.getConnection();
			// The match uses like, so a name containing % can match several rows. Only the row at
			// the cursor after the first next() is turned into an object.
			ps = conn.prepareStatement( "select " + FIELDS + " from ActivityMetaData " + " where name like ?");
			ps.setString( 1, name );
			rs = ps.executeQuery();
			rs.next();
			return createFromResultSet( rs );
		}
		finally
		{
			try
			{
				if ( rs != null ) rs.close();
				if ( ps != null ) ps.close();
				if ( conn != null ) conn.close();
			}
			catch ( Exception x )
			{
			}
		}
	}

	public static List findAll() throws SQLException, IOException
	{
		ArrayList l = new ArrayList();
		Connection conn = null;
		Statement s = null;
		ResultSet rs = null;

		try
		{
			conn = DataSourceFactory.getConnection();
			s = conn.createStatement();
			// Returns a new list holding every row, ordered by viewName. The list is empty when
			// the table has no rows.
			rs = s.executeQuery( "select " + FIELDS + " from ActivityMetaData " + " order by viewName");
			while( rs.next() )
			{
				l.add(createFromResultSet( rs ));
			}
			return l;
		}
		finally
		{
			try
			{
				if ( rs != null ) rs.close();
				if ( s != null ) s.close();
				if ( conn != null ) conn.close();
			}
			catch ( Exception x )
			{
			}
		}
	}

	public static List findAllEnabled() throws SQLException, IOException
	{
		ArrayList l = new ArrayList();
		Connection conn = null;
		Statement s = null;
		ResultSet rs = null;

		try
		{
			conn = DataSourceFactory.getConnection();
			s = conn.createStatement();
			// Same as findAll, but keeps only rows whose enabled column is non-zero.
			rs = s.executeQuery( "select " + FIELDS + " from ActivityMetaData " + " where enabled != 0 " + " order by viewName");
			while( rs.next() )
			{
				l.add(createFromResultSet( rs ));
			}
			return l;
		}
		finally
		{
			try
			{
				if ( rs != null ) rs.close();
				if ( s != null ) s.close();
				if ( conn != null ) conn.close();
			}
			catch ( Exception x )
			{
			}
		}
	}

	public synchronized void delete() throws SQLException, IOException
	{
		// An object that was never inserted has no row, so nothing is sent to the database.
		if ( oid != NULL_OID )
		{
			Connection conn = null;
			PreparedStatement ps = null;
			try
			{
				conn = DataSourceFactory.getConnection();
				ps = conn.prepareStatement( "delete from ActivityMetaData where oid=?");
				ps.setInt( 1, oid );
				ps.execute();
			}
			finally
			{
				try
				{
					if ( ps   != null ) ps.close();
					if ( conn != null ) conn.close();
				}
				catch ( Exception x )
				{
				}
			}
		}
	}

	public synchronized void commit()
		throws SQLException, IOException
	{
		// A discarded object can no longer be written, even when it has no pending changes.
		if ( discarded )
			throw new IllegalStateException( "This object has been discarded" );
		if ( !committed )
		{
			// These four fields are required before any write. The other columns are written as
			// they stand, nulls included.
			if ( name == null || clientServiceName == null ||
				viewName == null || icon == null )
			{
				throw new IllegalStateException( "SBIEConfiguration may not be comitted while required fields remain uninitialized" );
			}

			Connection conn = null;
			PreparedStatement ps = null;			
			try
			{
				conn = DataSourceFactory.getConnection();
				int newOid = oid;
				if ( oid == NULL_OID )
				{
					// The OID is generated before the insert runs but kept only once the insert
					// succeeds, so a failed insert is retried as an insert by the next commit.
					newOid = OIDGenerator.get( getClass().getName() );
					ps = conn.prepareStatement( "insert into ActivityMetaData " + 
							"       (name, enabled, clientServiceName, validatorName, " +
							"icon, description, viewOrder, viewName, builtin, type, menuGroup,OID) " + 
							" values(?,?,?,?,?,?,?,?,?,?,?,?)");
				}
				else
				{
					ps = conn.prepareStatement( "update ActivityMetaData " + 
							" set name=?, enabled=?, clientServiceName=?, validatorName=?, " +
							"icon=?, description=?, viewOrder=?, " +
							"viewName=?, builtin=?, type=?, menuGroup=? where oid=?");
				}
				// Both statements take the same twelve parameters in the same order, with the OID
				// last. One binding sequence therefore fills the insert's OID column and the
				// update's where clause.
				ps.setString( 1, name );
				ps.setInt( 2, enabled ? 1 : 0);
				ps.setString( 3, clientServiceName );
				ps.setString( 4, validatorName );
				ps.setString( 5, icon );
				ps.setString( 6, description );
				ps.setInt( 7, viewOrder );
				ps.setString( 8, viewName );
				ps.setInt( 9, builtin ? 1 : 0 );
				ps.setString( 10, type);
				ps.setString( 11, group);
				ps.setInt( 12, newOid );
				ps.execute();
				oid = newOid;
			}
			finally
			{
				try
				{
					if ( ps   != null ) ps.close();
					if ( conn != null ) conn.close();
				}
				catch ( Exception x )
				{
				}
			}
		}
		// This line is also reached when nothing changed. An SQLException from the write skips it,
		// so the object stays uncommitted and the next commit retries.
		committed = true;
	}

	/**
	 * Only sets a flag and leaves the database row untouched; every later commit() throws
	 * IllegalStateException.
	 */
	public void discard()
	{
		discarded = true;
	}

	boolean discarded = false;
	boolean committed = false;

	/**
	 * Protected, so objects come from create(), the finders or subclasses.
	 */
	protected ActivityMetaData(){};
}
