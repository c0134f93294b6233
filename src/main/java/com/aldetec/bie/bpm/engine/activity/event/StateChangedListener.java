/*
 * Callback registered on an activity instance to receive StateChangedEvent notifications.
 */
package com.aldetec.bie.bpm.engine.activity.event;

public interface StateChangedListener {
    public abstract void stateChanged(StateChangedEvent evt);
}
