/*
 * Persists activity history to the "BIE_DB" database and reads it back. storeMeta writes one
 * ActivityInstanceMeta row plus one ActivityInstanceStates row per state, linked by metaId. The
 * getMeta overloads first pick up to 250 distinct process ids for a namespace, then call
 * getMetaForProcess for each id, which calls getStates for each meta row, so one lookup issues
 * many queries. getMaxDuration and getStatistics run aggregate queries over the same tables. Each
 * query runs inside a ConnectionUsage callback passed to the shared ConnectionManager, and closes
 * its result set and statement in a finally block.
 */
package com.aldetec.bie.bpm.engine.runtime;

import com.aldetec.bie.commons.datasource.ConnectionManager;
import com.aldetec.bie.commons.datasource.ConnectionUsage;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.OIDGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityInstanceMetaDAO
{

	private ActivityInstanceMetaDAO( )
	{
	}

	public static ActivityInstanceMetaDAO newInstance( )
	{
		return new ActivityInstanceMetaDAO();
	}

	/**
	 * Turns each result row into a meta object, then replaces its seeded "ready" state with the
	 * stored states by running a separate getStates query for each row.
	 */
	private List getMeta( ResultSet rs ) throws Exception
	{
		List metas = new ArrayList();
		while( rs.next() )
		{
			ActivityInstanceMeta meta = ActivityInstanceMeta.newInstance();
			meta.setActivityId( rs.getString( "activityId" ) );
			meta.setActivityName( rs.getString( "activityName" ) );
			meta.setProcessId( rs.getString( "processId" ) );
			meta.setTargetNamespace( rs.getString( "packageNS" ) );
			final int oid = rs.getInt( "OID" );
			List states = getStates( oid );
			meta.setStates( states );
			metas.add( meta );
		}

		return metas;
	}

	/**
	 * Loads every stored state whose metaId matches the given meta OID. The order is whatever the
	 * database returns, because the query has no ORDER BY.
	 */
	private List getStates( final int oid ) throws Exception
	{

		return (List) cm.connectUsing( new ConnectionUsage( true ){
			public Object use( Connection con ) throws java.sql.SQLException
			{

				List list = new ArrayList();
				PreparedStatement pstmt=null;
				ResultSet rs=null;

				String sql = "select * from ActivityInstanceStates where metaId=?";

				try
				{
					pstmt = con.prepareStatement( sql );
					pstmt.setInt( 1, oid );
					rs = pstmt.executeQuery();

					while( rs.next() )
					{
						State state = new State();
						state.setId( rs.getInt( "OID" ) );
						state.setState( rs.getString( "state" ) );
						state.setStartTime( rs.getLong( "startTime" ) );
						state.setEndTime( rs.getLong( "endTime" ) );
						state.setDuration( rs.getLong( "duration" ) );
						state.setDetails( rs.getString( "details" ) );
						list.add( state );
					}
					return list;
				}
				finally
				{
					if( rs!=null )
					{
						rs.close();
						rs = null;
					}
					if( pstmt!=null )
					{
						pstmt.close();
						pstmt = null;
					}
				}
			}
		});
	}

	/**
	 * Returns every meta row for one process in a namespace. Any failure, including one from the
	 * nested state lookup, is logged and rethrown as an SQLException with the original as its
	 * cause.
	 */
	private List getMetaForProcess( final String packageNS, final String processId ) throws Exception
	{

		return (List) cm.connectUsing( new ConnectionUsage( true ){
			public Object use( Connection con ) throws java.sql.SQLException
			{

				String sql="select * from ActivityInstanceMeta where packageNS=? and processId=?";
				PreparedStatement pstmt=null;
				ResultSet rs=null;
				List metas = new ArrayList();

				try
				{
					pstmt = con.prepareStatement( sql );
					pstmt.setString( 1, packageNS );
					pstmt.setString( 2, processId );
					rs = pstmt.executeQuery();
					// The result set is still open while getMeta runs the nested state queries;
					// the finally block closes it only after they finish.
					return getMeta( rs );
				}
				catch( Exception ex )
				{
					SM.warning( ex );
					SQLException sqle=new SQLException( ex.getMessage() );
					sqle.initCause( ex );
					throw sqle;
				}
				finally
				{
					if( rs!=null )
					{
						rs.close();
						rs = null;
					}
					if( pstmt!=null )
					{
						pstmt.close();
						pstmt = null;
					}
				}
			}
		});
	}

	/**
	 * Maps process id to its list of metas for the newest 250 distinct processes of a namespace.
	 * The LinkedHashMap keeps the descending timestamp order from the query. An empty result gives
	 * an empty map.
	 */
	public Map getMeta( final String packageNS ) throws Exception
	{

		return (Map) cm.connectUsing( new ConnectionUsage( true ){
			public Object use( Connection con ) throws java.sql.SQLException
			{

				String procIdQuery = "select TOP 250 distinct processId from ActivityInstanceMeta where packageNS=? order by TIMESTAMP DESC";
				PreparedStatement pstmt=null;
				ResultSet rs=null;
				Map result=new LinkedHashMap();

				try
				{
					pstmt = con.prepareStatement( procIdQuery );
					pstmt.setString( 1, packageNS );
					rs = pstmt.executeQuery();
					int count=0;
					while( rs.next() )
					{
						++count;
						String id=rs.getString( 1 );
						// One more query per process id, each with its own connectUsing call,
						// while this result set is still open.
						List metas = getMetaForProcess( packageNS, id );
						result.put( id, metas );
					}
					SM.debug( "Found "+count+" distinct processes" );
					return result;
				}
				catch( Exception ex )
				{
					SM.warning( ex );
					SQLException sqle=new SQLException( ex.getMessage() );
					sqle.initCause( ex );
					throw sqle;
				}
				finally
				{
					if( rs!=null )
					{
						rs.close();
						rs = null;
					}
					if( pstmt!=null )
					{
						pstmt.close();
						pstmt = null;
					}
				}
			}
		});
	}

	/**
	 * Same as the other overload, but only rows whose timestamp lies in the inclusive range
	 * fromDate to toDate are used. Both bounds are epoch milliseconds, compared against the stored
	 * timestamp column.
	 */
	public Map getMeta( final String packageNS, final long fromDate, final long toDate ) throws Exception
	{
		SM.debug( "Showing Meta From: "+new java.util.Date( fromDate )+" to "+new java.util.Date( toDate ) );

		return (Map) cm.connectUsing( new ConnectionUsage( true ){
			public Object use( Connection con ) throws java.sql.SQLException
			{

				String procIdQuery = "select TOP 250 distinct processId from ActivityInstanceMeta where packageNS=? and timestamp >= ? and timestamp <= ? order by TIMESTAMP DESC";
				PreparedStatement pstmt=null;
				ResultSet rs=null;
				Map result=new LinkedHashMap();

				try
				{
					pstmt = con.prepareStatement( procIdQuery );
					pstmt.setString( 1, packageNS );
					pstmt.setLong( 2, fromDate );
					pstmt.setLong( 3, toDate );
					rs = pstmt.executeQuery();
					while( rs.next() )
					{
						String id=rs.getString( 1 );
						List metas = getMetaForProcess( packageNS, id );
						result.put( id, metas );
					}
					return result;
				}
				catch( Exception ex )
				{
					SM.warning( ex );
					SQLException sqle=new SQLException( ex.getMessage() );
					sqle.initCause( ex );
					throw sqle;
				}
				finally
				{
					if( rs!=null )
					{
						rs.close();
						rs = null;
					}
					if( pstmt!=null )
					{
						pstmt.close();
						pstmt = null;
					}
				}
			}
		});
	}


	/**
	 * Archives one meta and all its states. If the meta OID cannot be obtained, the method only
	 * logs a warning and returns without inserting anything. The timestamp column is the moment of
	 * storing, not the activity's start time.
	 */
	public void storeMeta( final ActivityInstanceMeta aim ) throws Exception
	{
		SM.debug( "Storing meta to archive: " + aim );

		cm.connectUsing( new ConnectionUsage( false ){

			public Object use( Connection con ) throws java.sql.SQLException
			{
				PreparedStatement pstmt=null;
				int oid=-1;

				try
				{
					oid=OIDGenerator.get( "ActivityInstanceMeta" );
				}
				catch( Exception ex )
				{
					SM.warning( ex );
					// Returning null here ends the callback quietly, so the caller sees no
					// exception.
					return null;
				}
				try
				{
					String sql = "insert into ActivityInstanceMeta (OID, processId, packageNS, activityName, activityId, timestamp) values (?,?,?,?,?,?)";
					pstmt=con.prepareStatement( sql );
					pstmt.setInt( 1, oid );
					pstmt.setString( 2, aim.getProcessId() );
					pstmt.setString( 3, aim.getTargetNamespace() );
					pstmt.setString( 4, aim.getActivityName() );
					pstmt.setString( 5, aim.getActivityId() );
					pstmt.setLong( 6, System.currentTimeMillis() );
					pstmt.execute();
					SM.debug( "Stored meta object" );
					// Closed before reuse, so the variable can hold the states statement, which
					// the finally block then closes.
					pstmt.close();

					sql="insert into ActivityInstanceStates (OID, metaId, state, startTime, endTime, duration, details)  values (?, ?, ?, ?, ?, ?, ?)";
					pstmt=con.prepareStatement( sql );
					// One prepared statement is reused for every state, with all seven parameters
					// reset on each pass. Every row gets metaId = oid so getStates can find it
					// again.
					for( Iterator states = aim.getStates().iterator(); states.hasNext(); )
					{
						State state = (State) states.next();
						int stateOid=-1;
						try
						{
							stateOid=OIDGenerator.get( "ActivityInstanceStates" );
						}
						catch( Exception ex )
						{
							SM.warning( ex );
							// If an OID fails partway through the list, the loop stops. States
							// before this one have already been executed.
							return null;
						}
						pstmt.setInt( 1, stateOid );
						pstmt.setInt( 2, oid );
						pstmt.setString( 3, state.getState() );
						pstmt.setLong( 4, state.getStartTime() );
						pstmt.setLong( 5, state.getEndTime() );
						pstmt.setLong( 6, state.getDuration() );
						pstmt.setString( 7, state.getDetails() );
						pstmt.execute();
					}
					SM.debug( "Stored states" );
				}
				finally
				{
					if( pstmt!=null )
					{
						pstmt.close();
						pstmt = null;
					}
				}
				return null;
			}
		});
	}

	/**
	 * Queries the largest recorded duration for a state name across all activities in a namespace.
	 * If the query returns no row, the result is 0.
	 */
	public long getMaxDuration( final String packageNS, final String state ) throws Exception
	{
		Long maxDuration= (Long) cm.connectUsing( new ConnectionUsage( false ){

			public Object use( Connection con ) throws java.sql.SQLException
			{
				String sql = "select MAX a.duration from ActivityInstanceStates a, ActivityInstanceMeta b where a.state=? and b.packageNS=? and a.metaId=b.OID";

				PreparedStatement pstmt=null;
				ResultSet rs=null;
				try
				{
					pstmt = con.prepareStatement( sql );
					pstmt.setString( 1, state );
					pstmt.setString( 2, packageNS );
					rs = pstmt.executeQuery();
					if( rs.next() ) return new Long( rs.getLong( "duration" ) );
					return new Long( 0 );
				}
				finally
				{
					if( rs!=null )
					{
						rs.close();
						rs = null;
					}
					if( pstmt!=null )
					{
						pstmt.close();
						pstmt = null;
					}
				}
			}
		});
		return maxDuration.longValue();
	}

	/**
	 * Result of getStatistics: one count per time window, plus the running minimum and maximum.
	 * Both start at 0 and are updated as counts are added.
	 */
	public class Statistics
	{
		private List instanceCounts = new ArrayList();
		private long min=0, max=0;

		public List getInstanceCounts()
		{
			return this.instanceCounts;
		}

		public void setMinimum( long min )
		{
			this.min=min;
		}

		public long getMinimum()
		{
			return this.min;
		}

		public void setMaximum( long max )
		{
			this.max=max;
		}

		public long getMaximum()
		{
			return this.max;
		}

		public long getCountProportionalTo( long count, long p )
		{
			// Scales a count onto 0..p relative to the range min to max. For example, count 5, min
			// 0, max 10 and p 100 give 5/10*100 = 50. Math.max keeps the divisor at least 1-min
			// when max is 0.
			return new Double( ((double)(count-min)/ (double)(Math.max( 1, max )-min)) * p ).longValue();
		}
	}

	/**
	 * Splits start to end into windows of one second, minute, hour or day, chosen by the Calendar
	 * field constant passed in. For each window it counts the distinct processes whose timestamp
	 * falls inside. For example, a 3-hour span at HOUR resolution runs 3 queries.
	 */
	public Statistics getStatistics( final String packageNS, final int resolution, final long start, final long end ) throws Exception
	{
		return (Statistics) cm.connectUsing( new ConnectionUsage( false ){

			public Object use( Connection con ) throws java.sql.SQLException
			{
				PreparedStatement pstmt=null;
				ResultSet rs=null;
				String sql = "SELECT COUNT(DISTINCT processId) FROM ActivityInstanceMeta where packageNS=? and timestamp >= ? and timestamp <= ?";
				List resut = new ArrayList();

				try
				{
					long interval = 0, current;
					// Window lengths are in milliseconds. Any other Calendar field fails with an
					// SQLException before a query runs.
					if( Calendar.SECOND==resolution ) interval = 1000;
					else if( Calendar.MINUTE==resolution ) interval = 1000*60;
					else if( Calendar.HOUR==resolution ) interval = 1000*60*60;
					else if( Calendar.DAY_OF_MONTH==resolution ) interval = 1000*60*60*24;
					else throw new SQLException( "Unsupported resolution: "+resolution );

					Statistics stats = new Statistics();
					pstmt = con.prepareStatement( sql );
					current = start;
					// The last window may run past end: the loop only checks that a window starts
					// before end, and then adds a full interval.
					while( current < end )
					{
						pstmt.setString( 1, packageNS );
						pstmt.setLong( 2, current );
						// Advances current in place, so each window's upper bound becomes the next
						// window's lower bound. Both bounds are inclusive.
						pstmt.setLong( 3, (current+=interval) );
						rs = pstmt.executeQuery();
						if( rs.next() )
						{
							long count=rs.getLong( 1 );
							if( count>stats.getMaximum() )
								stats.setMaximum( count );
							if( count<stats.getMinimum() )
								stats.setMinimum( count );
							stats.getInstanceCounts().add( new Long( count ) );
						}
					}
					return stats;
				}
				finally
				{
					if( rs!=null )
					{
						rs.close();
						rs = null;
					}
					if( pstmt!=null )
					{
						pstmt.close();
						pstmt = null;
					}
				}
			}
		});
	}
	/**
	 * The single connection manager for the "BIE_DB" data source, used by every query here.
	 */
	ConnectionManager cm = ConnectionManager.newInstance( "BIE_DB" );
}
