/*
 * Abstract factory whose newInstance always hands back the default parser factory.
 */
package com.aldetec.bie.bpm.bpml.binding;

public abstract class BPMLParserFactory {
    public static BPMLParserFactory newInstance() {
        return new DefaultBPMLParserFactory();
    }

    public abstract BPMLParser newBPMLParser();
}
