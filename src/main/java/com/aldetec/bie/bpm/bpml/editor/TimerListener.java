/*
 * Callback that SessionTimer calls once its interval passes without a stop.
 */
package com.aldetec.bie.bpm.bpml.editor;

import java.util.EventListener;

public interface TimerListener extends EventListener {
    public void timeExpired();
}
