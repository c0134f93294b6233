/*
 * Supplies data for the JDBC connection screens: the registered driver resources from
 * ResourceFactory, and a URL template for a driver class name. The templates sit in a static
 * Properties table filled once at class load and keyed by driver class name. Their brace-marked
 * placeholders are left for the user to fill in.
 */
package com.aldetec.bie.dashboard;

import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;

import java.util.List;
import java.util.Properties;

public class JDBCManager
{
	public static List getAvailableDrivers()
		throws Exception
	{
		return ResourceFactory.findAll(ResourceDescriptor.JDBC_DRIVER);
	}


	/**
	 * Try to return a suitable JDBC URL pattern for the given JDBC driver.
	 */
	public static String getSuitableURLForDriver(String driverName)
	{
		// Lookup is by exact class name, so any class not in the table gets the generic vendor
		// template below.
		String url = (String)urls.get(driverName);
		if(url==null)
			return "jdbc:{VENDOR_URL}";
		return url;
	}

	static Properties urls = new Properties();
	static {
	  urls.setProperty("com.mysql.jdbc.Driver", "jdbc:mysql://{HOST_NAME}/{DATABASE_NAME}");
	  urls.setProperty("org.postgresql.Driver", "jdbc:postgresql://{HOST_NAME}/{DATABASE_NAME}");
	  urls.setProperty("oracle.jdbc.driver.OracleDriver", "jdbc:oracle:thin:@{HOST_NAME}:{HOST_PORT(1521)}:ORCL");
	  urls.setProperty("com.jnetdirect.jsql.JSQLDriver", "jdbc:JSQLConnect://{HOST_NAME}/database={DATABASE_NAME}");
	  urls.setProperty("weblogic.jdbc.mssqlserver4.Driver", "jdbc:weblogic:mssqlserver4:{DATABASE}@{HOST_NAME}:{HOST_PORT}");
	  urls.setProperty("com.sybase.jdbc.SybDriver", "jdbc:sybase:Tds:{HOST_NAME}:{HOST_PORT}/{DATABASE_NAME}");
	  urls.setProperty("com.sybase.jdbc2.jdbc.SybDriver", "jdbc:sybase:Tds:{HOST_NAME}:{HOST_PORT}/{DATABASE_NAME}");
	  urls.setProperty("COM.ibm.db2.jdbc.net.DB2Driver", "jdbc:db2://{HOST_NAME}:{HOST_PORT}/{DATABASE_NAME}");
	  urls.setProperty("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:{DATA_SOURCE_NAME}{;ATTR_NAME=ATTR_VALUE}");
	}
}
