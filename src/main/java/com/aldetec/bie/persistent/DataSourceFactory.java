package com.aldetec.bie.persistent;

import com.aldetec.bie.commons.datasource.UpgradeAwareDataSourceFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class DataSourceFactory {
    /**     
     * Hand out DataSources for BIE's database.
     *
     * @exception IOException
     * @exception SQLException
     */
    public static DataSource getDataSource()
        throws IOException, SQLException
    {
        // Any value of the system property, even an empty string, selects the upgrade-aware
        // factory; only its absence selects the plain one. Both look up the same "BIE_DB" name.
        if (System.getProperty("bie.upgrade") != null)
            // For schema upgrade, if the 'bie.upgrade' system property is non-null then we use the upgrade-aware factory.
            return UpgradeAwareDataSourceFactory.getDataSource("BIE_DB");
        else
            return com.aldetec.bie.commons.datasource.DataSourceFactory.getDataSource("BIE_DB");
    }

    /**
     * Prepare a database connection to BIE's database, setting autoCommit to true
     *
     * @exception IOException
     * @exception SQLException
     */
    public static Connection getConnection()
        throws IOException, SQLException
    {
        Connection c = getDataSource().getConnection();
        // With autoCommit on, each statement commits as soon as it runs, so callers need not
        // commit.
        c.setAutoCommit(true);
        return c;
    }
    
    /**
     * Prepare a database connection to BIE's database, setting autoCommit to true
     * 
     * @exception IOException
     * @exception SQLException
     */
    public static Connection getConnection(String cid)
    	throws IOException, SQLException
    {
        // Behaves exactly like the no-argument overload: cid does not affect which connection is
        // returned.
        Connection c = getDataSource().getConnection();
        c.setAutoCommit(true);
        return c;
    }
}
