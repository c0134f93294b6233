/*
 * Both the constructor and nextUUID throw UnsupportedOperationException, so creating an instance
 * always fails.
 */
package com.aldetec.toolkit.uuid;

public class Version3UUIDGenerator implements UUIDGenerator {
    public Version3UUIDGenerator() {
        throw new UnsupportedOperationException("Not implemented");
    }
    
    public UUID nextUUID() {
        throw new UnsupportedOperationException("Not implemented");
    }
}
