/*
 * Concrete parser factory that returns a fresh DefaultBPMLParser on every call.
 */
package com.aldetec.bie.bpm.bpml.binding;

public class DefaultBPMLParserFactory extends BPMLParserFactory {
    public BPMLParser newBPMLParser() {
        return new DefaultBPMLParser();   	 
    }	

}
