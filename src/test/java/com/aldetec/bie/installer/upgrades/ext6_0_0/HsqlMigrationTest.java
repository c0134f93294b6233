/*
 * Creates the Home57x fixture and a fresh temporary home, then sets up a migration with a log, the
 * old MySQL connection and a new connection from DataSourceFactory. It copies TransactionDetail
 * and reads it back from the new side, expecting exactly one row with its content bytes intact.
 * The test closes both connections itself at the end.
 */
package com.aldetec.bie.installer.upgrades.ext6_0_0;

import com.aldetec.bie.TemporaryHome;
import com.aldetec.bie.installer.Home57x;
import com.aldetec.bie.persistent.DataSourceFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;

import junit.framework.TestCase;

/**
 * The 6.0.0 migration of one table from the 5.x MySQL database into the new HSQLDB one.
 */
public class HsqlMigrationTest extends TestCase {

    public void testATableIsCopiedRowForRowWithItsBytes() throws Exception {
        Home57x.create();
        TemporaryHome.create(true);
        HsqlMigration migration = new HsqlMigration();
        // Log output goes into a StringWriter that is never read, so the migration's messages
        // neither print nor affect the result.
        migration.log = new PrintWriter(new StringWriter());
        migration.oldConn = Home57x.mysql("bie57x");
        migration.newConn = DataSourceFactory.getConnection();
        migration.migrateTable("TransactionDetail");

        ResultSet rs = migration.newConn.createStatement().executeQuery(
            "select OID, transactionOID, name, content, creationTime from TransactionDetail");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertEquals(1000, rs.getInt(2));
        assertEquals("input", rs.getString(3));
        // The content column is compared as UTF-8 decoded bytes, so any change to line endings or
        // encoding during the copy fails here.
        assertEquals("id,qty\n17,3\n", new String(rs.getBytes(4), "UTF-8"));
        assertEquals(1090000000L, rs.getLong(5));
        // A second row would mean the table was copied more than once or picked up extra data.
        assertFalse(rs.next());
        migration.oldConn.close();
        migration.newConn.close();
    }
}
