/*
 * Writes and reads rows of table BIEVersion. create inserts a row under an id from OIDGenerator,
 * stamped with a creation time, and returns the version it wrote; getCurrent returns the row with
 * the largest OID.
 */
package com.aldetec.bie.persistent;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row of table BIEVersion: the versions the database was installed or upgraded to, the latest
 * being the current one.
 */
public class Version extends Persistent {

    private int major;
    private int minor;
    private int incremental;
    private Version(int major, int minor, int incremental) {
        this.major = major;
        this.minor = minor;
        this.incremental = incremental;
    }

    public static Version create(int major, int minor, int incremental, String label)
        throws SQLException, IOException {
        int oid = OIDGenerator.get("BIEVersion");
        Connection conn = DataSourceFactory.getConnection();
        try {
            PreparedStatement ps = conn.prepareStatement(
                "insert into BIEVersion (OID,major,minor,incremental,label,created) values (?,?,?,?,?,?)");
            ps.setInt(1, oid);
            ps.setInt(2, major);
            ps.setInt(3, minor);
            ps.setInt(4, incremental);
            ps.setString(5, label);
            // created holds epoch milliseconds from this machine's clock.
            ps.setLong(6, System.currentTimeMillis());
            ps.executeUpdate();
            ps.close();
        } finally {
            conn.close();
        }
        return new Version(major, minor, incremental);
    }

    /** The version recorded last. */
    public static Version getCurrent() throws SQLException, IOException {
        Connection conn = DataSourceFactory.getConnection();
        try {
            // Descending OID puts the highest id first, so only the first row is read; an empty
            // table throws.
            PreparedStatement ps = conn.prepareStatement("select * from BIEVersion order by OID desc");
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) throw new SQLException("No version recorded.");
            // Label and created are not read back; the object keeps just the three numbers.
            Version v = new Version(rs.getInt("major"), rs.getInt("minor"), rs.getInt("incremental"));
            rs.close();
            ps.close();
            return v;
        } finally {
            conn.close();
        }
    }

    public String toString() {
        // Example: major 2, minor 10, incremental 3 prints "2.10.3"; the parts are not padded, so
        // comparing these strings does not give version order.
        return major + "." + minor + "." + incremental;
    }
}
