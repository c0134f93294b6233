/*
 * Loads and creates rows of the Resources table, building each one as a DefaultResource whose
 * descriptor is remade from the stored type string. findAll, findByOID and findByName first run
 * findAllWorkflow. It reconciles chain/workflow resources with the package directories from
 * PackageUtility: it deletes resources whose directory is gone and creates resources for new
 * directories. Rows become objects through load, which passes the columns to makeResource.
 * createResource inserts a row and builds its object the same way, without reading it back.
 */
package com.aldetec.bie.persistent.privileges;

import com.aldetec.bie.bpm.bpml.editor.PackageUtility;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.persistent.DataSourceFactory;
import com.aldetec.bie.persistent.OIDGenerator;
import com.aldetec.bie.persistent.SQLTools;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ResourceFactory {

  /**
   * @return all resources as an ArrayList
   */
  public static ArrayList findAll( ResourceDescriptor rd ) throws SQLException, IOException {
    // The workflow sync runs for every descriptor, not only CHAIN, before the listing.
    findAllWorkflow();
    return findAllStored( rd );
  }

  /**
   * synchronizes stored workflow resources with the package directories:
   * removes resources without a package and adds resources for new packages
   */
  protected static synchronized void findAllWorkflow() throws SQLException, IOException {
  	try {
	    // Because the method is synchronized, two threads in this JVM cannot run the compare,
	    // delete and create steps at the same time.
	    ArrayList resources = findAllStored(ResourceDescriptor.WORKFLOW);
	    
	    HashMap stored = new HashMap();
	    Iterator it = resources.iterator();
	    while (it.hasNext()) {
	      Resource r = (Resource)it.next();
	      stored.put(r.getName(), r);
	    }
	    
	    HashSet observed = new HashSet();
	    Iterator workflowDirs = PackageUtility.getPackageDirs().iterator();
	    while (workflowDirs.hasNext()) {
	      File workflowDir = (File)workflowDirs.next();
	      // Only the directory's own name, not its path, serves as the package name.
	      String packageNS = workflowDir.getName();      
	      observed.add(packageNS);
	    }
	    
	    // Stored names are matched against directory names. With stored {a, b} and directories {b,
	    // c}, a is removed, c is created and b is left alone.
	    HashSet orphans = new HashSet(stored.keySet());
	    orphans.removeAll(observed);
	    Iterator orphIt = orphans.iterator();
	    while (orphIt.hasNext()) {
	      Resource r = (Resource)stored.get(orphIt.next());
	      r.remove();
	    }
	    
	    HashSet newpkg = new HashSet(observed);
	    newpkg.removeAll(stored.keySet());
	    Iterator newIt = newpkg.iterator();
	    while (newIt.hasNext()) {
	      String packageNS = (String)newIt.next();
	      Resource r = createResource(packageNS, ResourceDescriptor.WORKFLOW);	  	
	      SM.debug("added resource " + r.getName());
	      // Each new resource is also passed to SystemSynch.addResource after its row is inserted.
	      SystemSynch.addResource(r);
	      stored.put(packageNS, r);
	    }
		}
		catch(Exception e) {
			// Any failure stops the sync part-way and is only logged, so callers go on with
			// whatever the table holds at that point.
			SM.warning(e);
		}
  }

  public static ArrayList findAllStored( ResourceDescriptor rd ) throws SQLException, IOException {
    Connection conn = null;
    PreparedStatement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      // The type is bound as a parameter; each matching row becomes a resource, and no rows gives
      // an empty list.
      String sql = "select * from Resources   where type=?";
      
      s = conn.prepareStatement( sql );
      s.setString( 1, rd.getType() );
      rs = s.executeQuery();
      ArrayList al = new ArrayList();
      while (rs.next()) {
        Resource rb = load( rs );
        al.add( rb );
      }
      return al;
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
        if (conn != null)
          conn.close();
      }
      catch( Exception e ) {
      }
    }
  }

  /** find Resource by OID
   */
  public static Resource findByOID( int oid ) throws SQLException, IOException {
  	findAllWorkflow();
    Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      s = conn.createStatement();
      String sql = "select * from Resources where OID = " + oid;
      rs = s.executeQuery( sql );
      // An unknown OID throws SQLException rather than returning null.
      if (!rs.next())
        throw new SQLException( "Resource for id " + oid + " not found" );
      else
        return load( rs );
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
        if (conn != null)
          conn.close();
      }
      catch( Exception e ) {
      }
    }
  }

  /** find resource by name
   */
  public static Resource findByName( String name, ResourceDescriptor rd ) throws SQLException, IOException {
  	findAllWorkflow();
    Connection conn = null;
    Statement s = null;
    ResultSet rs = null;
    try {
      conn = DataSourceFactory.getConnection();
      s = conn.createStatement();
      String sql = "select * from Resources where name = '" + SQLTools.escape( name ) + "' and type='" + SQLTools.escape( rd.getType() ) + "'";
      rs = s.executeQuery( sql );
      // An unknown name or a wrong type throws SQLException; Privileges.checkPrivileges(String,
      // String) catches it and denies access.
      if (!rs.next())
        throw new SQLException( "Resource " + name + " not found" );
      else
        return load( rs );
    }
    finally {
      try {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
        if (conn != null)
          conn.close();
      }
      catch( Exception e ) {
      }
    }
  }

  /** creates a resource of a given type for a given name.
   * The resulting resource has an empty description
   */
  public static Resource createResource( String name, ResourceDescriptor rd ) throws SQLException, IOException {
  	// The OID is reserved from OIDGenerator before the insert. The returned object is built from
  	// the arguments with an empty description.
  	int resourceIncrementor = OIDGenerator.get("Resources");
  	
    Connection conn = null;
    Statement s = null;
    try {
      conn = DataSourceFactory.getConnection();
      s = conn.createStatement();
      String sql = "insert into Resources (OID,name,description,type) values (" + resourceIncrementor + ",'" + SQLTools.escape( name ) + "','','" + SQLTools.escape( rd.getType() ) + "')";
      s.execute( sql );
      if (!conn.getAutoCommit()) {
        conn.commit();
      }
    }
    finally {
      try {
        if (s != null)
          s.close();
        if (conn != null)
          conn.close();
      }
      catch( Exception e ) {
      }
    }
    return makeResource(resourceIncrementor, rd.getType(), name, "");
  }

  private static Resource makeResource(int oid, String type, String name, String desc) throws IOException {
    try {
    	// The result is a DefaultResource whatever the type; for example, a JDBC_DATA_SOURCE row
    	// does not become a JDBCDataSourceResource.
    	Resource resource = new DefaultResource();
      resource.setName(name);
      resource.setOID(oid);
      resource.setDescription(desc);
      // A new descriptor instance is made from the string; it equals the matching constant only by
      // type, so comparisons must use equals, not ==.
      ResourceDescriptor rd = new ResourceDescriptor(type);
      resource.setResourceDescriptor(rd);
  	  return resource;
    }
    catch( Exception ex ) {
      // Any failure while building is wrapped in an IOException that keeps the original as its
      // cause.
      IOException ie = new IOException( "Error while making Resource: " + ex.getMessage() );
      ie.initCause( ex );
      throw ie;
    }
  }

  private static Resource load( ResultSet rs ) throws SQLException, IOException {
  	// Columns are read by name, so each row must supply type, name, description and OID.
  	String type = rs.getString("type");
    String name = rs.getString( "name" );
    String desc = rs.getString( "description" );
    int oid = rs.getInt( "OID" );
    return makeResource(oid, type, name, desc);
  }

}
