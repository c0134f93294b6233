/*
 * Builds a throwaway home with an in-memory HSQLDB database whose Users table holds one active
 * admin. It runs the FTP listener on a free port and uploads a file anonymously in passive mode,
 * then checks the stored file and that the port is closed after stop. setUp writes
 * conf/BIE_DB.properties and sets xbotts.home before the first getConnection call; tearDown drops
 * the table and deletes the home.
 */
package com.aldetec.bie.listeners.ftp;

import com.aldetec.bie.persistent.DataSourceFactory;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;

import junit.framework.TestCase;

/**
 * The FTP listener runs an FTP server on its port; an upload lands in its root directory,
 * $xbotts.home/data/ftp/FTP_ROOT, and stop ends the server.
 */
public class FTPListenerTest extends TestCase {

    private File home;

    protected void setUp() throws Exception {
        // createTempFile reserves a unique name; deleting that file frees the path for the
        // directory created under the same name.
        home = File.createTempFile("bie-home", "");
        home.delete();
        new File(home, "conf").mkdirs();
        System.setProperty("xbotts.home", home.getPath());
        FileWriter w = new FileWriter(new File(home, "conf/BIE_DB.properties"));
        // jdbc:hsqldb:. names an in-memory HSQLDB database that lives as long as the JVM, which is
        // why tearDown drops Users so the next setUp can create it again.
        w.write("jdbc.driver=org.hsqldb.jdbcDriver\nURL=jdbc:hsqldb:.\nuser=sa\npassword=\n");
        w.close();
        // the server's admin is the user with OID 1
        Connection c = DataSourceFactory.getConnection();
        c.createStatement().execute("create table Users (OID int, userName varchar, passphrase varchar, "
                + "name varchar, emailAddress varchar, active int)");
        // Only OID, userName and active are filled in; the other columns stay null.
        PreparedStatement ps = c.prepareStatement("insert into Users (OID,userName,active) values (?,?,?)");
        ps.setInt(1, 1);
        ps.setString(2, "admin");
        ps.setInt(3, 1);
        ps.executeUpdate();
        c.close();
    }

    protected void tearDown() throws Exception {
        Connection c = DataSourceFactory.getConnection();
        c.createStatement().execute("drop table Users");
        c.close();
        delete(home);
    }

    /**
     * Deletes depth-first so that each directory is empty when its own delete runs; listFiles
     * returns null for a plain file, which ends the recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    public void testUploadLandsInRootDirectory() throws Exception {
        // Port 0 yields a free port, which is closed again so the listener can bind it.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();

        FTPListener listener = new FTPListener();
        listener.setProperty("Port", String.valueOf(port));
        listener.run();
        try {
            FTPClient ftp = new FTPClient("127.0.0.1", port);
            ftp.setConnectMode(FTPConnectMode.PASV);
            ftp.user("anonymous");
            ftp.password("test@localhost");
            ftp.put("<order/>".getBytes(), "orders_1.xml");
            ftp.quit();
        } finally {
            listener.stop();
        }

        File uploaded = new File(home, "data/ftp/FTP_ROOT/orders_1.xml");
        assertTrue(uploaded.isFile());
        byte[] data = new byte[(int)uploaded.length()];
        FileInputStream in = new FileInputStream(uploaded);
        in.read(data);
        in.close();
        assertEquals("<order/>", new String(data));

        // stop ends the server
        try {
            new Socket("127.0.0.1", port).close();
            fail("the FTP server still answers after stop");
        } catch (ConnectException expected) {
        }
    }
}
