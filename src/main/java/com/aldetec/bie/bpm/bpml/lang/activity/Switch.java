package com.aldetec.bie.bpm.bpml.lang.activity;

import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.ConditionalCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the first case whose condition holds, else the default case.
 */
public class Switch extends Activity {
    private List cases = new ArrayList();
    private ConditionalCase defaultCase = new ConditionalCase();

    /**
     * ConditionalCase objects, in the order they are tried.
     */
    public List getCases() {
        return cases;
    }

    public ConditionalCase getDefaultCase() {
        return defaultCase;
    }

    public void setDefaultCase(ConditionalCase defaultCase) {
        this.defaultCase = defaultCase;
    }
}
