/*
 * Builds a DataSource for a name by reading <name>.properties from the directory held in
 * UpgradeAwareDataSourceConfig and handing the loaded properties to SimpleDataSource. Each call
 * rereads the file and creates a new instance, and calls are serialized on the class.
 */
package com.aldetec.bie.commons.datasource;

import com.aldetec.bie.commons.logging.SM;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

public final class UpgradeAwareDataSourceFactory
{
    public synchronized static DataSource getDataSource(String name)
    throws IOException, SQLException
    {
        UpgradeAwareDataSourceConfig config =
                UpgradeAwareDataSourceConfig.instance();

        File source = config.getPropertiesDir();
        SM.debug( "Using datasource properties at: " + source.getAbsolutePath() );
        String propsName = name + ".properties";
        // A missing file throws FileNotFoundException here, and the stream is closed in finally
        // even if loading fails.
        FileInputStream is = new FileInputStream( new File( source, propsName ) );
        Properties props = new Properties();
        try
        {
            props.load( is );
        }
        finally
        {
            is.close();
        }

        DataSource ds = new SimpleDataSource( props );
        if ( ds == null )
        {
            throw new IOException(
                    "A database error occured. Check to see that a connection is available." );
        }
        return ds;
    }
}
