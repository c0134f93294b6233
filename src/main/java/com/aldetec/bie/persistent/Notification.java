/*
 * Base for a per-user mail notification row kept in a table whose name each subclass passes in.
 * The constructor loads the row by OID through Controller and caches the user and the two stored
 * flags, and the setters write a single column before updating the cached value. create fills an
 * insert statement prepared by the caller, and remove deletes the row. The transaction and
 * translation-error flags are not kept in the table and always read false.
 */
package com.aldetec.bie.persistent;

public abstract class Notification
    extends com.aldetec.bie.persistent.Identifiable
{
    private User    user;
    private boolean mailOnCriticalError;
    private boolean mailOnError;
    private boolean mailOnTransaction;
    private boolean mailOnTranslationError;
    /**
     * Result set of the row fetched in the constructor, kept for subclasses to read their own
     * columns.
     */
    protected java.sql.ResultSet rs;
    private String  tableName;

    public User getUser()
    {
        return user;
    }
    public void setUser(User user)
        throws java.sql.SQLException
    {
        // The column is written before the field, so a failing update throws and leaves the cached
        // user unchanged.
        Controller.update(tableName, "userOID", user.getOID(), OID);
        this.user = user;
    }

    public boolean getMailOnCriticalError()
    {
        return mailOnCriticalError;
    }
    public void setMailOnCriticalError(boolean mailOnCriticalError)
        throws java.sql.SQLException
    {
        this.mailOnCriticalError = (1 == Controller.update
			(tableName,"mailOnCriticalError", (mailOnCriticalError?1:0), OID));
    }

    public boolean getMailOnError()
    {
        return mailOnError;
    }
    public void setMailOnError(boolean mailOnError)
        throws java.sql.SQLException
    {
        this.mailOnError = (1 == Controller.update
			(tableName, "mailOnError", (mailOnError?1:0), OID));
    }

    public boolean getMailOnTransaction()
    {
		return false;
    }
    public void setMailOnTransaction(boolean mailOnTransaction)
        throws java.sql.SQLException
    {
        // not stored
    }

    public boolean getMailOnTranslationError()
    {
		return false;
    }
    public void setMailOnTranslationError(boolean mailOnTranslationError)
        throws java.sql.SQLException
    {
    	// not stored
    }

    public String toString()
    {
        return tableName
            +": OID="+OID
            +" username="+user.getUsername()
            +" mailOnCriticalError="+mailOnCriticalError
            +" mailOnError="+mailOnError
            +" mailOnTransaction="+mailOnTransaction
            +" mailOnTranslationError="+mailOnTranslationError;
    }

    /**
     * Generates a new OID for the table, then binds it together with the user's OID and the
     * starting flag values 0, 1, 0, 0 at indexes 4 to 7; the new OID is returned to the caller.
     */
    protected static int create(java.sql.PreparedStatement ps,
                                User user,
                                String tableName)
        throws java.sql.SQLException
    {
        Controller.getInstance();
        int OID = Controller.generateOID(tableName);
        ps.setInt(1, OID);
        ps.setInt(3, user.getOID());
        ps.setInt(4, 0);  
        ps.setInt(5, 1);
        ps.setInt(6, 0);
        ps.setInt(7, 0);
        ps.executeUpdate();
        return OID;
    }

    protected Notification(int OID, String tableName)
        throws java.sql.SQLException
    {
        super(OID);
        this.tableName = tableName;
        // The fetched row must carry userOID, mailOnCriticalError and mailOnError; a flag counts
        // as set only when it is stored as 1.
        rs = Controller.fetchByOID(tableName, OID);
        user = User.findByOID(rs.getInt("userOID"));
        this.mailOnCriticalError
            = (1 == rs.getInt("mailOnCriticalError"));
        this.mailOnError
            = (1 == rs.getInt("mailOnError"));
        this.mailOnTransaction = false;
        this.mailOnTranslationError = false;
    }

    protected void remove()
        throws java.sql.SQLException
    {
        Controller c = Controller.getInstance();
        // The table name is joined into the SQL text, while the OID is bound as a parameter.
        java.sql.PreparedStatement ps
            = c.prepare("delete from "+tableName+" where OID=?");
        ps.setInt(1,OID);
        ps.executeUpdate();
    }
}
