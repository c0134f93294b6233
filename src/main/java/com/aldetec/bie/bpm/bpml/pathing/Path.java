/*
 * Walks a slash-separated path from a start node, one token per step, through a single
 * CompositeExpression. It returns the context holding the final current node and any wildcard
 * matches.
 */
package com.aldetec.bie.bpm.bpml.pathing;

import com.aldetec.bie.bpm.bpml.lang.NameRequired;

import java.util.StringTokenizer;

public class Path {

    public ExpressionContext find(NameRequired context, String path) throws PathException {
        // StringTokenizer drops empty tokens, so leading, trailing or doubled slashes add no step:
        // "/a/b" yields the tokens "a" and "b".
        StringTokenizer st = new StringTokenizer(path, "/");
        ExpressionContext ctx = new ExpressionContext();
        CompositeExpression composite = new CompositeExpression();
        // With an empty path, the loop never runs and the start node remains the current node.
        ctx.pushNode(context);
        for(;st.hasMoreTokens();) {
            String next = st.nextToken();
            ctx.pushToken( next);
            composite.interpret( ctx);
        }

        return ctx;
    }

}
