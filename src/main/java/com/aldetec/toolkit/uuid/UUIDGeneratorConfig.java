/*
 * Empty marker type. UUIDGeneratorFactory chooses a generator by the config's concrete class.
 */
package com.aldetec.toolkit.uuid;

public interface UUIDGeneratorConfig {
}
