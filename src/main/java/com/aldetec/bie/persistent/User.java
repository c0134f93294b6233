/*
 * Reads one user's OID, user name and email address from table Users.
 */
package com.aldetec.bie.persistent;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A user row of table Users, as notifications see it.
 */
public class User extends Identifiable {

    private String username;
    private String emailAddress;

    /**
     * Reads the current row without calling next, so the result set must already be on a row, and
     * closes it when done.
     */
    private User(ResultSet rs) throws SQLException {
        super(rs.getInt("OID"));
        this.username = rs.getString("userName");
        this.emailAddress = rs.getString("emailAddress");
        rs.close();
    }

    public static User findByOID(int OID) throws SQLException {
        return new User(Controller.fetchByOID("Users", OID));
    }

    public String getUsername() {
        return username;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
