/*
 * newEvaluator returns a new ELEvaluatorImpl on each call; newInstance only returns a factory
 * object with no state.
 */
package com.aldetec.bie.commons.expression;

public class EvaluatorFactory
{
    private EvaluatorFactory() {
    }

    public static Evaluator newEvaluator() {
	return new ELEvaluatorImpl();
    }

    public static EvaluatorFactory newInstance() {
	return new EvaluatorFactory();
    }
}
