/*
 * Command-line timer for a sync: it empties the Inventory_data and Inventory_option tables through
 * the MySQL JDBC driver, runs a TranslateFacade translation of the map file under the given root,
 * and prints elapsed seconds.
 */
package com.aldetec.xbotts.Mapping.datasource;

import com.aldetec.xbotts.Mapping.translation.TranslateFacade;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class TestSQLDataSource {

    public static void main(String[] args) throws Exception {
        // Expects map file, root, JDBC URL, user and password as args[0] to args[4].
        if (args.length < 5) throw new Exception("wrong number of args");

        String mapFile = args[0], url = args[2];
        Connection con = null;
        Statement stmt = null;
        long start = System.currentTimeMillis();
        try {
            Class.forName("com.mysql.jdbc.Driver");
            con = DriverManager.getConnection(url, args[3], args[4]);
            stmt = con.createStatement();
            stmt.execute("DELETE FROM Inventory_data");
            stmt.execute("DELETE FROM Inventory_option");

            TranslateFacade tf = new TranslateFacade();
            tf.setRoot(args[1]);
            tf.translate(mapFile, null, null);
        } catch (SQLException e) {
            e.printStackTrace();
            // Returning here still runs finally, which closes the statement and connection, but
            // skips the timing line.
            return;
        } finally {
            try {
                if (stmt != null) stmt.close();
                if (con != null) con.close();
            } catch (Exception ex) {
            }
        }

        long end = System.currentTimeMillis();
        // For example, 2500 ms elapsed prints sync time: 2.5s.
        System.out.println("sync time: " + new Float((end-start)/1000f) + "s");
    }
}
