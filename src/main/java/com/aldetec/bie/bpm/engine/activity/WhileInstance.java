/*
 * Repeats the body while the condition is true. The condition is tested before every pass. One sub
 * context, parented to this activity's context, is shared by all passes and used to resolve the
 * condition.
 */
package com.aldetec.bie.bpm.engine.activity;

import com.aldetec.bie.bpm.bpml.lang.Condition;
import com.aldetec.bie.bpm.bpml.lang.activity.While;
import com.aldetec.bie.bpm.engine.activity.helpers.ContextInstanceVariableResolver;
import com.aldetec.bie.commons.expression.Evaluator;
import com.aldetec.bie.commons.expression.EvaluatorFactory;
import com.aldetec.bie.commons.logging.SM;

public class WhileInstance extends AbstractActivityInstance {
    public void active() throws Exception {
        While w = (While) this.getActivity();

        SM.debug("WhileInstance: active");

        ContextInstance subContext = new ContextInstance(w.getContext());
        subContext.setParentContext(super.getContextInstance());

        Condition condition = w.getCondition();

        String expression = condition.getExpression();

        Evaluator evaluator = EvaluatorFactory.newInstance().newEvaluator();

        // Because the resolver reads the sub context, values the body writes there are visible to
        // the next test.
        evaluator.setResolver(new ContextInstanceVariableResolver(subContext));

        int count = 0;

        // Set before the first test, so the condition can read iteration as "0". A false result at
        // that point means the body never runs.
        subContext.setProperty("inst:iteration", Integer.toString(count));

        while (evaluator.eval(expression)) {
            // Checked on each pass, so an abort stops the loop between passes.
            super.checkAbortFlag();

            SM.debug("WhileInstance: iteration: " + count);

            subContext.setProperty("inst:iteration", Integer.toString(count));

            super.runActivities(w.getActivities(), subContext);

            ++count;

            // Updated after each pass, so the next test sees the completed-pass count: after three
            // passes it reads "3".
            subContext.setProperty("inst:iteration", Integer.toString(count));
        }
    }
}
