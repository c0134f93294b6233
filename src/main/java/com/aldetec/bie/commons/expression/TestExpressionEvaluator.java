/*
 * JUnit 3 tests that check the factory returns an evaluator and that an expression over map-backed
 * variables evaluates to true; main runs them in the Swing test runner.
 */
package com.aldetec.bie.commons.expression;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.swingui.TestRunner;

public class TestExpressionEvaluator extends TestCase
{

    Map vars = new HashMap();

    public TestExpressionEvaluator(String name)
    {
        super(name);
    }

    public void testFactory()
    {
        Evaluator ev = EvaluatorFactory.newEvaluator();
        Assert.assertNotNull(ev);
    }

    public void testExpression() throws Exception
    {
        Evaluator ev = EvaluatorFactory.newEvaluator();
        vars.put("current", "foo");
        vars.put("iteration", new Integer(12));

        Resolver mapResolver = new Resolver(){
            public Object resolve(String name) throws Exception
            {
                return vars.get(name);
            }
        };
        ev.setResolver(mapResolver);
        // Trace: current resolves to "foo", so the first term holds, and iteration resolves to 12,
        // which is below 24, so the whole expression is true.
        boolean ret = ev.eval(
            "(current eq \"foo\") and (iteration lt 24)");
        Assert.assertTrue(ret);
    }

    public static void main(String[] args)
    {
        TestRunner.run(TestExpressionEvaluator.class);
    }

}
