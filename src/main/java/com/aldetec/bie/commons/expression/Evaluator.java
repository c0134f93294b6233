/*
 * Contract for evaluators that reduce expressions to booleans, using variable values from a
 * Resolver set beforehand.
 */
package com.aldetec.bie.commons.expression;

public abstract class Evaluator
{
    public abstract boolean eval(String expression)
            throws Exception;

    public abstract String getErrors();

    public abstract void setResolver(Resolver resolver);
}
