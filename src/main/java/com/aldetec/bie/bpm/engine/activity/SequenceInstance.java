package com.aldetec.bie.bpm.engine.activity;

public class SequenceInstance extends AbstractActivityInstance {
    /**
     * Default implementation of the active operation.
     */
    public void active() throws Exception {
        // Delegates entirely to runSubActivities in the base class.
        this.runSubActivities();
    }
}
