/*
 * String constants naming the lifecycle states of an instance; values read from elsewhere need
 * equals, not ==, to compare against them.
 */
package com.aldetec.bie.bpm.bpml.lang.instance;

public interface States {
    public static final String READY      = "ready";
    public static final String ACTIVE     = "active";
    public static final String COMPLETING = "completing";
    public static final String COMPLETED  = "completed";
    public static final String ABORTING   = "aborting";
    public static final String ABORTED    = "aborted";
}
