/*
 * Reports that an activity instance moved to a new state, given as a plain string such as
 * "active", which the dispatcher compares against. Details are optional and stay null unless
 * setDetails is called.
 */
package com.aldetec.bie.bpm.engine.activity.event;

import com.aldetec.bie.bpm.engine.activity.ActivityInstance;

public class StateChangedEvent implements Event {
    public StateChangedEvent(ActivityInstance source, String newState) {
        this.source = source;
        this.state = newState;
    }
    
    public ActivityInstance getSource() { return source; }
    public String getState() {
        return state;
    }
    public String getDetails() {
        return details;
    }
    public void setDetails(String details) {
        this.details = details;
    }
    ActivityInstance source;
    String state;
    private String details;

}
