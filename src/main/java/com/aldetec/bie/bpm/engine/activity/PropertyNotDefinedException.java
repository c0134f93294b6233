/*
 * Checked exception thrown when a property lookup fails in a context and all its parents.
 */
package com.aldetec.bie.bpm.engine.activity;

public class PropertyNotDefinedException extends Exception {
    public PropertyNotDefinedException() {
    }


    /**
     * @param msg
     */
    public PropertyNotDefinedException(String msg) {
        super(msg);
    }
}
