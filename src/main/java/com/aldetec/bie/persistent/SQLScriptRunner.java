package com.aldetec.bie.persistent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a SQL script file one statement at a time over a JDBC Connection, logging each statement
 * and collecting failures. log must be set before any execute, since every path writes to it.
 */
public class SQLScriptRunner {
  private List exceptionList = new ArrayList();
  private boolean returnStatus = true;
  
  protected boolean closeConnection = true;
  protected boolean stopOnError = true;
  protected PrintWriter log;
  protected File script;
  protected Connection connection; 

  public SQLScriptRunner() {}

  public void setCloseConnection(boolean closeConnection) {
    this.closeConnection = closeConnection;
  }
  
  public boolean getCloseConnection() {
    return closeConnection;
  }
  
  public void setStopOnError(boolean stopOnError) {
    this.stopOnError = stopOnError;
  }
  
  public boolean getStopOnError() {
    return stopOnError;
  }
  
  public void setLog(PrintWriter log) {
    this.log = log;
  }
  
  public PrintWriter getLog() {
    return log;
  }
  
  public void setScript(File script) {
    this.script = script;
  }
  
  public File getScript() {
    return script;
  }
    
  public void setConnection(Connection connection) {
    this.connection = connection;
  }
  
  public Connection getConnection() {
    return connection;
  }
 
  public boolean getLastReturnStatus() {
    return returnStatus;
  }
  
  /**
   * Holds the exceptions of the most recent run. execute() replaces it with a new list at the
   * start.
   */
  public List getLastRunExceptionStack() {
    return exceptionList;
  }
  
  protected Connection getDefaultConnection() throws SQLException, IOException {
    log.println("Getting database connection...");
    return com.aldetec.bie.persistent.DataSourceFactory.getConnection();
  }
  /**
   * Executes a sql script and prints output to log.
   *
   * @param script the sql script file
   * @param stopOnError true to stop script execution if any one command causes an error
   * @param log any execution output is printed here
   * @param conn the connection to run the script on; it is closed afterwards
   */
  public boolean execute(File script, boolean stopOnError, PrintWriter log, Connection conn) {
    setScript(script);
    setStopOnError(stopOnError);
    setLog(log);
    // The supplied connection is always closed when the run ends.
    setCloseConnection(true);
    setConnection(conn);
    return this.execute();
  }
  
  /**
   * Executes a sql script on the default connection and prints output to log.
   *
   * @param script the sql script file
   * @param stopOnError true to stop script execution if any one command causes an error
   * @param log any execution output is printed here
   */
  public boolean execute(File script, boolean stopOnError, PrintWriter log) {
    setScript(script);
    setStopOnError(stopOnError);
    setLog(log);
    exceptionList = new ArrayList();
    returnStatus = false;
    try {
      setConnection(getDefaultConnection());
    } catch (SQLException sqe) {
      log.println("ERROR: Could not connect to database");
      sqe.printStackTrace(log);
      exceptionList.add(sqe);
      return false;
    } catch (IOException ioe) {
      log.println("ERROR: Could not initialize database connection");
      ioe.printStackTrace(log);
      exceptionList.add(ioe);
      return false;
    } 
    setCloseConnection(true);
    return this.execute();
  }
  
  /**
   * Executes the configured sql script
   */
  public boolean execute()  {
    // Resets per-run state so the status and exceptions reflect only this run.
    exceptionList = new ArrayList();
    returnStatus = true;
    Statement s = null;
    BufferedReader in = null;
    try {
      int read;
      StringBuffer sqlString;
      log.println("Reading file "+getScript().getAbsolutePath());
      in = new BufferedReader(new FileReader(getScript()));
      s = getConnection().createStatement();
      sqlString = new StringBuffer();
      scan:
      while ((read = in.read()) != -1) {
        switch (read) {
          // Every ';' ends a statement wherever it appears in the text. Text after the last ';' is
          // never executed.
          case ';':
            // end of statement: run it
            try {
              log.println("Executing:");
              log.println(sqlString.toString());
              s.execute(sqlString.toString());
            } catch (Exception x) {
              log.println("ERROR: Database update failed.");
              x.printStackTrace(log);
              exceptionList.add(x);
              returnStatus = false;
              // With stopOnError false, the failed statement is logged and skipped and the run
              // goes on. The final status is still false.
              if (getStopOnError()) break scan;
            }
            sqlString = new StringBuffer();
            break;
          // Line breaks become spaces so a statement spanning several lines stays one statement.
          // "\r\n" yields two spaces.
          case '\r':
          case '\n':
            sqlString.append(" "); 
            break;
          default:
            sqlString.append((char)read); 
            break;
        }
      }
      
    } catch (IOException e) {
      log.println("ERROR: an error occurred reading the sql script");
      e.printStackTrace(log);
      exceptionList.add(e);
      returnStatus = false;
    } catch (SQLException e) {
      log.println("ERROR: a database execution error occurred");
      e.printStackTrace(log);
      exceptionList.add(e);
      returnStatus = false;
    } finally {
      // s is null if opening the file or the connection failed. The resulting exception from close
      // is swallowed.
      try  {s.close();} catch (Exception x) {}
      try  {in.close();} catch (Exception x) {}
      // The no-arg execute uses whatever closeConnection was last set, so a caller-set connection
      // stays open when it is false.
      if (getCloseConnection()) try {getConnection().close();} catch (Exception x) {} 
    }
    if (returnStatus) {
      log.println("Database Update Successful");
    } else {
      log.println("An error occured in the database update. Correct above errors and try again");
    }
    return returnStatus;
  }
}
