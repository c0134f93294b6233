package com.aldetec.bie.persistent.queue;

import com.aldetec.bie.persistent.DataSourceFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A user's inbox: a row of table Queue, whose entries are kept in the record table named at
 * construction.
 */
public class Inbox
{
  private String recordTable;
  private int OID;
  private String type;
  private String ownerType;
  private int ownerOID;
  private String name;

  public Inbox( String recordTable ) {
    this.recordTable = recordTable;
  }

  /** Removes every entry of this inbox. */
  public void flush() throws SQLException, IOException {
    Connection c = DataSourceFactory.getConnection();
    try {
      PreparedStatement ps = c.prepareStatement( "delete from " + recordTable + " where queueOID=?" );
      ps.setInt( 1, OID );
      ps.executeUpdate();
      ps.close();
    }
    finally {
      c.close();
    }
  }

  public void setOID( int OID ) {
    this.OID = OID;
  }

  public void setType( String type ) {
    this.type = type;
  }

  public String getOwnerType() {
    return ownerType;
  }

  public void setOwnerType( String ownerType ) {
    this.ownerType = ownerType;
  }

  public int getOwnerOID() {
    return ownerOID;
  }

  public void setOwnerOID( int ownerOID ) {
    this.ownerOID = ownerOID;
  }

  public void setName( String name ) {
    this.name = name;
  }
}
