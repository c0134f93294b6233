/*
 * Evaluates a boolean expression with the Commons EL evaluator, taking each variable's value from
 * a caller-supplied Resolver. eval strips every $ and ; from the input, wraps the rest in ${...}
 * and coerces the result to Boolean. The anonymous VariableResolver forwards each name to the
 * resolver field and wraps any failure in an ELException that keeps the cause. setResolver must be
 * called before eval.
 */
package com.aldetec.bie.commons.expression;

import com.aldetec.bie.commons.logging.SM;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;

import org.apache.commons.el.ExpressionEvaluatorImpl;

/**
 * Wrapper around an ExpressionEvaluator implementation.
 */
public final class ELEvaluatorImpl
    extends Evaluator
{
    private String errors;

    protected ELEvaluatorImpl() {
    }

    VariableResolver variableResolver = new VariableResolver() {
            public Object resolveVariable(String name) throws ELException
            {
                SM.debug( "ELEvaluator: resolve requested: " + name );
                try
                {
                    // The field is read at lookup time, so a later setResolver call affects later
                    // evaluations.
                    return resolver.resolve(name);
                }
                catch (Exception ex)
                {
                    ELException ele = new ELException(ex.getMessage());
                    ele.initCause(ex);
                    throw ele;
                }
            }
        };

    Resolver resolver;
    public boolean eval(String expression)
            throws Exception
    {
        if (resolver == null)
            throw new Exception("Must set a Resolver first!");
	
	SM.debug("ELEvaluatorImpl: Resolver set: " + resolver.getClass());
	// remove the "$" everywhere (if present) and any ";"
        expression = expression.replaceAll( "\\$|\\;", "" );

        ExpressionEvaluator ee = new ExpressionEvaluatorImpl();
	SM.debug("ELEvaluatorImpl: evaluating ${" + expression + "}");
	Boolean retVal = (Boolean)ee.evaluate(
	    "${" + expression + "}",
	    Boolean.class,
	    variableResolver,
	    null);

	return retVal.booleanValue();
    }

    public String getErrors() {
        return errors;
    }

    public void setResolver(Resolver resolver){
        this.resolver = resolver;
    }

}
