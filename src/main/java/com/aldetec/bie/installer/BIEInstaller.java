/*
 * Command-line installer that picks a mode from the first argument and, on every path that returns
 * normally, ends through System.exit with a status code. Each install or upgrade mode gathers its
 * settings into a map, opens a log under the logs folder of the xbotts.home property, and hands
 * both to SoftwareManager. The shell modes then run a key script for SSL certificates and read its
 * output on two threads while they wait; the interactive shell mode may also start the server
 * script. -createDB instead opens a MySQL connection over JDBC and creates a database.
 */
package com.aldetec.bie.installer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BIEInstaller {

    /**
     * Printed to stderr whenever the mode is unknown or its argument count does not match.
     */
    public static final String USAGE =
            "Usage: BIEInstaller <mode> [options]\n" +
            "\n" +
            "Modes:\n" +
            "\n" +
            "  BIEInstaller -createDB <driver> <dbhost> <dbuser> <password> <dbport> <database>\n" +
            "    Creates a database (mysql specific)\n" +
            "\n" +
            "  BIEInstaller -pingDB <driver> <dbhost> <database> <dbuser> <password> <dbport> <adminpass> <adminpass2>\n" +
            "    Checks accessibility of database, based on user-supplied info.\n" +
            "\n" +
            "  BIEInstaller -ant <driver> <dburl> <dbuser> <password> <adminuser> <adminpass>\n";

    public static final int EXIT_OK = 0;
    public static final int EXIT_FAIL = -1;

    public static void main(String args[]) throws Exception {

        // Turns every backslash in xbotts.home into a forward slash, so C:\bie becomes C:/bie and
        // the later "/logs/" paths join cleanly.
        String xbottsHome = System.getProperty("xbotts.home");
        if (xbottsHome != null) {
            Matcher homeMatch = Pattern.compile("\\\\").matcher(xbottsHome);
            System.setProperty("xbotts.home", homeMatch.replaceAll("/"));
        }

        // An empty argument list gets the usage text.
        if (args.length == 0) {
            System.err.println(USAGE);
            System.exit(EXIT_FAIL);
        }
        // The -createDB and -ant branches form one chain and the other modes a second chain. Every
        // normally returning path through the first two ends in System.exit, so a matched mode
        // never reaches the second chain's final usage branch.
        if (args[0].equals("-createDB")) {

            // Seven arguments means the mode plus six values, passed in the order createDB
            // declares them: driver, host, user, password, port, database.
            if (args.length == 7) {
                if (createDB(args[1], args[2], args[3], args[4], args[5], args[6])) {
                    System.exit(EXIT_OK);
                } else {
                    System.exit(EXIT_FAIL);
                }

            } else {
                System.err.println(USAGE);
                System.exit(EXIT_FAIL);
            }

        } else if (args[0].equals("-ant")) {

            if (args.length == 7) {

                String pattern = "yyyy-MM-dd";
                SimpleDateFormat formatter = new SimpleDateFormat(pattern);
                Date now = new Date();
                String dateStamp = formatter.format(now);
                // One log per day: runs on the same date append to the same install.<date>.log
                // file.
                String logFileName = "install." + dateStamp + ".log";

                String logFullPath = System.getProperty("xbotts.home") + "/logs/" + logFileName;

                // This writer has no autoflush; the close before each exit writes the buffered
                // lines out.
                PrintWriter pw = new PrintWriter(new FileWriter(logFullPath, true));
                pw.println("" + getTimeStamp());

                HashMap map = new HashMap();
                map.put("dbdriver", args[1]);
                map.put("url", args[2]);
                map.put("username", args[3]);
                map.put("password", args[4]);
                map.put("admin_user", args[5]);
                map.put("admin_pass", args[6]);

                if (SoftwareManager.install(pw, map)) {
                    pw.println("Ant settings Successful");
                    pw.close();
                    System.out.println("Ant settings Successful");
                    System.exit(EXIT_OK);
                } else {
                    pw.println("Ant settings Failed");
                    pw.close();
                    System.out.println("Ant settings Failed");
                    System.exit(EXIT_FAIL);
                }

            } else {
                System.err.println(USAGE);
                System.exit(EXIT_FAIL);
            }
        }

        if (args[0].equals("-upgrade")) {

            if (args.length == 2 || args.length == 3) {

                HashMap map = new HashMap();
                // Doubles each backslash in the temp path, so C:\tmp is stored as C:\\tmp. The
                // replacement needs eight source backslashes because both the string literal and
                // the replacement syntax escape them.
                Matcher matcher = Pattern.compile("\\\\").matcher(args[1]);

                map.put("temp", matcher.replaceAll("\\\\\\\\"));

                if (args.length == 3) {
                    map.put("javahome", args[2]);
                }


                System.out.println("creating log");
                String upgradeFileName = System.getProperty("xbotts.home") + "/logs/upgrade.log";

                //create logs dir if necessary
                File logdir = new File(System.getProperty("xbotts.home") + "/logs");
                // mkdir creates only the last folder and returns false if it already exists, so
                // the message appears only when the folder is new.
                if (logdir.mkdir()) {
                    System.out.println("Created directory for upgrade log: " + logdir.getAbsolutePath());
                }

                PrintWriter pw = new PrintWriter(new FileOutputStream(new File(upgradeFileName), true));
                pw.println("" + getTimeStamp());
                pw.println("Starting Upgrade");
                // Flushed so the start marker is on disk before a long upgrade runs.
                pw.flush();

                if (SoftwareManager.upgrade(pw, map)) {
                    pw.println("Upgrade Successful");
                    pw.close();
                    System.exit(EXIT_OK);
                } else {
                    pw.println("Upgrade Failed");
                    pw.close();
                    System.exit(EXIT_FAIL);
                }

            } else {
                System.err.println(USAGE);
                System.exit(EXIT_FAIL);
            }
        } else if (args[0].equals("-shell")) {
            if (args.length == 2) {
                performShellInstall(args[1]);
            } else if (args.length == 4) {
                // javahome webUsername webPassword
                performGUIShellInstall(args[1], args[2], args[3]);
            } else {
                System.err.println(USAGE);
                System.exit(EXIT_FAIL);
            }

        } else if (args[0].equals("-gui")) {
            if (args.length == 4) {
                // Appends to install.log with autoflush, so every line is on disk when System.exit
                // runs.
                PrintWriter pw = new PrintWriter(new FileWriter(System.getProperty("xbotts.home") + "/logs/install.log", true), true);
                pw.println("" + getTimeStamp());

                HashMap map = new HashMap();
                map.put("admin_user", args[1]);
                map.put("admin_pass", args[2]);

                if (args.length == 4) {
                    map.put("javahome", args[3]);
                }

                if (SoftwareManager.install(pw, map)) {
                    pw.println("Install Successful");
                    System.exit(EXIT_OK);
                } else {
                    pw.println("Install Failed");
                    System.exit(EXIT_FAIL);
                }

            } else {
                System.err.println(USAGE);
                System.exit(EXIT_FAIL);
            }

        } else {
            System.err.println(USAGE);
            System.exit(EXIT_FAIL);
        }

    }


    /**
     * Runs the interactive install: InstallerShell.shell supplies the settings, SoftwareManager
     * installs, the key script makes certificates, and the user is asked whether to start the
     * server. Each failure logs and exits with its own status: -992 for the install, -8881 for
     * launching the key script, -8882 for the wait, and EXIT_FAIL when the script exits non-zero.
     */
    public static void performShellInstall(String javahome) throws IOException {
        // do the installation (or upgrade/configuration)
        String logFullPath = System.getProperty("xbotts.home") + "/logs/install.log";
        // Without the append flag each shell install starts install.log afresh, unlike the -gui
        // mode, which appends.
        PrintWriter pw = new PrintWriter(new FileWriter(logFullPath), true);

        pw.println("" + getTimeStamp());

        Map map = InstallerShell.shell();
        map.put("javahome", javahome);

        if (SoftwareManager.install(pw, map)) {
            pw.println("Core install successful.");
        } else {
            pw.println("Install Failed");
            System.exit(-992);
        }

        // True for any os.name containing "windows" in any letter case; it picks the .bat scripts
        // over the .sh ones.
        boolean isWin32 = (System.getProperty("os.name").matches(".*(?i:windows).*"));


        pw.println("Generating SSL certificates...");

        Process p = null;

        String keytoolScript = System.getProperty("xbotts.home") + "/bin";
        if (isWin32) {
            keytoolScript += "/key.bat";
        } else {
            keytoolScript += "/key.sh";
        }

        try {
            pw.println("Executing " + keytoolScript);
            p = Runtime.getRuntime().exec(new String[] { keytoolScript });

        } catch (Exception ker) {
            pw.println("Error generating SSL certificates");
            ker.printStackTrace(pw);
            System.exit(-8881);
        }

        ByteArrayOutputStream keyOut = new ByteArrayOutputStream();
        ByteArrayOutputStream keyErr = new ByteArrayOutputStream();
        try {
            pw.println("Waiting for keystore to complete");
            // Both pipes are read on their own threads during the wait, because a script that
            // fills an unread pipe buffer would block and waitFor would never return. The joins
            // make sure every byte is in the buffers before they are read.
            Thread outReader = drain(p.getInputStream(), keyOut);
            Thread errReader = drain(p.getErrorStream(), keyErr);
            p.waitFor();
            outReader.join();
            errReader.join();
        } catch (Exception e) {
            // Waits ten seconds before logging the error and exiting.
            try {
                Thread.sleep(10000);
            } catch (Exception te) {}
            e.printStackTrace(pw);
            System.exit(-8882);
        }

        // The output is collected while the script runs and written out after it has ended.
        // Stdout and then stderr are copied byte by byte into the log. The println calls after
        // each copy also flush it.
        if (p.exitValue() != 0) {
            pw.println("The certificates could not be created:");

            int read;
            InputStream stdout = new ByteArrayInputStream(keyOut.toByteArray());
            while ((read = stdout.read()) != -1) {
                pw.write(read);
            }
            pw.println();
            InputStream stderr = new ByteArrayInputStream(keyErr.toByteArray());
            while ((read = stderr.read()) != -1) {
                pw.write(read);
            }
            pw.println();
            System.exit(EXIT_FAIL);
        }


        String runScript = System.getProperty("xbotts.home") + "/bin";
        if (isWin32) {
            runScript += "/start.bat";
        } else {
            runScript += "/start.sh";
        }

        // The start script is launched without waiting for it, and the installer exits right
        // after.
        if (InstallerShell.startPrompt()) {
            try {
                Runtime.getRuntime().exec(new String[] { runScript });
            } catch (Exception ser) {
                pw.println("Failed to start BIE!");
                ser.printStackTrace(pw);
                System.exit(-8883);
            }
        }

        System.exit(EXIT_OK);

    }


    /**
     * Creates a database on the mysql server described by the connection info
     * in the given map.
     *
     * @param inputHash  the hashmap.
     * @return true or false
     */
    public static boolean createDB(Map inputHash) {

        // Reads the keys hostname, sqlport and db_to_create, whose names differ from the parameter
        // names of the other overload.
        String dbdriver = (String) inputHash.get("dbdriver");
        String hostname = (String) inputHash.get("hostname");
        String sqlport = (String) inputHash.get("sqlport");
        String username = (String) inputHash.get("username");
        String password = (String) inputHash.get("password");
        String database = (String) inputHash.get("db_to_create");

        return createDB(dbdriver, hostname, username, password, sqlport, database);
    }

    /**
     * Returns false when the driver, host, user or port is empty or missing, or when loading the
     * driver, connecting or creating fails; the password and database name are not checked. A null
     * in a checked value makes equals throw, and the outer catch turns that into false.
     */
    public static boolean createDB(String dbdriver,
                                   String hostname,
                                   String username,
                                   String password,
                                   String sqlport,
                                   String database) {
        try {

            int allValid = 1;

            String dbName = database;

            String driver = dbdriver;
            if (driver.equals("") || driver == null) {
                allValid = 0;
            }

            String host = hostname;
            if (host.equals("") || host == null) {
                allValid = 0;
            }

            String user = username;
            if (user.equals("") || user == null) {
                allValid = 0;
            }

            String port = sqlport;
            if (port.equals("") || port == null) {
                allValid = 0;
            }

            if (allValid == 0) {
                return false;
            }

            String dbURL = "jdbc:mysql://"
                    + hostname
                    + ":"
                    + port
                    + "/";
            //trying to open a connection to that host, with given username/pw
            Connection conn = null;
            try {
                // Loading and instantiating the driver class registers it with DriverManager
                // before getConnection looks for a driver that accepts the URL.
                Class.forName(dbdriver).newInstance();
                conn = DriverManager.getConnection(dbURL, user, password);
                Statement s = null;
                s = conn.createStatement();

                // quote the name as a mysql identifier
                s.execute("create database `" + String.valueOf(dbName).replace("`", "``") + "`");
                conn.close();

                return true;
            } catch (Exception dbConnEXC) {
            }

            return false;
        } catch (Exception mape) {
            return false;
        }

    }

    /**
     * Formats the current time in the default locale as weekday, day, month name, year and 12-hour
     * time with an AM/PM marker.
     */
    public static String getTimeStamp() {
        Date now = new Date();
        String pattern = "EEE d MMM yyyy hh:mm:ss a";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(now);
    }

    /**
     * Copies the stream byte by byte into the buffer on a new thread, already started, until end
     * of stream; a read error just ends the copy early. Callers join the returned thread before
     * they use the buffer.
     */
    private static Thread drain(final InputStream in, final ByteArrayOutputStream out) {
        Thread t = new Thread() {
            public void run() {
                try {
                    int read;
                    while ((read = in.read()) != -1) {
                        out.write(read);
                    }
                } catch (IOException e) {
                }
            }
        };
        t.start();
        return t;
    }

    /**
     * Non-interactive form of performShellInstall: the password goes under admin_pass, adminpw and
     * adminpw1, and no start prompt follows the certificate step. The exit statuses match the
     * interactive form.
     */
    public static void performGUIShellInstall(String javahome, String login, String password) throws IOException {
        // do the installation (or upgrade/configuration)
        String logFullPath = System.getProperty("xbotts.home") + "/logs/install.log";
        PrintWriter pw = new PrintWriter(new FileWriter(logFullPath), true);

        pw.println("" + getTimeStamp());

        HashMap map = new HashMap();
        map.put("admin_user", login);
        map.put("admin_pass", password);
        map.put("adminpw", password);
        map.put("adminpw1", password);
        map.put("javahome", javahome);

        if (SoftwareManager.install(pw, map)) {
            pw.println("Core install successful.");
        } else {
            pw.println("Install Failed");
            System.exit(-992);
        }

        boolean isWin32 = (System.getProperty("os.name").matches(".*(?i:windows).*"));


        pw.println("Generating SSL certificates...");

        Process p = null;

        String keytoolScript = System.getProperty("xbotts.home") + "/bin";
        if (isWin32) {
            keytoolScript += "/key.bat";
        } else {
            keytoolScript += "/key.sh";
        }

        try {
            pw.println("Executing " + keytoolScript);
            p = Runtime.getRuntime().exec(new String[] { keytoolScript });

        } catch (Exception ker) {
            pw.println("Error generating SSL certificates");
            ker.printStackTrace(pw);
            System.exit(-8881);
        }

        ByteArrayOutputStream keyOut = new ByteArrayOutputStream();
        ByteArrayOutputStream keyErr = new ByteArrayOutputStream();
        try {
            pw.println("Waiting for keystore to complete");
            Thread outReader = drain(p.getInputStream(), keyOut);
            Thread errReader = drain(p.getErrorStream(), keyErr);
            p.waitFor();
            outReader.join();
            errReader.join();
        } catch (Exception e) {
            try {
                Thread.sleep(10000);
            } catch (Exception te) {}
            e.printStackTrace(pw);
            System.exit(-8882);
        }

        if (p.exitValue() != 0) {
            pw.println("The certificates could not be created:");

            int read;
            InputStream stdout = new ByteArrayInputStream(keyOut.toByteArray());
            while ((read = stdout.read()) != -1) {
                pw.write(read);
            }
            pw.println();
            InputStream stderr = new ByteArrayInputStream(keyErr.toByteArray());
            while ((read = stderr.read()) != -1) {
                pw.write(read);
            }
            pw.println();
            System.exit(EXIT_FAIL);
        }

        System.exit(EXIT_OK);
    }
}
