/*
 * Both the constructor and nextUUID throw UnsupportedOperationException, so creating an instance
 * always fails.
 */
package com.aldetec.toolkit.uuid;

public class Version1UUIDGenerator implements UUIDGenerator {
    public Version1UUIDGenerator() {
        throw new UnsupportedOperationException("Not implemented");
    }
    
    public UUID nextUUID() {
        throw new UnsupportedOperationException("Not implemented");
    }
}
