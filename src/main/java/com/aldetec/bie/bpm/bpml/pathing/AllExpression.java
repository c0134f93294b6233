/*
 * Path step for the wildcard token: adds every child of the current ActivityList to the context's
 * matches without changing the current node.
 */
package com.aldetec.bie.bpm.bpml.pathing;

import com.aldetec.bie.bpm.bpml.lang.ActivityList;
import com.aldetec.bie.bpm.bpml.lang.NameRequired;

class AllExpression extends Expression {

    public String getPattern() {
        // Regex for a literal asterisk; matches() needs the whole token to fit, so "**" or "a*"
        // fall through to name lookup.
        return "\\*";
    }

    public void interpret(ExpressionContext ctx) throws PathException {
        NameRequired nr = (NameRequired)ctx.currentNode();
        // A current node that is not an ActivityList adds nothing and raises no error.
        if(nr instanceof ActivityList) {
            ctx.addMatches( ((ActivityList)nr).getActivities());
        }
    }

}
