package com.aldetec.bie.persistent.privileges;

/**
 * Default generic implementation of a Resource.
 */
public class DefaultResource extends ResourceBase {
  /**
   * Public so ResourceFactory can build a resource of any stored type and set its descriptor
   * afterwards.
   */
  public DefaultResource() {
  }

  protected DefaultResource(int oid, String name, ResourceDescriptor type) {
    super( oid, name, type );
  }

}
