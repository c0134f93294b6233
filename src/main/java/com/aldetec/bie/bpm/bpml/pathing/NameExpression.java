/*
 * Fallback path step. Among the current ActivityList's children, it finds the first whose name
 * equals the current token and pushes it as the new current node. A missing name, or a current
 * node that is not a list, ends the walk with a PathException.
 */
package com.aldetec.bie.bpm.bpml.pathing;

import com.aldetec.bie.bpm.bpml.lang.ActivityList;
import com.aldetec.bie.bpm.bpml.lang.NameRequired;

import java.util.Iterator;

class NameExpression extends Expression {

    public String getPattern() {
        // The empty regex fits only an empty token; CompositeExpression uses this class as its
        // default without consulting the pattern.
        return "";
    }

    public void interpret( ExpressionContext ctx) throws PathException {
        NameRequired nr = (NameRequired)ctx.currentNode();
        if(nr instanceof ActivityList) {
            ActivityList al = (ActivityList)nr;
            String name = ctx.currentToken();
            for(Iterator iter=al.getActivities().iterator();iter.hasNext();){
                NameRequired n = (NameRequired)iter.next();
                // getName is called on each child, so a child with a null name throws
                // NullPointerException here; if names repeat, the earliest child wins.
                if(n.getName().equals(name)) {
                    ctx.pushNode(n);
                    return;
                }
            }
            throw new PathException("Named object not found: "+ctx.currentToken(), ctx);
        }
        else {
            throw new PathException("Not an ActivityList", ctx);
        }
    }
}
