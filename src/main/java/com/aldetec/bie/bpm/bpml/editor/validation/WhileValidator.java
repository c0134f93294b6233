/*
 * Validates the condition expression of a while activity, taken from the parsed activity or, for
 * an editor request, from the sys_condition_expression parameter and checked against the activity
 * named by sys_activityId.
 */
package com.aldetec.bie.bpm.bpml.editor.validation;

import com.aldetec.bie.bpm.bpml.editor.CommandContext;
import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.activity.While;

import javax.servlet.http.HttpServletRequest;

/**
 * Validates a <while> and its expression
 */
public class WhileValidator extends AbstractActivityValidator {

	public void validate(CommandContext ctx, Activity activity) throws Exception {
		validateExpression(((While)activity).getCondition().getExpression(),activity);
	}

	public void validate(CommandContext ctx, HttpServletRequest request) throws Exception {

		String id = request.getParameter("sys_activityId");
		While w = (While)(ctx.getActivityMeta(id)).getActivity();
		String exp = request.getParameter("sys_condition_expression");
		validateExpression(exp,w);		
	}
}
