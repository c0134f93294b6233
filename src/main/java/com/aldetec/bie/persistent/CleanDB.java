/*
 * Command-line tool that runs the SQL in util/drop.sql, found under the xbotts.home directory,
 * against the BIE database. It first sets the com.aldetec.datasource.PropertiesDir system property
 * to that directory's conf folder when the property is unset, then takes a connection from
 * DataSourceFactory. It executes the file one statement at a time and commits when auto-commit is
 * off. Any failure is printed and ends the run.
 */
package com.aldetec.bie.persistent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

public class CleanDB extends Persistent
{
       
        public static void main(String args[])
        {
                DataSource ds = null;
                Connection c = null;
                Statement s = null;
                try
                {
					if ( System.getProperty( "com.aldetec.datasource.PropertiesDir" ) == null )
					{
						System.setProperty( "com.aldetec.datasource.PropertiesDir",
											System.getProperty( "xbotts.home" ) + "/conf" );
					}
					
                    FileInputStream fis = new FileInputStream( System.getProperty( "xbotts.home" ) + "/conf/BIE_DB.properties" );
                    Properties p = new Properties();
                    p.load( fis );
                    fis.close();
                    
                    c = DataSourceFactory.getConnection();
                    s = c.createStatement();
                    String sqlFile = System.getProperty( "xbotts.home" ) + "/util/drop.sql";
                    BufferedReader in = new BufferedReader(new FileReader(sqlFile));
                    int read;
                    String sqlString = "";
                    // Execute each ';'-terminated statement, turning line breaks into spaces
                    while ((read = in.read()) != -1 )
                    {
                        // Each ';' ends a statement and is not sent itself, and text after the
                        // last ';' is never executed. For example "DROP TABLE A;\nDROP TABLE B;"
                        // runs "DROP TABLE A" and then " DROP TABLE B".
                        if (read == ';')
                        {
                            s.execute(sqlString);
                            sqlString = "";
                            continue;
                        }
                        if (read == '\r' ||
                            read == '\n' )
                           read = ' ';
                        sqlString = sqlString + (char)read;
                    }
                    in.close();
                    if (!c.getAutoCommit())
                        c.commit();
                    c.close();
                } 
                catch (Exception ex)
                {
                        ex.printStackTrace();
                }
                finally
                {
                        // The statement is closed only here. Close errors are ignored so cleanup
                        // cannot throw out of main.
                        try { if (s != null) s.close(); } catch (Exception e) {}
                        try { if (c != null) c.close(); } catch (Exception e) {}
                }
        }
}
