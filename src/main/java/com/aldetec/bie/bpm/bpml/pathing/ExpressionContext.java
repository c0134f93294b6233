/*
 * Mutable state for one path walk. It holds a node stack whose top is the current node, a token
 * stack whose top is the token being interpreted, and a list collecting wildcard matches. Path
 * pushes the start node, then pushes each token before interpreting it; name steps push the node
 * they find.
 */
package com.aldetec.bie.bpm.bpml.pathing;

import com.aldetec.bie.bpm.bpml.lang.NameRequired;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ExpressionContext {
    protected Stack nodes = new Stack();
    protected Stack tokens = new Stack();

    /**
     * Stack.peek throws EmptyStackException on an empty stack, so a token must be pushed before
     * any expression interprets.
     */
    public String currentToken() {
        return (String)tokens.peek();
    }

    public void pushToken(String tok) {
        tokens.push( tok );
    }

    public void popToken() {
        tokens.pop();
    }

    public NameRequired currentNode() {
        return (NameRequired)nodes.peek();
    }

    public void pushNode( NameRequired node) {
        nodes.push( node);
    }

    public void popNode() {
        nodes.pop();
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List getMatches() {
        return matches;
    }

    public void addMatch(NameRequired node) {
        matches.add( node );
    }

    public void addMatches(List results) {
        matches.addAll(results);
    }

    List matches = new ArrayList();
}
