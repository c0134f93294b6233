/*
 * Callback registered on an activity instance to receive ExceptionEvent notifications.
 */
package com.aldetec.bie.bpm.engine.activity.event;

public interface ExceptionListener {
    public abstract void exceptionOccurred(ExceptionEvent evt);
}
