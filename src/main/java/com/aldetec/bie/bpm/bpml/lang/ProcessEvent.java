package com.aldetec.bie.bpm.bpml.lang;

/**
 * The event that starts a process: activity is a space-separated list of event-action names.
 */
public class ProcessEvent {
    private String activity;
    private boolean exclusive;

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }
}
