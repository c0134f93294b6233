/*
 * Starts and stops message-driven creation of process instances for a given Process.
 */
package com.aldetec.bie.bpm.engine.dispatcher;

import com.aldetec.bie.bpm.bpml.lang.activity.Process;

public interface EventDispatcher {
    public abstract void startDispatching(Process process) throws Exception;
    public abstract void stopDispatching() throws Exception;
}
