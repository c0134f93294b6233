/*
 * Maps a config to a generator. The no-argument method builds a default Version4 config with a new
 * Random.
 */
package com.aldetec.toolkit.uuid;

public class UUIDGeneratorFactory {
    public static UUIDGenerator getGenerator() {
        return getGenerator(new Version4UUIDGeneratorConfig());
    }

    public static UUIDGenerator getGenerator(UUIDGeneratorConfig config) {
        if (config instanceof Version4UUIDGeneratorConfig) {
            return new Version4UUIDGenerator((Version4UUIDGeneratorConfig) config);
        }

        // This is reached by any config other than Version4UUIDGeneratorConfig, including null,
        // because instanceof is false for null.
        throw new UnsupportedOperationException("No generator can be created for that configuration");
    }
}
