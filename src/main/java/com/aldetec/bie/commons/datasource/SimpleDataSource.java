/*
 * Supplies JDBC connections from one driver instance and one URL, both chosen from a properties
 * set. The constructor loads the class named by jdbc.driver. It then takes the URL from the
 * bie.upgrade.jdbc.url system property when that is set, otherwise from the URL property, and
 * moves a relative HSQLDB services path under the xbotts.home directory. Each getConnection call
 * asks the driver directly for a new connection, passing either the shared properties or a copy
 * with user and password added. Any SQLException is logged at debug level and rethrown.
 */
package com.aldetec.bie.commons.datasource;

import com.aldetec.bie.commons.logging.SM;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

public class SimpleDataSource 
    implements DataSource
{
    /**
     * Created once in the constructor; every connection comes from its connect method, not from
     * DriverManager.
     */
    private Driver driver;
    /**
     * Fixed at construction, where the system property override takes precedence over the URL
     * property.
     */
    private String url;
    private int loginTimeout;
    private PrintWriter logWriter;
    
    /**
     * Passed unchanged to driver.connect by the no-argument getConnection, so any user and
     * password entries loaded here act as the credentials.
     */
    private Properties props;


    public SimpleDataSource( Properties props ) 
    {
        this.props = props;

        String driverName = props.getProperty( "jdbc.driver" );
        // Checked first so that a missing key fails with a message naming the property rather than
        // an error from Class.forName.
        if ( driverName == null )
        {
            throw new RuntimeException( "Unspecified datasource property 'jdbc.driver'." );
        }
        try
        {
            // Needs a public no-argument constructor; any failure, from class lookup or
            // instantiation, is printed and replaced by a RuntimeException naming the driver.
            driver = (Driver) Class.forName( driverName ).newInstance();
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
            throw new RuntimeException( "Cannot load JDBC driver '" + driverName + "'.");
        }
        // When this system property is set, the HSQLDB rewrite and the null check below are both
        // skipped.
        if ( System.getProperty( "bie.upgrade.jdbc.url" ) != null )
        {
            url = System.getProperty( "bie.upgrade.jdbc.url" );
        }
        else
        {
            url = props.getProperty( "URL" );

            // for hsql
            if ( url != null && url.startsWith( "jdbc:hsqldb:services" ) )
            {
                // Example: with xbotts.home set to C:\app, jdbc:hsqldb:services/db becomes
                // jdbc:hsqldb:C:/app/services/db, because backslashes in the absolute path are
                // turned into forward slashes.
                String home = System.getProperty( "xbotts.home" );
                String escapedRepl = 
                    new File( home ).getAbsolutePath().replaceAll( "\\\\", "/" );

                url = url.replaceFirst(
                        "jdbc:hsqldb:services",
                        "jdbc:hsqldb:" + escapedRepl + "/services" );
            }

            // Comes after the rewrite, whose startsWith test is itself guarded against a null URL.
            if ( url == null )
            {
                throw new RuntimeException( "Unspecified datasource property 'URL'.");
            }
        }
    }

    public Connection getConnection()
    throws SQLException 
    {
        try
        {
            // Opens a new connection on each call; closing it is left to the caller.
            return driver.connect( url, props );
        }
        catch ( SQLException ex )
        {
            // The original exception is rethrown unchanged after logging, so callers still see the
            // driver's failure.
            SM.debug( ex );
            throw ex;
        }
    }

    public Connection getConnection(
            String user, String password)
    throws SQLException
    {
        // The shared properties are copied, so the given credentials apply to this call only.
        Properties connProps = new Properties();
        connProps.putAll( props );

        // Properties rejects null values, so a null user or password ends in a
        // NullPointerException before the driver is called.
        connProps.setProperty( "user", user );
        connProps.setProperty( "password", password );

        try
        {
            return driver.connect( url, connProps );
        }
        catch ( SQLException ex )
        {
            SM.debug( ex );
            throw ex;
        }
    }

    public int getLoginTimeout( )
    throws SQLException
    {
        return loginTimeout;
    }

    public void setLoginTimeout( int loginTimeout ) 
    throws SQLException
    {
        this.loginTimeout = loginTimeout;
    }

    public PrintWriter getLogWriter()
    throws SQLException
    {
        return logWriter;
    }

    public void setLogWriter(PrintWriter logWriter) 
    throws SQLException 
    {
        this.logWriter = logWriter;
    }

    public java.util.logging.Logger getParentLogger()
    throws java.sql.SQLFeatureNotSupportedException
    {
        // No java.util.logging parent logger is offered, so this always throws.
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Object unwrap( Class iface )
    throws SQLException
    {
        // Only this object itself can be returned; there is no wrapped delegate behind it.
        if ( iface.isInstance( this ) ) return this;
        throw new SQLException( "Not a wrapper for " + iface.getName() );
    }

    public boolean isWrapperFor( Class iface )
    throws SQLException
    {
        return iface.isInstance( this );
    }
}
