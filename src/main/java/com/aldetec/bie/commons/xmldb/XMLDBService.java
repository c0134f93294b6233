/*
 * Process-wide singleton that registers XML:DB database drivers with DatabaseManager and remembers
 * them so they can all be deregistered later. It also hands out the bie child collection under a
 * database URL. That URL is read once from a JMX MBean attribute and cached, and the first lookup
 * also creates the bie collection if it is absent.
 */
package com.aldetec.bie.commons.xmldb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Database;
import org.xmldb.api.modules.CollectionManagementService;

/** The main xmldb service class
**/

public class XMLDBService {

  private XMLDBService() {}

  private static XMLDBService instance = new XMLDBService();

  public static XMLDBService getInstance() {
    return instance;
  }

  /**
   * register a driver with this service
   */
  public void registerDatabase( String driver, boolean create ) throws Exception {
    // The driver class must have a no-argument constructor and implement Database, otherwise
    // instantiation or the cast throws before anything is registered.
    Class cl = Class.forName(driver);
    Database database = (Database) cl.newInstance();
    if (create)
      database.setProperty("create-database", "true");
    DatabaseManager.registerDatabase(database);
    // Recorded here so deregisterAll can undo each registration.
    databases.add(database);
  }

  /** our database registry */
  List databases = new ArrayList();

  /** deregister the given database from the DatabaseManager */
  public void deregisterDatabase(Database db) throws Exception {
    // Removes the driver from DatabaseManager only; it stays in the databases list, which is
    // cleared only by deregisterAll.
    DatabaseManager.deregisterDatabase(db);
  }

  public void deregisterAll() throws Exception {
    for (Iterator iter = databases.iterator(); iter.hasNext();) {
      Database next = (Database) iter.next();
      deregisterDatabase(next);
      // Removing through the iterator empties the list without a ConcurrentModificationException.
      iter.remove();
    }
  }

  /**
   * Cached database URL, null until the first getRootCollection call.
   */
  String url = null;
  
  public Collection getRootCollection() throws Exception {
    if (url == null) {
      // Uses the first MBean server found; with none, get(0) throws.
      List mBeanServers = MBeanServerFactory.findMBeanServer(null);
      MBeanServer server = (MBeanServer) mBeanServers.get(0);
      // todo: don't hard-code member or url name here:
      url = (String)server.getAttribute(new ObjectName("bie:service=XMLDBService"),
                                                     "url");
      // A null result means the bie collection does not exist yet, so it is created under the root
      // collection, which is closed afterwards either way.
      Collection bieCollection = DatabaseManager.getCollection(new StringBuffer().append(url).append("/bie").toString());
      if (bieCollection == null) {
        Collection col = DatabaseManager.getCollection(url);
        try {
          CollectionManagementService cms = (CollectionManagementService) col.getService(
              "CollectionManagementService", "1.0");
          bieCollection = cms.createCollection("bie");
        } finally {
          col.close();
        }
      }
      return bieCollection;
    }
    // Later calls skip JMX and creation and only open url/bie.
    return DatabaseManager.getCollection(new StringBuffer().append(url).append("/bie").toString());
  }

}
