/*
 * Stores named XML snippets as rows of the SBIEConfiguration table, where one user may own several
 * rows. The finders build committed instances through createFromResultSet, create() gives an
 * unsaved one with oid NULL_OID, and getCountsByUserOID tallies rows per user. Setters clear the
 * committed flag only on a real change. commit() inserts under a generated oid the first time and
 * updates by oid afterwards. A user oid, a name and a snippet must be set before the first commit,
 * and discard() makes later commits throw.
 */
package com.aldetec.bie.persistent;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SBIEConfiguration extends Persistent {

    public static final int NULL_OID = -1;
    boolean discarded = false;
    /**
     * True only while the fields match the stored row; createFromResultSet and a finished commit
     * set it, setters clear it on a real change.
     */
    boolean committed = false;

    // a NULL_OID oid specifies that the persistent instance is newly
    // created
    int oid = NULL_OID;

    int userOid = NULL_OID;
    String name;
    String xmlSnippet;
    boolean enabled = false;

    public int getOID() {
        return oid;
    }

    public int getUserOID() {
        return userOid;
    }

    public void setUserOID(int userOid) {
        // Re-setting the current value keeps the object clean, e.g. setUserOID(3) on an object
        // loaded with userOID 3 causes no write at the next commit.
        if (userOid != this.userOid) {
            this.userOid = userOid;
            committed = false;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // equals is called on the argument, so a null name throws NullPointerException; setSnippet
        // behaves the same way.
        if (!name.equals(this.name)) {
            this.name = name;
            committed = false;
        }
    }

    public String getSnippet() {
        return xmlSnippet;
    }

    public void setSnippet(String xmlSnippet) {
        if (!xmlSnippet.equals(this.xmlSnippet)) {
            this.xmlSnippet = xmlSnippet;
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


    /**
     * Copies the row under the cursor, so the caller must already have had next() return true; any
     * nonzero enabled value reads as true, and the object starts committed.
     */
    protected static SBIEConfiguration createFromResultSet(ResultSet rs)
            throws SQLException {

        SBIEConfiguration newobj = new SBIEConfiguration();

        newobj.oid = rs.getInt("OID");
        newobj.userOid = rs.getInt("userOID");
        newobj.name = rs.getString("name");
        newobj.xmlSnippet = rs.getString("xmlSnippet");
        newobj.enabled = rs.getInt("enabled") != 0;

        newobj.committed = true;
        return newobj;
    }


    public static SBIEConfiguration findByOID(int oid) throws SQLException, IOException {
        Connection conn = null;
        Statement s = null;
        ResultSet rs = null;
        try {
            conn = DataSourceFactory.getConnection();
            s = conn.createStatement();
            StringBuffer q = new StringBuffer();
            q.append("select OID, userOID, name, xmlSnippet, ");
            q.append("enabled ");
            q.append(" from SBIEConfiguration ");
            q.append(" where OID = ");
            q.append(oid);
            rs = s.executeQuery(q.toString());
            // The result of next() is ignored, so a row with this OID is expected; unlike
            // SBIEConfigData.findByOID this never returns null.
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
     * Each of the user's rows becomes its own object; a user with no rows gives an empty list.
     */
    public static List findByUserOID(int userOid) throws SQLException, IOException {
        ArrayList l = new ArrayList();
        Connection conn = null;
        Statement s = null;
        ResultSet rs = null;
        try {
            conn = DataSourceFactory.getConnection();
            s = conn.createStatement();
            StringBuffer q = new StringBuffer();
            q.append("select OID, userOID, name, xmlSnippet, ");
            q.append("enabled ");
            q.append(" from SBIEConfiguration ");
            q.append(" where userOID = ");
            q.append(userOid);
            rs = s.executeQuery(q.toString());
            while (rs.next())
            {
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
     * Every row as a committed object, in whatever order the database gives.
     */
    public static List findAll() throws SQLException, IOException {
        ArrayList l = new ArrayList();
        Connection conn = null;
        Statement s = null;
        ResultSet rs = null;
        try {
            conn = DataSourceFactory.getConnection();
            s = conn.createStatement();
            String q = "select OID, userOID, name, xmlSnippet, " +
                    "enabled " +
                    " from SBIEConfiguration";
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
     * Maps each Integer userOID to its Integer row count, and users with no rows are absent; e.g.
     * rows owned by 7, 7 and 9 give {7=2, 9=1}.
     */
    public static Map getCountsByUserOID() throws SQLException, IOException {
        HashMap map = new HashMap();
        Connection conn = null;
        Statement s = null;
        ResultSet rs = null;
        try {
            conn = DataSourceFactory.getConnection();
            s = conn.createStatement();
            String q = "select userOID, count(*) as num " +
                    " from SBIEConfiguration " +
                    " group by userOID";
            rs = s.executeQuery(q);
            while (rs.next()) {
                Integer useroid = new Integer(rs.getInt("userOID"));
                Integer count = new Integer(rs.getInt("num"));
                map.put(useroid, count);
            }
            return map;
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


    public static SBIEConfiguration create() {
        return new SBIEConfiguration();
    }

    /**
     * Does nothing for an unsaved instance; after deleting, the object keeps its oid and flags.
     */
    public synchronized void delete() throws SQLException, IOException {
        if (oid != NULL_OID) {
            Connection conn = null;
            PreparedStatement ps = null;
            String q = "delete from SBIEConfiguration where oid=?";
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

    public synchronized void commit() throws SQLException, IOException {
        if (discarded)
            throw new IllegalStateException("This object has been discarded");

        if (!committed) {

            // Name and snippet are required along with the owner; enabled always has a value.
            if (userOid == NULL_OID || name == null || xmlSnippet == null)
                throw new IllegalStateException(
                        "SBIEConfiguration may not be comitted " +
                        "while required fields remain uninitialized");

            Connection conn = null;
            PreparedStatement ps = null;

            try {
                // One connection serves whichever branch runs, and the finally block closes it.
                conn = DataSourceFactory.getConnection();


                int newOid = oid;
                if (oid == NULL_OID) { // insert

                    // The oid is kept only once the insert has run, so a failed insert is
                    // retried as an insert.
                    newOid = OIDGenerator.get(this.getClass().getName());

                    // Column order here fixes the parameter indexes bound below.
                    String q = "insert into SBIEConfiguration " +
                            "       (OID, userOID, name, xmlSnippet, enabled) " +
                            " values(?,   ?,       ?,    ?,          ?)";

                    ps = conn.prepareStatement(q);
                    ps.setInt(1, newOid);
                    ps.setInt(2, userOid);
                    ps.setString(3, name);
                    ps.setString(4, xmlSnippet);
                    ps.setInt(5, enabled ? 1 : 0);

                }
                else { // update

                    String q = "update SBIEConfiguration " +
                        " set userOid=?, name=?, xmlSnippet=?, enabled=? " +
                        " where oid=?";
                    ps = conn.prepareStatement(q);

                    // fill out prepared statement
                    ps.setInt(5, oid);
                    // Binding index 5 before 1 to 4 is fine, since JDBC parameters are addressed
                    // by index, not by call order.
                    ps.setInt(1, userOid);
                    ps.setString(2, name);
                    ps.setString(3, xmlSnippet);
                    ps.setInt(4, enabled ? 1 : 0);

                }

                // execute
                ps.execute();
                // On the update path newOid equals oid, so this changes nothing.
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

        // An exception from the write skips this line, so a failed commit leaves the object dirty.
        committed = true;
    }

    /**
     * Only blocks later commits; the stored row stays.
     */
    public void discard() {
        discarded = true;
    }


    // Factory method only
    protected SBIEConfiguration() {
    }
}
