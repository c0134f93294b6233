/*
 * One evaluator is built per activation. Its variables resolve through this switch's own context.
 * Case conditions are tested in list order. The chosen block gets a new child context built from
 * that case's context definition and parented to the switch's context instance.
 */
package com.aldetec.bie.bpm.engine.activity;

import com.aldetec.bie.bpm.bpml.lang.ConditionalCase;
import com.aldetec.bie.bpm.bpml.lang.Context;
import com.aldetec.bie.bpm.bpml.lang.activity.Switch;
import com.aldetec.bie.bpm.engine.activity.helpers.ContextInstanceVariableResolver;
import com.aldetec.bie.commons.expression.Evaluator;
import com.aldetec.bie.commons.expression.EvaluatorFactory;
import com.aldetec.bie.commons.logging.SM;

import java.util.Iterator;
import java.util.List;

/**
 * This switch instance will evaluate conditions until one
 * of them returns true and will then run that block of
 * activites. If none evalutate to true the default block
 * will be run. if there was no default block specified
 * then we do nothing.
 */
public class SwitchInstance extends AbstractActivityInstance {
    public void active() throws Exception {
        Switch _switch = (Switch) activity;

        Iterator cases = _switch.getCases().iterator();

        Evaluator evaluator = EvaluatorFactory.newInstance().newEvaluator();

        // Conditions resolve against the switch's context, not a case's sub context. Properties
        // declared only in a case context are therefore invisible to its condition.
        evaluator.setResolver(new ContextInstanceVariableResolver(context));

        SM.debug("Switch: active");

        while (cases.hasNext()) {
            ConditionalCase _case = (ConditionalCase) cases.next();

            String expression = _case.getCondition().getExpression();

            SM.debug("Switch: Evaluating :" + expression);

            // The first true case wins. If cases two and three are both true, only case two runs,
            // and case three is never evaluated.
            if (evaluator.eval(expression)) {
                SM.debug("Switch: expression evaluated to 'true', running activites");

                List activities = _case.getActivities();

                // This local shadows the inherited context field inside the block. The parent is
                // taken from getContextInstance() instead.
                Context context = _case.getContext();

                ContextInstance sub = new ContextInstance(context);
                sub.setParentContext(this.getContextInstance());

                super.runActivities(activities, sub);

                // Returning here keeps the default case from also running after a match.
                return;
            } else {
                SM.debug("Switch: expression evaluated to 'false', doing nothing.");
            }
        }

        ConditionalCase defaultCase = _switch.getDefaultCase();

        // With no true case and no default, the switch completes without running anything.
        if (defaultCase == null) {
            return;
        }

        List activities = defaultCase.getActivities();

        Context context = defaultCase.getContext();

        ContextInstance sub = new ContextInstance(context);
        sub.setParentContext(this.getContextInstance());

        super.runActivities(activities, sub);
    }
}
