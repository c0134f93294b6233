/*
 * Runs the installer against temporary homes and checks what it leaves behind: the administrator,
 * the defaults, the version row, the driver resource, table row counts and the wrapper
 * configuration. install passes the installer a config map and the test's log writer, and the log
 * becomes the failure message where a check prints it. Other tests cover refusal without database
 * settings or without an admin password, and the create and clean database tools on an existing
 * database.
 */
package com.aldetec.bie.installer;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.installer.db.CreateDB;
import com.aldetec.bie.persistent.CleanDB;
import com.aldetec.bie.persistent.DataSourceFactory;
import com.aldetec.bie.persistent.SystemProfile;
import com.aldetec.bie.persistent.Version;
import com.aldetec.bie.persistent.privileges.Privileges;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;
import com.aldetec.bie.persistent.privileges.User;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * A new install into a fresh home, as BIEInstaller runs it, and the database tools around it.
 */
public class InstallerTest extends TestCase {

    /**
     * JUnit 3 makes a new instance for each test method, so every test starts with an empty log.
     */
    private StringWriter log = new StringWriter();

    private boolean install(String user, String password) {
        Map config = new HashMap();
        config.put("admin_user", user);
        config.put("admin_pass", password);
        config.put("javahome", "/usr/bin");
        // The installer reads the keys admin_user, admin_pass and javahome.
        return SoftwareManager.install(new PrintWriter(log, true), config);
    }

    public void testInstallWritesTheDefaultsAndAnAdministrator() throws Exception {
        File home = TemporaryHome.create(false);
        assertTrue(log.toString(), install("boss", "s3cret"));

        User admin = User.findByName("boss");
        assertTrue(admin.isActive());
        assertTrue(admin.checkPassphrase("s3cret"));
        assertTrue(Privileges.isAdministrator("boss"));
        assertTrue(Privileges.authenticate("boss", "s3cret"));
        // These fixed numbers pin the defaults the install writes, so adding a default activity or
        // listener changes 9 or 6.
        assertEquals(25, SystemProfile.findByName("Production").getMaxThreads());
        assertEquals("6.0.3", Version.getCurrent().toString());
        assertEquals("com.mysql.jdbc.Driver",
            ResourceFactory.findByName("MySQL", ResourceDescriptor.JDBC_DRIVER).getProperty("className"));
        assertEquals(9, count("ActivityMetaData"));
        assertEquals(6, count("ListenerService"));
        // indexOf > 0 needs the home path followed by a newline somewhere after the first
        // character of wrapper.conf.
        assertTrue(read(new File(home, "conf/wrapper.conf")).indexOf(home.getPath() + "\n") > 0);
        assertTrue(log.toString().indexOf("com.aldetec.bie.KeyEncoder") > 0);
    }

    public void testInstallRefusesAHomeWithoutDatabaseSettings() throws Exception {
        File home = TemporaryHome.create(false);
        new File(home, "conf/BIE_DB.properties").delete();
        assertFalse(install("admin", "123qwe"));
        // The refusal must be the very first text in the log.
        assertTrue(log.toString().startsWith("xbotts.home does not seem to be correct"));
    }

    public void testInstallWithoutAnAdministratorPasswordFails() throws Exception {
        TemporaryHome.create(false);
        // A null admin password makes install return false, with the reason in the log.
        assertFalse(install("admin", null));
        assertTrue(log.toString(), log.toString().indexOf("No admin_pass is given") > 0);
    }

    public void testCreateDBLeavesAnExistingDatabaseAlone() throws Exception {
        File home = TemporaryHome.create(true);
        User.create("kept", "pw");
        // Runs the create tool where a user already exists, and the user surviving shows the
        // database was left as it was.
        CreateDB.main(new String[] { new File(home, "services/hypersonic").getPath() });
        assertEquals("kept", User.findByName("kept").getUserName());
    }

    public void testCleanDBDropsTheTables() throws Exception {
        TemporaryHome.create(true);
        CleanDB.main(new String[0]);
        // After the clean tool, counting Users must throw SQLException, since the table is gone.
        try {
            count("Users");
            fail("Users still there");
        } catch (SQLException expected) {
        }
    }

    private int count(String table) throws Exception {
        Connection c = DataSourceFactory.getConnection();
        try {
            // The table name is concatenated into the query, so only fixed names from these tests
            // go here.
            ResultSet rs = c.createStatement().executeQuery("select count(*) from " + table);
            rs.next();
            return rs.getInt(1);
        } finally {
            // Closed in finally even when the query throws, as it does after CleanDB.
            c.close();
        }
    }

    private static String read(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
