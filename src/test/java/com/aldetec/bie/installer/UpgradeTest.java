/*
 * Drives the installer's upgrade path against homes at several versions and checks the outcome in
 * the database, the files and the migrated packages. upgrade sets the system properties and the
 * static home the installer reads, releases the thread's controller connection, and runs
 * SoftwareManager.upgrade with a temp folder copied from this release's home. It then clears the
 * upgrade-only properties, so later reads go through the home's own settings. versions lists the
 * BIEVersion rows so each test can check which steps were recorded. Other tests cover the
 * database-creation tool, configuration migration, the file-diff tool and the version-list writer.
 */
package com.aldetec.bie.installer;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.bpm.bpml.binding.BPMLParserFactory;
import com.aldetec.bie.bpm.bpml.lang.Package;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.bpml.lang.activity.Process;
import com.aldetec.bie.commons.datasource.UpgradeAwareDataSourceConfig;
import com.aldetec.bie.installer.db.CreateDB;
import com.aldetec.bie.installer.upgrades.ext5_7_0.SBIEConfigurationMigratron;
import com.aldetec.bie.persistent.Controller;
import com.aldetec.bie.persistent.DataSourceFactory;
import com.aldetec.bie.persistent.SBIEConfigData;
import com.aldetec.bie.persistent.Version;
import com.aldetec.bie.persistent.privileges.ResourceDescriptor;
import com.aldetec.bie.persistent.privileges.ResourceFactory;
import com.aldetec.bie.persistent.privileges.User;
import com.aldetec.bie.plugin.PluginManager;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Upgrades from earlier versions with this release's home as the temp folder, and the MySQL-era
 * installer tools, on the local MariaDB that .ci/run starts.
 */
public class UpgradeTest extends TestCase {

    /**
     * A new instance per test means each test reads only its own upgrade output.
     */
    private StringWriter log = new StringWriter();

    public void testCreateDBMakesADatabaseAndValidateDBParamsChecksTheLogin() throws Exception {
        // The database is dropped first so the first createDB succeeds, and the second must return
        // false because the database now exists.
        Connection c = Home57x.mysql("");
        c.createStatement().execute("drop database if exists bie15_created");
        c.close();
        assertTrue(BIEInstaller.createDB("com.mysql.jdbc.Driver", "localhost", "bieinstall", "bieinstall", "3306", "bie15_created"));
        assertFalse("it exists now", BIEInstaller.createDB("com.mysql.jdbc.Driver", "localhost", "bieinstall", "bieinstall", "3306", "bie15_created"));
        // The check runs in its own JVM, and its exit code is the result: 0 for a working login
        // and 255 for a wrong password.
        assertEquals(0, validateDBParams("bieinstall"));
        assertEquals(255, validateDBParams("wrong"));
    }

    public void testUpgradeOfA57xHome() throws Exception {
        File home = Home57x.create();
        assertUpgrades(home);

        // Each step from 5.7.0 onward adds its own version row, so the chain ends at 6.0.3.
        assertEquals("5.7.0 5.7.1 5.7.2 5.7.3 6.0.0 6.0.1 6.0.3", versions());
        assertTrue(User.findByName("clerk").checkPassphrase("123qwe"));
        assertEquals("50", ResourceFactory.findByName("OrdersDB", ResourceDescriptor.JDBC_DATA_SOURCE).getProperty("maxPoolSize"));
        assertTrue(new File(home, "deploy/jboss/OrdersDB-ds.xml").exists());
        assertTrue(read(new File(home, "conf/datasources.xml")).indexOf("name=\"MS-Excel\"") > 0);
        // After the upgrade, the database settings are expected to mention hsqldb, although the
        // fixture home's data was on MySQL.
        assertTrue(read(new File(home, "conf/BIE_DB.properties")).indexOf("hsqldb") > 0);
        assertFalse(new File(home, "chains").exists());
        assertFalse(new File(home, "lib/bie.jar").exists());
        assertFalse(new File(home, "deploy/HttpPostClientAction.biear").exists());

        // Parses the migrated package through a file URL built from the home path.
        Package p = BPMLParserFactory.newInstance().newBPMLParser()
            .parsePackage("file://" + home.getPath() + "/packages/OrderFeed/OrderFeed.bpml");
        Action event = (Action) ((Process) p.getProcesses().get(0)).getActivities().get(0);
        assertEquals("eventAction", event.getAttribute("activityName"));
        Action translate = (Action) event.getActivities().get(0);
        assertEquals("translateOrder", translate.getName());
        assertEquals("runCommand", translate.getAttribute("activityName"));
        // The space in the serialized command's $Input Message turns into an underscore in the
        // migrated attribute.
        assertEquals("csv2xml $Input_Message;", translate.getAttribute("command"));
        assertEquals("saveOrder", ((Action) event.getActivities().get(1)).getName());
    }

    public void testUpgradeOfA601HomeRunsOnlyTheLaterSteps() throws Exception {
        File home = TemporaryHome.create(true);
        // Recording 6.0.1 as current should make only later steps run, and the log must not show
        // the 6.0.1 code step.
        Version.create(6, 0, 1, "upgrade");
        assertUpgrades(home);
        assertEquals("6.0.1 6.0.3", versions());
        assertTrue(log.toString().indexOf("Running code upgrade for version: 6_0_1") < 0);
    }

    public void testUpgradeOfAnUpToDateHomeDoesNothing() throws Exception {
        File home = TemporaryHome.create(true);
        // At 6.0.3 no version row is added and the log mentions no step running.
        Version.create(6, 0, 3, "install");
        assertUpgrades(home);
        assertEquals("6.0.3", versions());
        assertTrue(log.toString().indexOf("Running") < 0);
    }

    public void testUpgradeRefusesATempFolderWithoutDatabaseSettings() throws Exception {
        File home = TemporaryHome.create(true);
        File tmp = release();
        // The settings are removed from the temp folder rather than the home, so the refusal names
        // the temp path.
        new File(tmp, "conf/BIE_DB.properties").delete();
        assertFalse(upgrade(home, tmp));
        assertTrue(log.toString().indexOf("tmp directory does not seem to be correct: " + tmp.getPath()) > 0);
    }

    public void testMigratronMergesAUsersSnippetsIntoOneConfiguration() throws Exception {
        System.setProperty("xbotts.home", Home57x.create().getPath());
        // Clears any properties directory set earlier, then migrates the fixture home that
        // xbotts.home points at.
        System.getProperties().remove("com.aldetec.datasource.PropertiesDir");
        SBIEConfigurationMigratron.migrateAll(new PrintWriter(log, true), false);
        // User oid 2's merged configuration must hold the client, class, service and parameter
        // entries, and the log reports that oid 1 had none.
        String config = SBIEConfigData.findByUserOID(2).getConfig();
        assertTrue(config, config.indexOf("<client name=\"shop\">") > 0);
        assertTrue(config, config.indexOf("<class>com.example.ShopClient</class>") > 0);
        assertTrue(config, config.indexOf("<service name=\"poller\">") > 0);
        assertTrue(config, config.indexOf("<parameter name=\"dir\">/var/orders</parameter>") > 0);
        assertTrue(log.toString().indexOf("0 snippets for user oid=1") > 0);
    }

    public void testXMLOutputDiffUtilListsRemovedAndUpdatedFiles() throws Exception {
        // from holds lib/old.jar and to holds lib/new.jar, and both hold bin/start.sh with
        // different text. The diff must therefore list one removed file and two updated ones.
        File from = tree("biefrom", "lib/old.jar");
        File to = tree("bieto", "lib/new.jar");
        write(new File(to, "bin/start.sh"), "changed");
        File config = new File(to, "Upgrade.xml");
        XMLOutputDiffUtil.runDiff(from.getPath(), to.getPath(), config.getPath());
        String xml = read(config);
        assertTrue(xml, xml.indexOf("<removeFile>/lib/old.jar</removeFile>") > 0);
        assertTrue(xml, xml.indexOf("<updateFile>/lib/new.jar</updateFile>") > 0);
        assertTrue(xml, xml.indexOf("<updateFile>/bin/start.sh</updateFile>") > 0);
    }

    public void testXMLOutputDiffUtilListsFilesOfAnOldTreeNamedAfterTheNewOneAsRemoved() throws Exception {
        File to = tree("bieto", "lib/new.jar");
        // The old tree's path is the new one's plus .old, so its name begins with the new tree's
        // name, and its old.jar must still be listed as removed.
        File from = new File(to.getPath() + ".old");
        write(new File(from, "lib/old.jar"), "lib/old.jar");
        write(new File(from, "bin/start.sh"), "start");
        // A fresh temp path with no file behind it, outside both trees.
        File config = File.createTempFile("Upgrade", ".xml");
        config.delete();
        XMLOutputDiffUtil.runDiff(from.getPath(), to.getPath(), config.getPath());
        String xml = read(config);
        assertTrue(xml, xml.indexOf("<removeFile>/lib/old.jar</removeFile>") > 0);
        assertTrue(xml, xml.indexOf("<updateFile>/lib/new.jar</updateFile>") > 0);
    }

    public void testAddVersionStartsTheListOfAFileWithoutOne() throws Exception {
        File versions = File.createTempFile("versions", ".properties");
        // The file holds only a comment and no version key, and addVersion must add version=6.0.3.
        write(versions, "#Version numbers\n");
        new UpgradeUtilities().addVersion(versions.getPath());
        assertTrue(read(versions), read(versions).indexOf("version=6.0.3") >= 0);
    }

    /** This release's home as an upgrade's temp folder, with its empty database made. */
    private File release() throws Exception {
        File tmp = File.createTempFile("bierelease", "");
        tmp.delete();
        tmp.mkdirs();
        PluginManager.recursiveCopy(new File("src/main/home"), tmp, true, new ArrayList());
        // Makes the empty database inside the copy's hypersonic service folder.
        CreateDB.main(new String[] { new File(tmp, "services/hypersonic").getPath() });
        // the 5.7.1 step fills in the release's start.sh
        File start = new File(tmp, "bin/start.sh");
        // A start.sh holding only the placeholder line is written when the copy has none.
        if (!start.exists()) write(start, "BIE_HOME=\"$BIE_HOME$\"\n");
        return tmp;
    }

    private void assertUpgrades(File home) throws Exception {
        // Every upgrade gets a fresh release copy, and the log serves as the failure message.
        boolean upgraded = upgrade(home, release());
        assertTrue(log.toString(), upgraded);
    }

    private boolean upgrade(File home, File tmp) throws Exception {
        System.setProperty("xbotts.home", home.getPath());
        System.setProperty("bie.home", home.getPath());
        System.setProperty("bie.upgrade", "true");
        System.getProperties().remove("com.aldetec.datasource.PropertiesDir");
        // The same home is set in both system properties, in SoftwareManager.HOME and in the
        // data-source properties directory before the upgrade runs.
        SoftwareManager.HOME = home.getPath();
        UpgradeAwareDataSourceConfig.instance().setPropertiesDir(new File(home, "conf"));
        // this thread's Controller may still hold a connection to an earlier test's database
        Controller.getInstance().release();
        Map config = new HashMap();
        config.put("temp", tmp.getPath());
        config.put("javahome", "/usr/bin");
        try {
            // finally runs even when upgrade throws, so the upgrade-only properties do not carry
            // over into the checks or the next test.
            return SoftwareManager.upgrade(new PrintWriter(log, true), config);
        } finally {
            // what follows reads the home as the server does, through its own settings
            System.getProperties().remove("bie.upgrade");
            System.getProperties().remove("bie.upgrade.jdbc.url");
        }
    }

    private String versions() throws Exception {
        Connection c = DataSourceFactory.getConnection();
        // Rows come back in OID order and are joined with single spaces, so rows 6.0.1 and 6.0.3
        // give "6.0.1 6.0.3".
        ResultSet rs = c.createStatement().executeQuery("select major, minor, incremental from BIEVersion order by OID");
        StringBuffer versions = new StringBuffer();
        while (rs.next())
            versions.append(versions.length() > 0 ? " " : "").append(rs.getInt(1) + "." + rs.getInt(2) + "." + rs.getInt(3));
        c.close();
        return versions.toString();
    }

    private int validateDBParams(String password) throws Exception {
        // Runs the tool's main in a child JVM with this test's class path so its exit status can
        // be read. The arguments are driver, host, database, user, password and port.
        java.lang.Process p = Runtime.getRuntime().exec(new String[] {
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "com.aldetec.bie.installer.validateDBParams",
            "com.mysql.jdbc.Driver", "localhost", "bie15_created", "bieinstall", password, "3306" });
        // Blocks until the child ends and returns its exit status.
        return p.waitFor();
    }

    private static File tree(String name, String file) throws Exception {
        // The reserved name is deleted and never made as a directory, because write creates the
        // missing parents.
        File root = File.createTempFile(name, "");
        root.delete();
        write(new File(root, file), file);
        write(new File(root, "bin/start.sh"), "start");
        return root;
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing parent folders so files can be written into fresh trees.
        file.getParentFile().mkdirs();
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }

    private static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
