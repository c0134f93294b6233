/*
 * Carries an exception together with the activity instance it arose in; both are set once in the
 * constructor and only read afterwards.
 */
package com.aldetec.bie.bpm.engine.activity.event;

import com.aldetec.bie.bpm.engine.activity.ActivityInstance;

public class ExceptionEvent implements Event {
    public ExceptionEvent(ActivityInstance source, Exception ex) {
        this.source = source;
        exception = ex;
    }
    public Exception getException() { return exception; }
    public ActivityInstance getSource() { return source; }
    private Exception exception;
    private ActivityInstance source;
}
