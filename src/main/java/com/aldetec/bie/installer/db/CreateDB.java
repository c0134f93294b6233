package com.aldetec.bie.installer.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Create an Hypersonic SQL database using BIE's db credentials
 */
public class CreateDB {

     /**
     * Creates an empty Hypersonic SQL database in the provided directory
     * using BIE's default username/password. DB files will be created
     * within the specified folder, with filenames similar to BIE.<ext>
     * @param args the database path
     */
    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("Usage: CreateDB <path-to-hsqldb-root>");
            System.exit(-1);
        }

        String dbPath = args[0];
        File f = new File(dbPath);
        if (!f.isDirectory()) {
            System.err.println("Argument '" + dbPath + "' is not a directory");
            System.exit(-1);
        }
        try {
            String dbName = dbPath + "/BIE";
            
            // BIE.properties marks an existing database, so reruns leave it untouched.
            if (new File(dbName + ".properties").exists()) {
                // the db exists, don't do anything
                System.out.println("Database already exists, skipping");
                return;
            }

            System.out.println("Creating BIE Hypersonic DB at " + dbName);
            Class.forName("org.hsqldb.jdbcDriver");
            Connection conn = null;
            Statement s = null;
            try {
                // Connecting as sa with an empty password creates the database on first use.
                // dbName becomes the prefix of its files.
                conn = DriverManager.getConnection("jdbc:hsqldb:" + dbName, "sa", "");
                s = conn.createStatement();
                // Changes the sa password to BIE, so every later connection must use it.
                s.execute("SET PASSWORD \"BIE\"");
                System.out.println("Database created.");
            } finally {
                // s or conn may still be null if connecting failed; the empty catch ignores that
                // as well.
                try { s.close(); } catch (Exception x) {}
                try { conn.close(); } catch (Exception x) {}
            }
        } catch (Throwable t) {
            System.err.println("Could not create database:");
            t.printStackTrace();
            System.exit(-1);
        }
    }

}
