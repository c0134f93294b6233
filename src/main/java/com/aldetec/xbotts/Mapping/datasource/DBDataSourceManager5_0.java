/*
 * Data source manager whose operations do nothing: lookups return null, and store and type changes
 * have no effect.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.util.Map;

public class DBDataSourceManager5_0 extends DataSourceManager {
	public DBDataSourceManager5_0() throws Exception
	{
	}

	public DataSource loadDataSource(String dsName) throws Exception
	{
		return null;
	}

	public void storeDataSource(String sourceName, String dsName, Map properties) throws Exception
	{
	}

	public String[] getDataSourceNames()
	{
		return null;
	}

	public Map getInstalledDataSourceTypes()
	{
		// When this class is the configured manager, this null makes getTypeName report every data
		// source as an unknown type.
		return null;
	}

	public void addDataSourceType(String name, String className) throws Exception
	{
	}

	public void removeDataSourceType(String dsname) throws Exception
	{
	}
}
