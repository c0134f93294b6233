package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.ConditionalCase;
import com.aldetec.bie.bpm.bpml.lang.activity.Switch;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Adds a case with the condition sys_condition to the switch sys_activityId: the switch update,
 * given the conditions of the present cases followed by the new one.
 */
public class AddCaseCommand extends UpdateSwitchCommand {

    public void execute(CommandContext ctx, HttpServletRequest params) throws Exception {
        _switch = (Switch)ctx.getActivityMeta(getParameter("sys_activityId", params)).getActivity();
        super.execute(ctx, params);
    }

    protected String[] getIndexedParameterValues(String prefix, HttpServletRequest request) {
        List cases = _switch.getCases();
        String[] conditions = new String[cases.size() + 1];
        for (int i = 0; i < cases.size(); i++) {
            conditions[i] = ((ConditionalCase)cases.get(i)).getCondition().getExpression();
        }
        conditions[cases.size()] = getParameter(prefix, request);
        return conditions;
    }
}
