/*
 * Checked exception that carries the lock holder and the locking session id, both set through
 * setters after construction; SessionServlet reads them for its lock page.
 */
package com.aldetec.bie.bpm.bpml.editor;

public class SessionLockedException extends Exception {
    String lockedBy;
    String id;
    public SessionLockedException() {}
    
    public void setLockedBy(String user) { lockedBy = user; }
    public String getLockedBy() { return lockedBy; }
    
    public void setSessionId(String id) { this.id = id; }
    public String getSessionId() { return id; }
    
    public SessionLockedException(String msg) {
        super(msg);
    }
}
