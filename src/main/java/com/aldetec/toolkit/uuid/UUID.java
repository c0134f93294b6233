/*
 * Stores 16 UUID bytes and formats them as lowercase hex separated by hyphens.
 */
package com.aldetec.toolkit.uuid;

public class UUID {
    protected byte[] data = new byte[16];
    
    /**
     * Entries of -1 emit a hyphen, and each other entry picks a byte, giving groups of 4, 2, 2, 2
     * and 6 bytes.
     */
    public static int[] reprmap = {0, 1, 2, 3, -1, 4, 5, -1, 6, 7, -1, 8, 9, -1, 10, 11, 12, 13, 14, 15};
    public static char[] map = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static String hexOctet(byte b) {
        // Takes bits 4-6 and restores bit 7 from the sign, so (byte)0xA5, which is -91, gives
        // 2|8=10 ('a') and then 5, forming "a5".
        int msn = (b & 0x70) >> 4;
        if (b < 0) msn |= 0x08;
        int lsn = b & 0x0f;
        return "" + map[msn] + map[lsn];
    }

    public UUID() {
        data = new byte[16];
    }
    
    public UUID(byte[] data) {
        setBytes(data);
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < reprmap.length; i++) if (reprmap[i] == -1) buf.append("-"); else buf.append(hexOctet(data[reprmap[i]]));
        return buf.toString();
    }
    
    public byte[] getBytes() {
        return data;
    }
    
    /**
     * Keeps the caller's array itself, so later writes to it or to getBytes() change toString
     * output.
     */
    public void setBytes(byte[] data) {
        if (data.length != 16) throw new IllegalArgumentException("Data must be 16 bytes");
        this.data = data;
    }
}
