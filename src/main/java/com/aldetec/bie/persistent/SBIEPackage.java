/*
 * Keeps uploaded jar files with their file names in table SBIEPackage. The finders read only OID
 * and fileName, so a found package has no bytes until getJarContentsAsStream loads them on its own
 * connection or setJarContents sets them. commit then inserts a package still at NULL_OID under an
 * id from OIDGenerator, or updates the row of its OID.
 */
package com.aldetec.bie.persistent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An uploaded SBIE package: a jar kept in table SBIEPackage with its file name. The jar's bytes
 * are read from the table only when asked for.
 */
public class SBIEPackage extends Persistent {

    /**
     * Marks a package with no row yet; commit tests against it to choose insert over update.
     */
    public static final int NULL_OID = -1;

    private int oid = NULL_OID;
    private String fileName;
    private byte[] jarContents;

    private SBIEPackage() {
    }

    /** A new package, stored by its first commit. */
    public static SBIEPackage create() {
        return new SBIEPackage();
    }

    public static SBIEPackage findByOID(int oid) throws SQLException, IOException {
        List found = find("select OID, fileName from SBIEPackage where OID=" + oid);
        if (found.isEmpty()) throw new SQLException("No SBIEPackage found with an OID of " + oid + ".");
        return (SBIEPackage) found.get(0);
    }

    public static List findAll() throws SQLException, IOException {
        return find("select OID, fileName from SBIEPackage order by fileName");
    }

    /**
     * Each row gives a package holding only oid and fileName; the connection is closed even when
     * the query throws.
     */
    private static List find(String sql) throws SQLException, IOException {
        Connection conn = DataSourceFactory.getConnection();
        try {
            ResultSet rs = conn.createStatement().executeQuery(sql);
            List found = new ArrayList();
            while (rs.next()) {
                SBIEPackage p = new SBIEPackage();
                p.oid = rs.getInt("OID");
                p.fileName = rs.getString("fileName");
                found.add(p);
            }
            rs.close();
            return found;
        } finally {
            conn.close();
        }
    }

    public int getOID() {
        return oid;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setJarContents(byte[] jarContents) {
        this.jarContents = jarContents;
    }

    public InputStream getJarContentsAsStream() throws SQLException, IOException {
        // Bytes are loaded once and kept, so later calls return new streams over the same array
        // without another query.
        if (jarContents == null) {
            Connection conn = DataSourceFactory.getConnection();
            try {
                ResultSet rs = conn.createStatement().executeQuery("select jarContents from SBIEPackage where OID=" + oid);
                // If no row has this oid, the method throws rather than giving an empty stream.
                if (!rs.next()) throw new SQLException("No SBIEPackage found with an OID of " + oid + ".");
                jarContents = rs.getBytes(1);
                rs.close();
            } finally {
                conn.close();
            }
        }
        return new ByteArrayInputStream(jarContents);
    }

    public void commit() throws SQLException, IOException {
        Connection conn = DataSourceFactory.getConnection();
        try {
            PreparedStatement ps;
            int newOid = oid;
            if (oid == NULL_OID) {
                // The id key is the class name, so these ids are counted apart from those of other
                // keys.
                newOid = OIDGenerator.get(getClass().getName());
                ps = conn.prepareStatement("insert into SBIEPackage (fileName, jarContents, OID) values (?,?,?)");
            } else {
                ps = conn.prepareStatement("update SBIEPackage set fileName=?, jarContents=? where OID=?");
            }
            // Both statements put OID third, so the same three bindings serve insert and update.
            ps.setString(1, fileName);
            ps.setBytes(2, jarContents);
            ps.setInt(3, newOid);
            ps.executeUpdate();
            // The oid changes only after the statement succeeds, so a failed insert leaves the
            // package at NULL_OID and the next commit inserts again.
            oid = newOid;
            ps.close();
        } finally {
            conn.close();
        }
    }

    public void delete() throws SQLException, IOException {
        Connection conn = DataSourceFactory.getConnection();
        try {
            // The object keeps its oid after the row is deleted.
            conn.createStatement().executeUpdate("delete from SBIEPackage where OID=" + oid);
        } finally {
            conn.close();
        }
    }
}
