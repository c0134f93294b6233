/*
 * Persists a named plugin configuration in the PluginRecord table. Instances come either from
 * create, which gives an empty record with NULL_OID, or from the find methods, which build them
 * with createFromResultSet. Setters mark the record as uncommitted when a value changes, and
 * commit then inserts it with a fresh OID or updates the existing row, after which it counts as
 * committed again. Each database method opens its own connection from DataSourceFactory and closes
 * it before returning, ignoring errors raised while closing.
 */
package com.aldetec.bie.persistent;

public class PluginRecord extends Persistent {
   /**
    * Set by discard; it only blocks later commits.
    */
   protected boolean discarded = false;
   /**
    * True when the fields match the stored row; commit skips the database while it stays true.
    */
   protected boolean committed = false;
   protected int oid = NULL_OID;

   public int getOID() {
      return oid;
   }

   private String name = null;

   public void setName(String name) {
      // The comparison is by reference, so assigning an equal but separate string still clears
      // committed.
      if (this.name
            != name) {
         this.name = name;
         this.committed = false;
      }
   }

   public String getName() {
      return name;
   }

   private String configurationXML = null;

   public void setConfigurationXML(String configurationXML) {
      if (this.configurationXML
            != configurationXML) {
         this.configurationXML = configurationXML;
         this.committed = false;
      }
   }

   public void setConfigurationXMLFromFile(java.io.File confFN)
      throws java.io.IOException {
      // Reads the whole file in 4096-character chunks using the platform's default encoding.
      StringBuffer buffer = new StringBuffer();
      java.io.FileReader reader = new java.io.FileReader(confFN);
      try {
         int charsRead = -1;
         char[] charBuf = new char[4096];
         while ((charsRead = reader.read(charBuf, 0, 4096))
               != -1) {
            buffer.append(charBuf, 0, charsRead);
         }
      } finally {
         reader.close();
      }
      // Goes through the setter, so committed is cleared.
      setConfigurationXML(buffer.toString());
   }

   public String getConfigurationXML() {
      return configurationXML;
   }

   private com.aldetec.bie.plugin.BundleDeploymentInfo bndlConf;

   public com.aldetec.bie.plugin.BundleDeploymentInfo getBundleDeploymentInfo()
      throws java.io.IOException, java.lang.IllegalStateException {
      // Without XML there is nothing to parse, so this fails before the cache is touched.
      if (getConfigurationXML()
            == null) {
         throw new java.lang.IllegalStateException("No configuration data");
      }
      // The deployment info is built once from the XML present at the first call and is reused on
      // later calls.
      if (null == bndlConf) {
         bndlConf = new com.aldetec.bie.plugin.BundleDeploymentInfo();
         bndlConf.init(configurationXML);
      }
      return bndlConf;
   }

   /**
    * Sentinel for a record that has no row yet; commit inserts when oid equals it, and delete does
    * nothing.
    */
   public static final int NULL_OID = -1;

   protected PluginRecord() {
   }

   public static void createTable()
      throws java.sql.SQLException, java.io.IOException {
      java.sql.Connection conn = null;
      java.sql.Statement s = null;
      java.sql.ResultSet rs = null;
      try {
         conn = DataSourceFactory.getConnection();
         s = conn.createStatement();
         // OID is the primary key and name must be unique, so two records cannot share a name.
         s.execute("CREATE TABLE PluginRecord ("
               + "   OID INT NOT NULL,"
               + "   name VARCHAR(255) NOT NULL,"
               + "   configurationXML TEXT,"
               + "   PRIMARY KEY (OID),"
               + "   UNIQUE UC_NAME(name)"
               + " )");
      } finally {
         try {
            if (rs
                  != null) {
               rs.close();
            }
            if (s
                  != null) {
               s.close();
            }
            if (conn
                  != null) {
               conn.close();
            }
         } catch (Exception x) {
         }
      }
   }

   protected static PluginRecord createFromResultSet(java.sql.ResultSet rs)
      throws java.sql.SQLException {
      PluginRecord newobj = new PluginRecord();
      newobj.oid = rs.getInt("OID");
      newobj.setName(rs.getString("name"));
      newobj.setConfigurationXML(rs.getString("configurationXML"));
      // The setters above clear committed, so it is set back to true here to mark the object as
      // matching its row.
      newobj.committed = true;
      return newobj;
   }

   public static PluginRecord create() {
      return new PluginRecord();
   }

   public static PluginRecord findByOID(int oid)
      throws java.sql.SQLException, java.io.IOException {
      java.sql.Connection conn = null;
      java.sql.PreparedStatement ps = null;
      java.sql.ResultSet rs = null;
      try {
         conn = DataSourceFactory.getConnection();
         ps = conn.prepareStatement("select *"
               + "  from PluginRecord"
               + "  where OID = ?");
         ps.setInt(1, oid);
         rs = ps.executeQuery();
         // No row with this OID gives null rather than an exception.
         if (!rs.next()) {
            return null;
         }
         return createFromResultSet(rs);
      } finally {
         try {
            if (rs
                  != null) {
               rs.close();
            }
            if (ps
                  != null) {
               ps.close();
            }
            if (conn
                  != null) {
               conn.close();
            }
         } catch (Exception x) {
         }
      }
   }

   public static PluginRecord findByName(java.lang.String name)
      throws java.sql.SQLException, java.io.IOException {
      java.sql.Connection conn = null;
      java.sql.PreparedStatement ps = null;
      java.sql.ResultSet rs = null;
      try {
         conn = DataSourceFactory.getConnection();
         // The name is matched with LIKE, so "%" and "_" in it act as wildcards, and only the
         // first matching row is returned; null when none match.
         ps = conn.prepareStatement("select *"
               + "  from PluginRecord"
               + "  where name like ?");
         ps.setString(1, name);
         rs = ps.executeQuery();
         if (!rs.next()) {
            return null;
         }
         return createFromResultSet(rs);
      } finally {
         try {
            if (rs
                  != null) {
               rs.close();
            }
            if (ps
                  != null) {
               ps.close();
            }
            if (conn
                  != null) {
               conn.close();
            }
         } catch (Exception x) {
         }
      }
   }

   public static java.util.List findAll()
      throws java.sql.SQLException, java.io.IOException {
      java.util.ArrayList l = new java.util.ArrayList();
      java.sql.Connection conn = null;
      java.sql.Statement s = null;
      java.sql.ResultSet rs = null;
      try {
         conn = DataSourceFactory.getConnection();
         s = conn.createStatement();
         // Each row becomes its own record; an empty table gives an empty list.
         rs = s.executeQuery("select * from PluginRecord ");
         while (rs.next()) {
            l.add(createFromResultSet(rs));
         }
         return l;
      } finally {
         try {
            if (rs
                  != null) {
               rs.close();
            }
            if (s
                  != null) {
               s.close();
            }
            if (conn
                  != null) {
               conn.close();
            }
         } catch (Exception x) {
         }
      }
   }

   public synchronized void delete()
      throws java.sql.SQLException, java.io.IOException {
      // A record that was never committed has no row, so nothing is deleted; the object's oid and
      // committed flag are left as they were.
      if (oid
            != NULL_OID) {
         java.sql.Connection conn = null;
         java.sql.PreparedStatement ps = null;
         try {
            conn = DataSourceFactory.getConnection();
            ps = conn.prepareStatement("delete from PluginRecord where oid=?");
            ps.setInt(1, oid);
            ps.execute();
         } finally {
            try {
               if (ps
                     != null) {
                  ps.close();
               }
               if (conn
                     != null) {
                  conn.close();
               }
            } catch (Exception x) {
            }
         }
      }
   }

   protected boolean isInitialized() {
      // Only name is required, matching its NOT NULL column; configurationXML may stay null.
      return (this.name
            != null);
   }

   public synchronized void commit()
      throws java.sql.SQLException, java.io.IOException {
      if (discarded) {
         throw new java.lang.IllegalStateException("This object has been discarded");
      }
      if (!committed) {
         if (!isInitialized()) {
            throw new java.lang.IllegalStateException("May not commit while required fields remain uninitialized");
         }
         java.sql.Connection conn = null;
         java.sql.PreparedStatement ps = null;
         try {
            conn = DataSourceFactory.getConnection();
            // The insert lists its columns as name, configurationXML, oid so that both statements
            // take the same three parameters in the same order.
            int newOid = this.oid;
            if (newOid
                  == NULL_OID) {
               // New OIDs come from OIDGenerator, keyed by the runtime class name.
               newOid = OIDGenerator.get(getClass().getName());
               ps = conn.prepareStatement("insert into PluginRecord"
                     + "        (name, configurationXML, oid)"
                     + "  values(?,    ?,                ?)");
            } else {
               ps = conn.prepareStatement("update PluginRecord"
                     + "  set name=?, configurationXML=?"
                     + "  where oid=?");
            }
            ps.setString(1, getName());
            ps.setString(2, getConfigurationXML());
            ps.setInt(3, newOid);
            ps.execute();
            // oid is assigned only after the statement succeeds, so a failed insert leaves the
            // record at NULL_OID and a later commit tries the insert again.
            this.oid = newOid;
         } finally {
            try {
               if (ps
                     != null) {
                  ps.close();
               }
               if (conn
                     != null) {
                  conn.close();
               }
            } catch (Exception x) {
            }
         }
      }
      // Also reached when committed was already true, in which case no statement runs.
      this.committed = true;
   }

   public void discard() {
      this.discarded = true;
   }
}
