/*
 * Gathers a fixed list of JUnit 3 TestCase classes into one suite, so a runner that calls the
 * static suite() runs them together. AllTests declares no test methods of its own, and a TestCase
 * class not listed in suite() is not run through it.
 */
package com.aldetec;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * The project's TestCase classes that live beside the code in src/main.
 */
public class AllTests extends TestCase {

    public static Test suite() {
        TestSuite suite = new TestSuite("TestCase classes under src/main");
        // addTestSuite collects each public test method of the class by reflection; the classes
        // run in the order they are added here.
        suite.addTestSuite(com.aldetec.toolkit.interpolate.InterpolatedStringTest.class);
        suite.addTestSuite(com.aldetec.toolkit.nested.NestedExpressionTest.class);
        suite.addTestSuite(com.aldetec.bie.commons.expression.TestExpressionEvaluator.class);
        suite.addTestSuite(com.aldetec.bie.bpm.bpml.pathing.TestPathAPI.class);
        suite.addTestSuite(com.aldetec.bie.listeners.scheduler.TestScheduler.class);
        suite.addTestSuite(com.aldetec.bie.listeners.scheduler.TestXMLScheduledJobDAO.class);
        suite.addTestSuite(com.aldetec.xbotts.Mapping.datasource.CSVParserConfigTest.class);
        suite.addTestSuite(com.aldetec.xbotts.Mapping.datasource.TestParserConfiguration.class);
        suite.addTestSuite(com.aldetec.xbotts.Mapping.datasource.TestFLFParserConfig.class);
        suite.addTestSuite(com.aldetec.xbotts.Mapping.datasource.test.TestCSVDataSource.class);
        suite.addTestSuite(com.aldetec.xbotts.Mapping.datasource.test.TestFLFDataSource.class);
        return suite;
    }
}
