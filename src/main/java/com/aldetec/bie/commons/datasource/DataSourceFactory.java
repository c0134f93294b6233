/*
 * Maps a properties file to one shared pooled data source: the first request for a file reads it
 * into a SimpleDataSource wrapped by PoolingDataSource, and later requests for that file get the
 * same instance.
 */
package com.aldetec.bie.commons.datasource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Hands out a pooled data source per name, configured by <dir>/<name>.properties, where dir is
 * system property com.aldetec.datasource.PropertiesDir, else $xbotts.home/conf.
 */
public final class DataSourceFactory
{
    private static Map sources = new HashMap();

    /**
     * Synchronized so two first calls for one name cannot both load the file and build two pools.
     */
    public static synchronized DataSource getDataSource( String name )
    throws IOException, SQLException
    {
        String dir = System.getProperty( "com.aldetec.datasource.PropertiesDir" );
        if ( dir == null )
            dir = new File( System.getProperty( "xbotts.home" ), "conf" ).getPath();
        // The absolute file is the cache key; a missing file throws before anything is cached, so
        // a later call tries again.
        File file = new File( dir, name + ".properties" ).getAbsoluteFile();

        DataSource ds = (DataSource) sources.get( file );
        if ( ds == null )
        {
            Properties props = new Properties();
            FileInputStream is = new FileInputStream( file );
            try
            {
                props.load( is );
            }
            finally
            {
                is.close();
            }
            ds = new PoolingDataSource( new SimpleDataSource( props ) );
            sources.put( file, ds );
        }
        return ds;
    }
}
