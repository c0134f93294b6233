/*
 * JMX management bean holding the driver class and database URL settings. start registers the
 * driver with XMLDBService and asks it to create the database, and stop deregisters every database
 * it registered. Failures in either are wrapped in MBeanException with the original cause.
 */
package com.aldetec.bie.commons.xmldb;

import javax.management.MBeanException;

public class XMLDBServiceMBean {

  XMLDBService xmldbService = XMLDBService.getInstance();

  /**
   * Defaults apply when no setter runs before start.
   */
  private String driver = "org.exist.xmldb.DatabaseImpl";
  public void setDriver( String driver ) {
    this.driver = driver;
  }
  public String getDriver() {
    return driver;
  }

  private String url = "xmldb:exist:///db";
  public void setUrl( String url ) {
    this.url = url;
  }
  public String getUrl() {
    return url;
  }

  public void create() throws MBeanException {
  }

/**
 * Invoked when ServiceMBean enters in DESTROYED state
 */
  public void destroy() throws MBeanException {
  }

/**
 * Invoked to tell ServiceMBean to start
 */
  public void start() throws MBeanException {
    try {
      System.out.println("Starting XMLDBService");
      // The true flag sets create-database on the driver, so a missing database is created.
      xmldbService.registerDatabase(driver, true);
    }
    catch (Exception ex) {
      MBeanException mbe = new MBeanException(ex);
      mbe.initCause(ex);
      throw mbe;
    }

  }

/**
 * Invoked to tell ServiceMBean to stop
 */
  public void stop() throws MBeanException {
    try {
      System.out.println("Stopping XMLDBService");
      xmldbService.deregisterAll();
    }
    catch (Exception ex) {
      MBeanException mbe = new MBeanException(ex);
      mbe.initCause(ex);
      throw mbe;
    }
  }

}
