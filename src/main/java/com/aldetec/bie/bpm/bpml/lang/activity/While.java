package com.aldetec.bie.bpm.bpml.lang.activity;

import com.aldetec.bie.bpm.bpml.lang.ActivitySet;
import com.aldetec.bie.bpm.bpml.lang.Condition;

/**
 * Runs its activities as long as the condition holds, testing it first.
 */
public class While extends ActivitySet {
    private Condition condition = new Condition();

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }
}
