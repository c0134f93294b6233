package com.aldetec.bie.commons.datasource;

import java.sql.Connection;

/**
 * Lends a connection of a named data source to a ConnectionUsage and closes it afterwards.
 */
public class ConnectionManager
{
    private String dataSourceName;

    private ConnectionManager( String dataSourceName )
    {
        this.dataSourceName = dataSourceName;
    }

    public static ConnectionManager newInstance( String dataSourceName )
    {
        return new ConnectionManager( dataSourceName );
    }

    /** Returns what the usage returns. */
    public Object connectUsing( ConnectionUsage usage )
    throws Exception
    {
        Connection con = DataSourceFactory.getDataSource( dataSourceName ).getConnection();
        try
        {
            return usage.use( con );
        }
        finally
        {
            con.close();
        }
    }
}
