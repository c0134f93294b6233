package com.aldetec.bie.persistent;

import com.aldetec.bie.commons.datasource.PoolingDataSource;

import java.io.IOException;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Provides statistics information
 * about the data source.
 */
public class BIEDataSourceStatistics
{
	/**
	 * Returns the number of available connections of the
	 * data source.
	 * @return The number of available connections
	 */
	public static int getAvailable()
		throws IOException, SQLException
	{
		// A data source that is not a PoolingDataSource reports a fixed 1, whatever its real
		// usage.
		DataSource ds = DataSourceFactory.getDataSource();
		// Externally defined datasource... always at least one
		if ( !(ds instanceof PoolingDataSource) )
			return 1;
		
		PoolingDataSource pds = (PoolingDataSource)ds;
		return pds.getAvaliable();			
	}

	/**
	 * Returns the number of allocated connections of the
	 * data source.
	 * @return The number of allocated connections
	 */
	public static int getAllocated()
		throws IOException, SQLException
	{
		// As in getAvailable, a data source that is not a PoolingDataSource reports a fixed 1.
		DataSource ds = DataSourceFactory.getDataSource();
		// Externally defined datasource... always at least one
		if ( !(ds instanceof PoolingDataSource) )
			return 1;
		
		PoolingDataSource pds = (PoolingDataSource)ds;
		return pds.getAllocated();			
	}
}
