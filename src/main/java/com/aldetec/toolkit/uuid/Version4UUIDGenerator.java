package com.aldetec.toolkit.uuid;

public class Version4UUIDGenerator implements UUIDGenerator {
    protected Version4UUIDGeneratorConfig config;
    
    public Version4UUIDGenerator(Version4UUIDGeneratorConfig config) {
        this.config = config;
    }
    public UUID nextUUID() {
        byte[] data = new byte[16];
        // The source is read on each call, so setRandomSource on a shared config affects later
        // UUIDs.
        config.getRandomSource().nextBytes(data);
        
        //Variant should be binary '10' for 16-byte generation
        data[8] = (byte) (data[8] & 0x3F);
        // Top two bits of byte 8 become 10. For example, 0xFF becomes 0xBF.
        data[8] = (byte) (data[8] | 0x80);
        
        //Version should be binary '0100' for this method
        data[6] = (byte) (data[6] & 0x0F);
        // High nibble of byte 6 becomes 4, so the third hex group always starts with '4'.
        data[6] = (byte) (data[6] | 0x40);
        
        return new UUID(data);
    }
}
