package com.aldetec.bie.commons.datasource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Work done on a connection that ConnectionManager lends for the time of use.
 */
public abstract class ConnectionUsage
{
    /** True for work that only reads. */
    protected boolean readOnly;

    public ConnectionUsage( boolean readOnly )
    {
        this.readOnly = readOnly;
    }

    public abstract Object use( Connection con ) throws SQLException;
}
