/*
 * An ArrayList used as a first-in-first-out queue: push appends at the tail, while pull and peek
 * work at the head.
 */
package com.aldetec.xbotts.Utility;

import java.util.ArrayList;

public class FIFOQueue
extends ArrayList {
    
    public Object push(Object node) {
        this.add(node);
        return node;
    }
    
    public Object pull() {
        return this.remove(0);
    }
    
    public Object peek() {
        return this.get(0);
    }
    
    /**
     * Returns true when at most one element is left, so an empty queue also counts as ended.
     */
    public boolean endReached() {
        return this.size() <= 1;
    }
}
