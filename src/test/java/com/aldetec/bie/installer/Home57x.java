/*
 * Builds an old-layout home for upgrade tests. It copies the fixture tree into a fresh temp
 * folder, recreates its database on the local MySQL server, runs the home's create script and then
 * the fixture rows, and writes serialized attribute maps for two actions. create has to keep this
 * order, since the rows need the tables and both scripts connect to the database just made. Each
 * call drops and recreates the same database, so homes built earlier lose their data.
 */
package com.aldetec.bie.installer;

import com.aldetec.bie.persistent.SQLScriptRunner;
import com.aldetec.bie.plugin.PluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A small 5.7.0 home in a temporary folder: a copy of src/test/resources/upgrade/home57x, its
 * MySQL database bie57x on the local MariaDB (user bieinstall, made by .ci/run) with the 5.7
 * tables and some rows, and the extension attribute files of its chain's two actions.
 */
public class Home57x {

    /**
     * Passing an empty database name connects to the server with no default schema, which create
     * uses to drop and create the database.
     */
    public static Connection mysql(String database) throws Exception {
        Class.forName("com.mysql.jdbc.Driver");
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/" + database, "bieinstall", "bieinstall");
    }

    public static File create() throws Exception {
        // createTempFile reserves a unique name, and deleting that file and making a directory in
        // its place reuses the name for the home.
        File home = File.createTempFile("biehome57x", "");
        home.delete();
        home.mkdirs();
        PluginManager.recursiveCopy(new File("src/test/resources/upgrade/home57x"), home, true, new ArrayList());
        Connection c = mysql("");
        Statement s = c.createStatement();
        s.execute("drop database if exists bie57x");
        s.execute("create database bie57x");
        c.close();
        run(new File(home, "util/create.sql"));
        // The rows go in after the home's create.sql, because that script makes the tables they
        // fill.
        run(new File("src/test/resources/upgrade/bie57x-rows.sql"));
        attributes(home, "OrderFeed/1070902361303", "csv2xml $Input Message;");
        attributes(home, "OrderFeed/1070902428801", "cp $Order File; /var/orders");
        return home;
    }

    private static void run(File script) throws Exception {
        StringWriter log = new StringWriter();
        // Each script gets a new connection, and a false result is thrown with the runner's log as
        // the message.
        if (!new SQLScriptRunner().execute(script, true, new PrintWriter(log), mysql("bie57x")))
            throw new SQLException(log.toString());
    }

    /**
     * Serializes a HashMap with activityName and command to packages/<location>.ser, creating the
     * parent folders first.
     */
    private static void attributes(File home, String location, String command) throws Exception {
        Map attributes = new HashMap();
        attributes.put("activityName", "runCommand");
        attributes.put("command", command);
        File file = new File(home, "packages/" + location + ".ser");
        file.getParentFile().mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        out.writeObject(attributes);
        out.close();
    }
}
