package com.aldetec.bie.persistent;

import java.io.InputStream;
import java.util.Properties;

import org.hsqldb.Server;

/**
 * Manages the bootstrap of the HSQLDB server for BIE.
 */
public class BIEDatabaseMBean
{
	/**
	 * Constructs the bean
	 */
	public BIEDatabaseMBean()
	{
		super();
	}

	/**
	 * Starts up HSQLDB.
	 */
	public void start()
		throws Exception
	{
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		
		// Load the port
		Properties props = new Properties();
		// The file is looked up on the system class path. If it is missing, the stream is null and
		// load throws NullPointerException.
		InputStream in = cl.getResourceAsStream( "conf/BIE_DB.properties" );
		try
		{
			props.load( in );
		}
		finally
		{
			if ( in != null )
			{
				in.close();
			}
		}

		String portStr = props.getProperty( "HSQLDB.port" );
		if ( portStr == null )
		{
			throw new Exception( "No port defined in BIE_DB.properties?" );
		}
		
		// Get the database path
		String home = System.getProperty( "xbotts.home" );
		// If xbotts.home is unset, the path begins with the literal text "null".
		String dbpath = home + "/services/hypersonic/BIE";
		
		System.out.println( "XXX Starting HSQLDB for BIE (" + dbpath + ")(" + portStr + ")" );

		// -no_system_exit keeps HSQLDB from ending the whole JVM when the server stops.
		Server.main(
			new String[] {
				"-database", dbpath,
				"-port", portStr, 
			    "-silent", "true",
			    "-trace", "false",
			    "-no_system_exit", "true" } );
	}

	/**
	 * Not implemented; always throws.
	 */
	public void stop()
		throws Exception
	{
		System.out.println( "XXX ARGH!  Didn't ever implement this!" );
		throw new Exception( "XXX NOT DEAD" );
	}
}
