/*
 * Checks MySQL connection parameters given as six arguments (driver class, host, database, user,
 * password, port) and reports the result only through the exit code: 0 when a connection opens, -1
 * when a required argument is empty or connecting throws.
 */
package com.aldetec.bie.installer;

import java.sql.Connection;
import java.sql.DriverManager;

public class validateDBParams {

   public static void main(String args[]) {
      
      String dbDriver = args[0];
      String dbHostname = args[1];
      String dbDatabaseName = args[2];
      String dbUsername = args[3];
      String dbPassword = args[4];
      String dbPort = args[5];
      
      // The password alone may be empty; every other argument must be a non-empty string.
      boolean allValid = true;
      
      if ((dbDriver.equals(""))||(dbDriver == null)) {
         allValid = false;
      }
      
      if ((dbHostname.equals(""))||(dbHostname == null)) {
         allValid = false;
      }
      
      if ((dbUsername.equals(""))||(dbUsername == null)) {
         allValid = false;
      }
      
      if ((dbDatabaseName.equals(""))||(dbDatabaseName == null)) {
         allValid = false;
      }
      
      if ((dbPort.equals(""))||(dbPort == null)) {
         allValid = false;
      }
      
      if (allValid == false) {
         System.exit(-1);
      } else {
         String dbURL = "jdbc:mysql://" + dbHostname + ":" + dbPort + "/" + dbDatabaseName;
         Connection conn = null;
         
         try {
            // Loading the driver class first lets it register with DriverManager before the
            // connection attempt.
            Class.forName(dbDriver).newInstance();
            conn = DriverManager.getConnection(dbURL, dbUsername, dbPassword);
            conn.close();
            System.exit(0);
         } catch (Exception dbConnEXC ) {
            System.exit(-1);
         }
         
      }
   }
}
