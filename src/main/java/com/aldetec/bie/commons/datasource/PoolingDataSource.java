/*
 * Wraps another data source so its physical connections are reused: getConnection takes the first
 * idle connection still open, or a new one from the wrapped source, and hands it out inside a
 * proxy. Closing the proxy resets the connection and puts it at the end of the idle list, or drops
 * it when the reset fails; allocated counts proxies handed out and not yet closed. The idle list
 * and counter are guarded by the object's lock, while the wrapped source is called outside it.
 */
package com.aldetec.bie.commons.datasource;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;

import javax.sql.DataSource;

/**
 * Keeps the connections of another data source for reuse. A connection handed out goes back to
 * the pool when the caller closes it.
 */
public class PoolingDataSource
    implements DataSource
{
    private DataSource source;
    /**
     * Physical connections ready for reuse, taken from the front and returned to the back, so the
     * longest-idle one is reused first.
     */
    private LinkedList idle = new LinkedList();
    private int allocated;

    public PoolingDataSource( DataSource source )
    {
        this.source = source;
    }

    public Connection getConnection()
    throws SQLException
    {
        Connection physical = null;
        synchronized ( this )
        {
            // Closed idle connections are discarded here until an open one is found or the list
            // empties.
            while ( physical == null && !idle.isEmpty() )
            {
                physical = (Connection) idle.removeFirst();
                if ( physical.isClosed() )
                    physical = null;
            }
        }
        // Opened outside the lock so a slow connect does not block other callers; a failure here
        // throws before allocated is raised.
        if ( physical == null )
            physical = source.getConnection();
        synchronized ( this )
        {
            allocated++;
        }
        return (Connection) Proxy.newProxyInstance( Connection.class.getClassLoader(),
                new Class[] { Connection.class }, new Handout( physical ) );
    }

    /**
     * Goes straight to the wrapped source: the connection is neither a proxy nor counted in
     * allocated, and closing it closes it for real.
     */
    public Connection getConnection( String user, String password )
    throws SQLException
    {
        return source.getConnection( user, password );
    }

    /** The number of pooled connections waiting to be handed out. */
    public synchronized int getAvaliable()
    {
        return idle.size();
    }

    /** The number of connections handed out and not yet closed. */
    public synchronized int getAllocated()
    {
        return allocated;
    }

    private synchronized void forget()
    {
        allocated--;
    }

    private synchronized void giveBack( Connection physical )
    {
        allocated--;
        idle.addLast( physical );
    }

    /** A handed-out connection: close gives the connection back, and nothing else works after. */
    private class Handout implements InvocationHandler
    {
        private Connection physical;

        Handout( Connection physical )
        {
            this.physical = physical;
        }

        public Object invoke( Object proxy, Method method, Object[] args )
        throws Throwable
        {
            String name = method.getName();
            if ( name.equals( "isClosed" ) )
                return Boolean.valueOf( physical == null );
            if ( name.equals( "close" ) )
            {
                // A second close finds physical null and does nothing, so allocated is lowered
                // only once per proxy.
                if ( physical != null )
                {
                    Connection c = physical;
                    // Cleared before the reset so the proxy reports closed and refuses calls even
                    // if the reset fails.
                    physical = null;
                    try
                    {
                        // Uncommitted work is rolled back and auto-commit restored, so the next
                        // borrower gets a connection in the JDBC default state.
                        if ( !c.getAutoCommit() )
                            c.rollback();
                        c.setAutoCommit( true );
                        giveBack( c );
                    }
                    catch ( SQLException broken )
                    {
                        // a connection that can't be reset (e.g. its database was shut down) is closed and dropped
                        forget();
                        try
                        {
                            c.close();
                        }
                        catch ( SQLException ignored )
                        {
                        }
                    }
                }
                return null;
            }
            if ( physical == null )
                throw new SQLException( "Connection is closed." );
            try
            {
                return method.invoke( physical, args );
            }
            catch ( InvocationTargetException e )
            {
                // Unwraps the reflection wrapper so callers see the driver's own SQLException.
                throw e.getTargetException();
            }
        }
    }

    public PrintWriter getLogWriter()
    throws SQLException
    {
        return source.getLogWriter();
    }

    public void setLogWriter( PrintWriter out )
    throws SQLException
    {
        source.setLogWriter( out );
    }

    public int getLoginTimeout()
    throws SQLException
    {
        return source.getLoginTimeout();
    }

    public void setLoginTimeout( int seconds )
    throws SQLException
    {
        source.setLoginTimeout( seconds );
    }

    public java.util.logging.Logger getParentLogger()
    throws java.sql.SQLFeatureNotSupportedException
    {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Object unwrap( Class iface )
    throws SQLException
    {
        if ( iface.isInstance( this ) ) return this;
        throw new SQLException( "Not a wrapper for " + iface.getName() );
    }

    public boolean isWrapperFor( Class iface )
    throws SQLException
    {
        return iface.isInstance( this );
    }
}
