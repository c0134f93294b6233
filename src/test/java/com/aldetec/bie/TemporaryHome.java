package com.aldetec.bie;

import com.aldetec.bie.installer.db.CreateDB;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.SQLScriptRunner;
import com.aldetec.bie.plugin.PluginManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * A fresh copy of the install-home template (src/main/home) in a temporary folder, with its
 * database created, set as xbotts.home and bie.home.
 */
public class TemporaryHome {

    public static File create(boolean withSchema) throws Exception {
        // The thread's Controller keeps its connection to the home before this one.
        try {
            Controller.getInstance().release();
        } catch (Exception noEarlierHome) {
        }
        File home = File.createTempFile("biehome", "");
        home.delete();
        home.mkdirs();
        PluginManager.recursiveCopy(new File("src/main/home"), home, true, new ArrayList());
        System.setProperty("xbotts.home", home.getAbsolutePath());
        System.setProperty("bie.home", home.getAbsolutePath());
        System.getProperties().remove("com.aldetec.datasource.PropertiesDir");
        // The same folder under another name: HSQLDB 1.7.1 drops the open database of a name from its
        // registry when a shut-down database object of that name (CreateDB's) is finalized.
        CreateDB.main(new String[] { new File(home, "services/hypersonic/.").getPath() });
        if (withSchema) {
            StringWriter log = new StringWriter();
            if (!new SQLScriptRunner().execute(new File(home, "util/create.sql"), true, new PrintWriter(log)))
                throw new IllegalStateException(log.toString());
        }
        return home;
    }
}
