/*
 * Checked exception for an expired edit session; the message constructor prefixes a fixed expiry
 * notice.
 */
package com.aldetec.bie.bpm.bpml.editor;

public class SessionExpiredException extends Exception {
    
    public SessionExpiredException() {}
    public SessionExpiredException(String msg) {
        super("This edit session has expired: "+msg);
    }
    
}
