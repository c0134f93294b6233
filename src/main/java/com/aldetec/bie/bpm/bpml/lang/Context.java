package com.aldetec.bie.bpm.bpml.lang;

import java.util.ArrayList;
import java.util.List;

/**
 * The declared properties of an activity set and its exception handlers.
 */
public class Context {
    private boolean atomic;
    private List properties = new ArrayList();
    private List exceptions = new ArrayList();

    public boolean isAtomic() {
        return atomic;
    }

    public void setAtomic(boolean atomic) {
        this.atomic = atomic;
    }

    /**
     * Property objects, in declared order.
     */
    public List getProperties() {
        return properties;
    }

    /**
     * Exception handlers (bpml Exception objects).
     */
    public List getExceptions() {
        return exceptions;
    }
}
