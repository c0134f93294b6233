/*
 * Copies the internal database into a new Hypersonic database held in the installer's temporary
 * directory. execute checks the temp directory first. upgrade then opens the old connection from
 * DataSourceFactory and a new JDBC connection configured by conf/BIE_DB.properties, runs
 * util/create.sql to build the new schema, and copies each listed table row by row. The
 * connections, temp directory and log are instance fields shared by these methods, so
 * migrateSchema and migrateTable work only after upgrade has opened both connections. execute
 * closes both connections whatever the outcome.
 */
package com.aldetec.bie.installer.upgrades.ext6_0_0;

import com.aldetec.bie.installer.UpgradeTask;
import com.aldetec.bie.persistent.DataSourceFactory;
import com.aldetec.bie.persistent.SQLScriptRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

public class HsqlMigration extends UpgradeTask {

	/**
	 * Tables are copied in this order. Each one must exist in both databases with matching column
	 * names, because the INSERT reuses the old table's column names.
	 */
	static String[] tableNames = {
		"ActivityMetaData",
		"Transaction",
		"Incrementer",
		"SystemProfile",
		"Users",
		"ListenerService",
		"ListenerServiceProperty",
		"DatabaseIdioms",
		"TransactionDetail",
		"SystemNotification",
		"BIEVersion",
		"Role_User",
		"Resources",
		"Role_Resource",
		"Roles",
		"DataSource",
		"Queue",
		"SBIEPackage",
		"SBIEConfiguration",
		"QueueRecord",
		"ResourceProperty",
		"PluginRecord",
		"SBIEConfigData",
	
	};
	
	PrintWriter log;
	
	public HsqlMigration(String name) {
		super(name);
	}

	public HsqlMigration() {
		this("Migration of BIE Internal Database to Hypersonic");
	}
	
	Connection oldConn = null;
	Connection newConn = null;
	File tempdir;
	/* (non-Javadoc)
	 * @see com.aldetec.bie.installer.UpgradeTask#testExecute()
	 */
	public void testExecute() {
		throw new RuntimeException("Not implemented yet");
	}

	/* (non-Javadoc)
	 * @see com.aldetec.bie.installer.UpgradeTask#execute(java.io.PrintWriter, java.util.Map)
	 */
	public boolean execute(PrintWriter out, Map conf) {
		this.log = out;
		// conf must contain "temp": new File with a null path throws NullPointerException, and
		// this line sits outside the try block.
		tempdir = new File((String) conf.get("temp"));
		if (!tempdir.isDirectory()) {
			log.println(
				"ERROR: Installer directory does not exist: "
					+ tempdir.getAbsolutePath());
			return false;
		}
		
		try {
			upgrade();
			return true;
		} catch (Exception e) {
			log.println("ERROR: could not migrate database");
			e.printStackTrace(log);
			return false;
		} finally {
			// Closing here releases the connections on both success and failure. Errors from close
			// are ignored.
			if (oldConn != null) {
				try {
					oldConn.close();
				} catch (Exception x) {
				}
			}
			if (newConn != null) {
				try {
					newConn.close();
				} catch (Exception x) {
				}
			}
		}

	}

	protected void upgrade() throws Exception {
		log.println("Migrating internal BIE database");

		log.println("Connecting to old database...");
		oldConn = DataSourceFactory.getConnection();
		log.println("Connecting to new database...");

		File newDBProps = new File(new File(tempdir,"conf"),"BIE_DB.properties");
		log.println("Reading properites from: "+newDBProps.getAbsolutePath());
		
		Properties newProps = new Properties();
		FileInputStream propsIn = new FileInputStream(newDBProps);
		try {
			newProps.load(propsIn);
		} finally {
			propsIn.close();
		}
		log.println("  jdbc.driver="+newProps.getProperty("jdbc.driver"));
		// The new database lives at services/hypersonic/BIE under the temp directory. For example,
		// temp /opt/inst gives jdbc:hsqldb:/opt/inst/services/hypersonic/BIE. The URL is also
		// published as the system property bie.upgrade.jdbc.url.
		String url =
			"jdbc:hsqldb:"
				+ tempdir
				+ "/services/hypersonic/BIE";
		System.setProperty("bie.upgrade.jdbc.url",url);
		log.println("  URL="+url);
		// Loading the driver class named in the properties makes it available to DriverManager
		// before getConnection is called.
		Class.forName(newProps.getProperty("jdbc.driver"));
		newConn = DriverManager.getConnection(
			url,
			newProps.getProperty("user"),
			newProps.getProperty("password"));
		
		log.println("Creating schema in new database");
		// The schema must exist before any table is copied, since the inserts target tables that
		// the script creates.
		migrateSchema();
		
		for(int i=0; i<tableNames.length; i++) {
			String tableName = tableNames[i];
			log.println("Migrating table "+tableName);
			migrateTable(tableName);
		}
		log.println("BIE internal database migration completed successfully");
		
	}

	public void migrateSchema() throws Exception {
		log.println("Locating migration script...");
		File create57script =
			new File(new File(tempdir, "util"), "create.sql");
		if (!create57script.exists()) {
			throw new Exception(
				"Cannot find SQL script for migration: "
					+ create57script.getAbsolutePath());
		}
		SQLScriptRunner runner = new SQLScriptRunner();
		runner.setScript(create57script);
		// The runner is told not to stop on error, but a false result from execute still aborts
		// the migration with an exception. Closing is disabled so newConn stays open for
		// migrateTable.
		runner.setStopOnError(false);
		runner.setLog(log);
		runner.setConnection(newConn);
		runner.setCloseConnection(false);
		if (!runner.execute()) {
			log.println("Script runner encountered errors");
			throw new Exception("Script runner encountered errors");
		}

	}

	/**
	 * Copies every row of one table. It builds INSERT INTO t(c1, c2, ...) VALUES(?, ?, ...) from
	 * the SELECT's metadata, then binds each row's values by position with setObject. For example,
	 * a table with columns A, B and C gives INSERT INTO t(A, B, C) VALUES(?, ?, ?). An empty table
	 * inserts nothing and logs 0 rows.
	 */
	public void migrateTable(String tableName) throws SQLException {
		Statement oldStatement = null;
		ResultSet dataold = null;
		PreparedStatement datanew = null;
		try
		{
			oldStatement = oldConn.createStatement();
	  
			String oldquery = "SELECT * FROM " + tableName;
	  
			dataold = oldStatement.executeQuery(oldquery);
			ResultSetMetaData md = dataold.getMetaData();
	  
			String newquery = "INSERT INTO " + tableName + "(";
	  
			int fields = md.getColumnCount();
	  
			for (int i = 1; i <= fields; i++) {
		  		String field = md.getColumnName(i);
		  		newquery = newquery + field;
		  		if (i < fields)
		  			newquery = newquery + ", ";
			}
	  
			newquery = newquery + ") VALUES(";
			
			for (int i = 1; i <= fields; i++) {
		  		newquery = newquery + "?";
		  		if (i < fields)
		  			newquery = newquery + ", ";
			}
	  
			newquery = newquery + ")";
	  
			datanew = newConn.prepareStatement(newquery);
	  
			int rowcount = 0;
			
			while (dataold.next()) {      
		  		for (int i = 1; i <= fields; i++) {
		  			Object o = dataold.getObject(i);
		  			
		  			datanew.setObject(i, o);
		  		}
		  
		  		datanew.execute();
		  		rowcount++;
			}
			log.println("Migrated " + rowcount + " rows");
		}
		finally {
			// Each close sits in its own try block. A failure there, including a null reference
			// left when an earlier step threw, does not skip the remaining closes or replace the
			// original exception.
			try
			{
				datanew.close();
			}
			catch(Exception x)
			{
			}
			try
			{
				dataold.close();
			}
			catch(Exception x)
			{			
			}
			try
			{
				oldStatement.close();
			}
			catch(Exception x)
			{
			}
		}
	}
}
