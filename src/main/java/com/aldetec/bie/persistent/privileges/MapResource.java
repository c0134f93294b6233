/*
 * Resource subtype built only from an OID and a name, which it passes to the base class with a
 * fixed descriptor.
 */
package com.aldetec.bie.persistent.privileges;

public class MapResource extends ResourceBase {
	protected MapResource(int oid, String name) {
        super(oid, name, ResourceDescriptor.CHAIN);
    }
}
