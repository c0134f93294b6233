/*
 * Stores name/value pairs for an owner record in a table named by appending "Property" to the
 * owner string, linked by a column named by appending "OID"; for owner "User" that is table
 * UserProperty with column UserOID. set inserts or overwrites one pair, get reads one pair or all
 * of them, and propertyNames lists the names. Every statement is prepared through the shared
 * Controller instance.
 */
package com.aldetec.bie.persistent;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

class Property
    extends Persistent
{
    /**
     * Returns the value held before the call, or null when the name had no row or its stored value
     * was NULL.
     */
    protected static String set(String owner, int ownerOID, String name, String value)
        throws SQLException
    {
        Controller c = Controller.getInstance();
        String propTable = owner+"Property";
        String linkColumn = owner+"OID";

        PreparedStatement ps = c.prepare("select OID,value from "+propTable
                                         +" where "+linkColumn+"=? and name=?");
        ps.setInt(1,ownerOID);
        ps.setString(2,name);
        ResultSet rs = ps.executeQuery();
        String ovalue = null;
        int    OID = -1;
        if (rs.next()) {
            OID = rs.getInt(1);
            ovalue = rs.getString(2);
        }
        rs.close();

        // An insert follows only when no row exists yet for this name.
        if (OID == -1) {
            ps = c.prepare("insert into "+propTable+" (OID,"+linkColumn
                                   +",name,value) values(?,?,?,?)");
            // The new row's OID comes from Controller.generateOID for the property table.
            OID = Controller.generateOID(propTable);
            ps.setInt(1,OID);
            ps.setInt(2,ownerOID);
            ps.setString(3,name);
            ps.setString(4,value);
        }
        else {
            // Only the value changes; the owner link and the name of the existing row stay as they
            // are.
            ps = c.prepare("update "+propTable+" set value=? where OID=?");
            ps.setString(1,value);
            ps.setInt(2,OID);
        }

        ps.executeUpdate();

        return ovalue;
    }

    /**
     * Returns null both when no row matches and when the matching row's value is NULL.
     */
    protected static String get(String owner, int ownerOID, String name)
        throws SQLException
    {
        Controller c = Controller.getInstance();

        String propTable = owner+"Property";
        String linkColumn = owner+"OID";

        PreparedStatement ps
            = c.prepare("select value from "+propTable
                        +" where "+linkColumn
                        +"=? and name=?");
        ps.setInt(1,ownerOID);
        ps.setString(2,name);
        ResultSet rs = ps.executeQuery();
        String value = null;
        if (rs.next()) {
            value = rs.getString(1);
        }
        rs.close();
        return value;
    }

    protected static String[] propertyNames(String owner, int ownerOID)
        throws SQLException
    {
        Controller c = Controller.getInstance();

        String propTable = owner+"Property";
        String linkColumn = owner+"OID";

        // Names come back sorted by the database; an owner with no properties gives a zero-length
        // array.
        PreparedStatement ps
            = c.prepare("select name from "+propTable
                        +" where "+linkColumn
                        +"=? order by name");
        ps.setInt(1,ownerOID);
        ResultSet rs = ps.executeQuery();
        List nameList = new ArrayList();
        while (rs.next()) {
            nameList.add(rs.getString(1));
        }
        rs.close();
        String[] names = new String[nameList.size()];
        for (int i=0;i<names.length;++i) {
            names[i] = (String)nameList.get(i);
        }
        return names;
    }

    protected static Properties get(String owner, int ownerOID)
        throws SQLException
    {
        Properties props = new Properties();

        String propTable = owner+"Property";
        String linkColumn = owner+"OID";

        Controller c = Controller.getInstance();

        // No order is requested, so if a name appears in more than one row, whichever row is read
        // last wins in the Properties.
        PreparedStatement ps
            = c.prepare("select name,value from "+propTable
                        +" where "+linkColumn+"=?");

        ps.setInt(1,ownerOID);
        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            // Properties rejects null keys and values, so a row with a NULL value is skipped,
            // and a row with a NULL name makes this throw NullPointerException.
            String name = rs.getString(1);
            String value = rs.getString(2);
            if (value != null) {
                props.setProperty(name, value);
            }
        }

        rs.close();

        return props;
    }
}
