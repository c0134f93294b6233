/*
 * Runs the body at least once, then repeats it until the condition becomes true. A single sub
 * context is reused for every pass, so properties set by the body persist between passes. The
 * condition resolves against that sub context.
 */
package com.aldetec.bie.bpm.engine.activity;

import com.aldetec.bie.bpm.bpml.lang.Condition;
import com.aldetec.bie.bpm.bpml.lang.activity.Until;
import com.aldetec.bie.bpm.engine.activity.helpers.ContextInstanceVariableResolver;
import com.aldetec.bie.commons.expression.Evaluator;
import com.aldetec.bie.commons.expression.EvaluatorFactory;
import com.aldetec.bie.commons.logging.SM;

public class UntilInstance extends AbstractActivityInstance {
    public void active() throws Exception {
        Until u = (Until) this.getActivity();

        SM.debug("UntilInstance: active");

        ContextInstance subContext = new ContextInstance(u.getContext());
        subContext.setParentContext(super.getContextInstance());

        Condition condition = u.getCondition();

        String expression = condition.getExpression();

        Evaluator evaluator = EvaluatorFactory.newInstance().newEvaluator();

        evaluator.setResolver(new ContextInstanceVariableResolver(subContext));

        int count = 0;

        // The first pass runs unconditionally, with no abort check before it.
        subContext.setProperty("inst:iteration", Integer.toString(count));

        super.runActivities(u.getActivities(), subContext);

        ++count;

        // On the first test, iteration still reads "0" although one pass has finished.
        while (!evaluator.eval(expression)) {
            super.checkAbortFlag();

            SM.debug("UntilInstance: iteration: " + count);

            subContext.setProperty("inst:iteration", Integer.toString(count));

            super.runActivities(u.getActivities(), subContext);

            ++count;

            // After each later pass, iteration holds the number of completed passes: after the
            // second pass the condition sees "2".
            subContext.setProperty("inst:iteration", Integer.toString(count));
        }
    }
}
