/*
 * Checked failure of a path walk. It keeps the ExpressionContext from the point of failure so the
 * node and token stacks can be rendered for diagnostics.
 */
package com.aldetec.bie.bpm.bpml.pathing;

public class PathException extends Exception {

    public PathException(String message, ExpressionContext ctx) {
        super(message);
        this.ctx = ctx;
    }

    private String getContextInfo() {
        // A null context is allowed; Stack.toString renders each stack in brackets, bottom first.
        if(ctx==null)  return "No info";
        StringBuffer sb = new StringBuffer();
        sb.append("\nNode stack: ")
            .append(ctx.nodes.toString())
            .append("\n")
            .append("Symbol stack: ")
            .append(ctx.tokens.toString());
        return sb.toString();
    }

    ExpressionContext ctx;
}
