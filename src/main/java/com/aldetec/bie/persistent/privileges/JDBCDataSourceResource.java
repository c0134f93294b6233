/*
 * Resource subtype for JDBC data sources; its two-argument protected constructor fixes the
 * descriptor to JDBC_DATA_SOURCE.
 */
package com.aldetec.bie.persistent.privileges;

public class JDBCDataSourceResource extends ResourceBase {
  protected JDBCDataSourceResource() {
  }

  protected JDBCDataSourceResource(int oid, String name) {
    super(oid, name, ResourceDescriptor.JDBC_DATA_SOURCE );
  }

}
