/*
 * Activity whose active method returns at once without doing any work.
 */
package com.aldetec.bie.bpm.engine.activity;

public class EmptyInstance extends AbstractActivityInstance {
    public void active() throws Exception {
        // do nothing
        return;
    }
}
