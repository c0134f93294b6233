/*
 * Checked exception for data source failures; the Exception constructor keeps the argument as
 * cause.
 */
package com.aldetec.xbotts.Mapping.datasource;

public class DataSourceException extends Exception {
	public DataSourceException()
	{
		super();
	}
	
	public DataSourceException(String message)
	{
		super(message);
	}
	
	public DataSourceException(Exception e)
	{
		super(e);
	}
}
