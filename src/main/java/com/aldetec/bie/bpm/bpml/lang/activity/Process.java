package com.aldetec.bie.bpm.bpml.lang.activity;

import com.aldetec.bie.bpm.bpml.lang.ActivitySet;
import com.aldetec.bie.bpm.bpml.lang.ProcessEvent;

/**
 * A process: its event actions start it, the other activities run once one has.
 */
public class Process extends ActivitySet {
    private ProcessEvent event = new ProcessEvent();

    public ProcessEvent getEvent() {
        return event;
    }

    public void setEvent(ProcessEvent event) {
        this.event = event;
    }
}
