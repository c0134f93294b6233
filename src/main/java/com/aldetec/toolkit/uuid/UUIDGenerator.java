/*
 * Produces UUID objects; the factory only builds Version4UUIDGenerator.
 */
package com.aldetec.toolkit.uuid;

public interface UUIDGenerator {
    public UUID nextUUID();
}
