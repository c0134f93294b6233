/*
 * Represents a notification tied to a system profile, built on Notification and reading its
 * profile from the row left in rs. Every instance comes from the static methods through the
 * private constructor, which closes rs after the profile is read. removeByUserOID removes a user's
 * notifications through the Production profile.
 */
package com.aldetec.bie.persistent;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SystemNotification extends Notification {

    /**
     * Instance initializers run after super(...) returns and before the constructor body, so rs is
     * read here before the body closes it.
     */
    private SystemProfile sp = SystemProfile.findByOID(rs.getInt("systemProfileOID"));

    public static SystemNotification create(SystemProfile sp, User user) throws SQLException {
        Controller c = Controller.getInstance();
        // Only the systemProfileOID placeholder is bound here; Notification.create receives the
        // statement and user, and its returned OID loads the new object.
        PreparedStatement ps = c.prepare("insert into SystemNotification (OID,systemProfileOID,userOID,mailOnCriticalError,mailOnError,mailOnTransaction,mailOnTranslationError) values(?,?,?,?,?,?,?)");
        ps.setInt(2, sp.getOID());
        int OID = Notification.create(ps, user, "SystemNotification");
        return new SystemNotification(OID);
    }

    public SystemProfile getSystemProfile() {
        return sp;
    }

    public static SystemNotification findByOID(int OID) throws SQLException {
        return new SystemNotification(OID);
    }

	/**
	 * Notifications are removed through the "Production" system
	 * profile only.
	 */
	public static void removeByUserOID(int userOID) throws SQLException {
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;

		// get the production system profile
		SystemProfile sysPro = SystemProfile.findByName("Production");

		try {
			conn = DataSourceFactory.getConnection();
			st = conn.createStatement();

			// get system notifications based on user OID
			rs = st.executeQuery("select OID from SystemNotification where userOID = " + userOID);
			while (rs.next()) {
				int notificationOID = rs.getInt("OID");

				// remove notification record
				sysPro.removeNotification(new SystemNotification(notificationOID));
			}
		} catch (IOException ioe) {
			// Rethrown as an SQLException carrying only the message.
			throw new SQLException(ioe.getMessage());
		} finally {
			// These closes are not wrapped in try, so an SQLException from closing reaches the
			// caller.
			if (rs != null) {
				rs.close();
			}

			if (st != null) {
				st.close();
			}

			if (conn != null) {
				conn.close();
			}
		}
	}


    private SystemNotification(int OID) throws SQLException {
        super(OID, "SystemNotification");
        rs.close();
    }

    static SystemNotification[] activateNotifications(ResultSet rs) throws SQLException {
        List OIDs = new ArrayList();
        while (rs.next()) {
            OIDs.add(new Integer(rs.getInt(1)));
        }
        // Closes the caller's result set once its first-column OIDs are copied, before any
        // instance is built.
        rs.close();
        SystemNotification[] notifications = new SystemNotification[OIDs.size()];
        for (int i = 0; i < notifications.length; i++) {
            notifications[i] = new SystemNotification(((Integer)OIDs.get(i)).intValue());
        }
        return notifications;
    }
}
