/*
 * Supplies the Random that Version4UUIDGenerator fills its 16 bytes from. Because the generator
 * keeps this object, setRandomSource changes the source for generators already built from it.
 */
package com.aldetec.toolkit.uuid;

import java.util.Random;

public class Version4UUIDGeneratorConfig implements UUIDGeneratorConfig {
    protected Random randomSource;
    
    public Version4UUIDGeneratorConfig() {
        randomSource = new Random();
    }
    
    public Version4UUIDGeneratorConfig(Random randomSource) {
        this.randomSource = randomSource;
    }
    
    public void setRandomSource(Random randomSource) {
        this.randomSource = randomSource;
    }
    
    public Random getRandomSource() {
        return randomSource;
    }
}
