/*
 * Defines a JUnit TestCase base for upgrade steps; subclasses implement execute, which takes a log
 * writer and a property map and returns a boolean, and testExecute.
 */
package com.aldetec.bie.installer;

import java.io.PrintWriter;
import java.util.Map;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public abstract class UpgradeTask extends TestCase {
    public UpgradeTask(String name) {
        super(name);
    }

    public abstract boolean execute(PrintWriter logger, Map properties);

    public abstract void testExecute();

    public static void main(String[] args) throws Exception {
        TestRunner.run(UpgradeTask.class);
    }
}
