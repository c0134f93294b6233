/*
 * Chain resource; its two-argument protected constructor fixes the descriptor to CHAIN.
 */
package com.aldetec.bie.persistent.privileges;

public class ChainResource extends ResourceBase {
  protected ChainResource() {
  }

  protected ChainResource(int oid, String name) {
    super(oid, name, ResourceDescriptor.CHAIN);
  }

}
