package com.aldetec.bie.persistent;

/**
 * A stored row known by its OID.
 */
public abstract class Identifiable extends Persistent {

    protected int OID;

    protected Identifiable(int OID) {
        this.OID = OID;
    }

    public int getOID() {
        return OID;
    }
}
