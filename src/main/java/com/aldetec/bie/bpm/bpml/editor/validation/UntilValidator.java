/*
 * Validates the condition expression of an until activity, taken from the parsed activity or, for
 * an editor request, from the sys_condition_expression parameter and checked against the activity
 * named by sys_activityId.
 */
package com.aldetec.bie.bpm.bpml.editor.validation;

import com.aldetec.bie.bpm.bpml.editor.CommandContext;
import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.activity.Until;

import javax.servlet.http.HttpServletRequest;

/**
 * Validates an <until> and its expression
 */
public class UntilValidator extends AbstractActivityValidator {

	public void validate(CommandContext ctx, Activity activity) throws Exception {
		validateExpression(((Until)activity).getCondition().getExpression(),activity);
	}

	public void validate(CommandContext ctx, HttpServletRequest request) throws Exception {

		String id = request.getParameter("sys_activityId");
		Until u = (Until)(ctx.getActivityMeta(id)).getActivity();
		String exp = request.getParameter("sys_condition_expression");
		validateExpression(exp,u);		
	}
}
