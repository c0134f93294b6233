package com.aldetec.bie.bpm.bpml.lang;

/**
 * An EL expression such as ${current gt 0}.
 */
public class Condition {
    private String expression;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
