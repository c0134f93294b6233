/*
 * Stores one XML configuration per user as a row of the SBIEConfigData table, with enabled and
 * sentToClient kept as 0/1 integers. create() gives an unsaved object whose oid is NULL_OID, while
 * the finders build already-committed objects from rows through createFromResultSet. Setters clear
 * the committed flag only on a real change. commit() then inserts under a new oid the first time
 * and updates by oid afterwards. The user oid and the configuration must be set before the first
 * commit, and discard() makes later commits throw.
 */
package com.aldetec.bie.persistent;

import com.aldetec.bie.commons.logging.SM;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SBIEConfigData extends Persistent {

    /**
     * Marks both an unsaved instance (oid) and an unset owner (userOid); commit refuses to run
     * while userOid still holds it.
     */
    public static final int NULL_OID = -1;
    /**
     * Set only by discard(); commit checks it first, while delete and the setters ignore it.
     */
    boolean discarded = false;
    /**
     * True only while the fields match the row last read or written: setters clear it on a real
     * change, createFromResultSet and a finished commit set it.
     */
    boolean committed = false;

    // a NULL_OID oid specifies that the persistent instance is newly
    // created
    int oid = NULL_OID;

    int userOid = NULL_OID;
    String xmlConfig;
    boolean enabled = false;
    /**
     * Defaults to false, matching the column's DEFAULT 0.
     */
    protected boolean sentToClient;

    public int getOID() {
        return oid;
    }

    public int getUserOID() {
        return userOid;
    }

    public void setUserOID(int userOid) {
        // Comparing first means re-setting the current value keeps the object clean, so commit
        // skips the database; e.g. setUserOID(5) on an object loaded with userOID 5 leaves
        // committed true.
        if (userOid != this.userOid) {
            this.userOid = userOid;
            committed = false;
        }
    }

    public String getConfig() {
        return xmlConfig;
    }

    public void setConfig(String xmlConfig) {
        // equals is called on the argument, so a null config throws NullPointerException; while
        // the stored value is still null, any non-null argument counts as a change.
        if (!xmlConfig.equals(this.xmlConfig)) {
            this.xmlConfig = xmlConfig;
            committed = false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            committed = false;
        }
    }
    
    public boolean getSentToClient() {
		return sentToClient;
	}

    public void setSentToClient(boolean sentToClient) {
		if (this.sentToClient != sentToClient) {
        	SM.debug("Setting sentToClient="+sentToClient);
            this.sentToClient = sentToClient;
            committed = false;
        }
	}

    /**
     * Issues CREATE TABLE with no existence check, so running it where the table already exists
     * surfaces the database's error as an SQLException.
     */
    public static void createTable() throws SQLException, IOException {
        Connection conn = null;
        Statement s = null;
        ResultSet rs = null;
        try {
            conn = DataSourceFactory.getConnection();
            s = conn.createStatement();
            StringBuffer ddl = new StringBuffer();
            ddl.append("CREATE TABLE SBIEConfigData(");
            ddl.append("   OID INT NOT NULL,");
            ddl.append("   userOID INT NOT NULL,");
            ddl.append("   xmlConfig TEXT,");
            ddl.append("   enabled INT NOT NULL,");
            ddl.append("   sentToClient INT NOT NULL DEFAULT 0,");

            ddl.append("   PRIMARY KEY (OID),");
            // Allows at most one row per user, which findByUserOID relies on when it reads a
            // single row.
            ddl.append("   UNIQUE UC_USEROID(userOID),");
            ddl.append("   UNIQUE UC_OID (OID)");
            ddl.append(");");
            s.execute(ddl.toString());
        }
        finally {
            // Close failures are swallowed so they cannot replace an exception already thrown from
            // the try block.
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
                if (conn != null) conn.close();
            }
            catch (Exception x) {
            }
        }
    }

    /**
     * Copies the row under the cursor, so the caller must already have had next() return true. Any
     * nonzero integer reads as true (enabled 2 becomes true), and the object starts committed
     * because it mirrors the stored row.
     */
    protected static SBIEConfigData createFromResultSet(ResultSet rs)
            throws SQLException {

        SBIEConfigData newobj = new SBIEConfigData();

        newobj.oid = rs.getInt("OID");
        newobj.userOid = rs.getInt("userOID");
        newobj.xmlConfig = rs.getString("xmlConfig");
        newobj.enabled = rs.getInt("enabled") != 0;
        newobj.sentToClient = rs.getInt("sentToClient") != 0;

        newobj.committed = true;
        return newobj;
    }


    /**
     * Returns null when no row has this OID.
     */
    public static SBIEConfigData findByOID(int oid) throws SQLException, IOException {
        Connection conn = null;
        Statement s = null;
        ResultSet rs = null;
        try {
            conn = DataSourceFactory.getConnection();
            s = conn.createStatement();
            StringBuffer q = new StringBuffer();
            q.append("select OID, userOID, xmlConfig, ");
            q.append("       enabled, sentToClient ");
            q.append(" from SBIEConfigData ");
            q.append(" where OID = ");
            q.append(oid);
            rs = s.executeQuery(q.toString());
            if (!rs.next())
                return null;
            return createFromResultSet(rs);
        }
        finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
                if (conn != null) conn.close();
            }
            catch (Exception x) {
            }
        }

    }

    /**
     * Moves to the first row without checking next(), so a row for this user is expected to exist.
     */
    public static SBIEConfigData findByUserOID(int userOid) throws SQLException, IOException {
        List l = new ArrayList();
        Connection conn = null;
        Statement s = null;
        ResultSet rs = null;
        try {
            conn = DataSourceFactory.getConnection();
            s = conn.createStatement();
            StringBuffer q = new StringBuffer();
            q.append("select OID, userOID, xmlConfig, ");
            q.append("       enabled, sentToClient ");
            q.append(" from SBIEConfigData ");
            q.append(" where userOID = ");
            q.append(userOid);
            rs = s.executeQuery(q.toString());
            rs.next();
            return createFromResultSet(rs);
        }
        finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
                if (conn != null) conn.close();
            }
            catch (Exception x) {
            }
        }

    }

    /**
     * Returns every row as a committed object, in whatever order the database gives; an empty
     * table gives an empty list.
     */
    public static List findAll() throws SQLException, IOException {
        ArrayList l = new ArrayList();
        Connection conn = null;
        Statement s = null;
        ResultSet rs = null;
        try {
            conn = DataSourceFactory.getConnection();
            s = conn.createStatement();
            String q = "select OID, userOID, xmlConfig, " +
                    "       enabled, sentToClient " +
                    " from SBIEConfigData";
            rs = s.executeQuery(q);
            while (rs.next()) {
                l.add(createFromResultSet(rs));
            }
            return l;
        }
        finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
                if (conn != null) conn.close();
            }
            catch (Exception x) {
            }
        }

    }


    /**
     * The result has oid NULL_OID and committed false until set up and committed.
     */
    public static SBIEConfigData create() {
        return new SBIEConfigData();
    }

    /**
     * Does nothing for an unsaved instance; after deleting, the object keeps its oid and flags.
     */
    public synchronized void delete() throws SQLException, IOException {
        if (oid != NULL_OID) {
            Connection conn = null;
            PreparedStatement ps = null;
            String q = "delete from SBIEConfigData where oid=?";
            try {
                conn = DataSourceFactory.getConnection();
                ps = conn.prepareStatement(q);
                ps.setInt(1, oid);
                ps.execute();
            }
            finally {
                try {
                    if (ps != null) ps.close();
                    if (conn != null) conn.close();
                }
                catch (Exception x) {
                }
            }
        }
    }

    /**
     * A clean object passes the discarded check and returns without touching the database.
     */
    public synchronized void commit() throws SQLException, IOException {
        if (discarded)
            throw new IllegalStateException("This object has been discarded");

        if (!committed) {

            // enabled and sentToClient always hold values, so only the owner and the XML text are
            // checked.
            if (userOid == NULL_OID || xmlConfig == null)
                throw new IllegalStateException(
                        "SBIEConfigData may not be comitted " +
                        "while required fields remain uninitialized");

            Connection conn = null;
            PreparedStatement ps = null;

            try {
                SM.debug("Committing SBIEConfigData oid=" + oid);
                conn = DataSourceFactory.getConnection();


                // Starting from oid makes the assignment after execute a no-op on the update path.
                int newOid = oid;
                if (oid == NULL_OID) { // insert

                    // The oid is kept only once the insert succeeds, so any later commit takes
                    // the update branch.
                    newOid = OIDGenerator.get(this.getClass().getName());

                    String q = "insert into SBIEConfigData " +
                            "       (OID, userOID, xmlConfig, enabled, sentToClient) " +
                            " values(?,   ?,       ?,          ?,      ?)";

                    ps = conn.prepareStatement(q);
                    ps.setInt(1, newOid);
                    ps.setInt(2, userOid);
                    ps.setString(3, xmlConfig);
                    // Stored as 1 or 0, which createFromResultSet turns back with != 0.
                    ps.setInt(4, enabled ? 1 : 0);
                    ps.setInt(5, sentToClient ? 1 : 0);

                }
                else { // update

                    String q = "update SBIEConfigData " +
                        " set userOid=?, xmlConfig=?, enabled=?, sentToClient=? " +
                        " where oid=?";
                    ps = conn.prepareStatement(q);

                    // fill out prepared statement
                    ps.setInt(1, userOid);
                    ps.setString(2, xmlConfig);
                    ps.setInt(3, enabled ? 1 : 0);
                    ps.setInt(4, sentToClient ? 1 : 0);
                    ps.setInt(5, oid);

                }

                // execute
                ps.execute();
                oid = newOid;
            }
            finally {

                try {
                    if (ps != null) ps.close();
                    if (conn != null) conn.close();
                }
                catch (Exception x) {
                }
            }

        }

        // An exception from the write skips this line, so a failed commit leaves the object dirty
        // and a retry writes again.
        committed = true;
    }

    /**
     * Only blocks later commits; the stored row stays.
     */
    public void discard() {
        discarded = true;
    }


    // Factory method only
    protected SBIEConfigData() {
    }
}
