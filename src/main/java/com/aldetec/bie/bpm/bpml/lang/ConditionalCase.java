package com.aldetec.bie.bpm.bpml.lang;

/**
 * A case of a switch, or its default case.
 */
public class ConditionalCase extends ActivitySet {
    private Condition condition = new Condition();

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }
}
