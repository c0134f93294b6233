/*
 * Checks the condition expressions of a switch activity, taken either from its parsed cases or
 * from the expressions posted in an editor request. Each expression is passed with the switch to
 * the inherited validateExpression, and both paths store the switch in sw first.
 */
package com.aldetec.bie.bpm.bpml.editor.validation;

import com.aldetec.bie.bpm.bpml.editor.CommandContext;
import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.ConditionalCase;
import com.aldetec.bie.bpm.bpml.lang.activity.Switch;
import com.aldetec.bie.commons.logging.SM;
import com.aldetec.bie.commons.servlet.ServletUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * Validates a switch and all expressions contained in it
 */

public class SwitchValidator extends AbstractActivityValidator {

	/**
	 * Set by every validate call, so it holds the switch from the latest call on this instance.
	 */
	Switch sw;

	public SwitchValidator() {

	}

	/**
	 * does API style validation
	 */
	 
	public void validate(CommandContext ctx, Activity activity) throws Exception {

		SM.debug("Validating switch cases(1)");

		// An activity that is not a Switch throws ClassCastException here.
		sw  = (Switch)activity;
		ConditionalCase _case;

		// for each condition, we must validate its expressions
		Iterator cases = sw.getCases().iterator();
		ActivityValidationException rootException = null;
		while (cases.hasNext()) {
			_case = (ConditionalCase)cases.next();
			String exp = _case.getCondition().getExpression();
			// Cases are checked in list order, and an exception thrown here skips the remaining
			// cases.
			validateExpression(exp,sw);
		}
	}

	public void validate(CommandContext ctx, HttpServletRequest request) throws Exception {
		SM.debug("Validating switch cases(2)");
		String activityId = request.getParameter("sys_activityId");		
		sw  = (Switch)(ctx.getActivityMeta(activityId)).getActivity();

		// A null result means the request posted no sys_condition values, so nothing is checked.
		String[] exps= ServletUtils.getIndexedParameterValues("sys_condition",request);
		if (exps==null) {
			SM.debug("no condition expressions found in request");
			return;
		}

		for (int i=0;i<exps.length;i++) {

			SM.debug("validating "+exps[i]);
			validateExpression(exps[i],sw);
		}
	}
}
