/*
 * Loop activity set whose only own state is a condition object, made up front so getCondition is
 * not null on a new Until.
 */
package com.aldetec.bie.bpm.bpml.lang.activity;

import com.aldetec.bie.bpm.bpml.lang.ActivitySet;
import com.aldetec.bie.bpm.bpml.lang.Condition;

/**
 * Runs its activities until the condition holds.
 */
public class Until extends ActivitySet {
    private Condition condition = new Condition();

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }
}
