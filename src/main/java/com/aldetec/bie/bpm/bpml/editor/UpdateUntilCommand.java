/*
 * Sets an Until activity's condition from the sys_condition_expression request value. The previous
 * expression is kept so undo can restore it, and redo reapplies the stored new one without reading
 * the request again.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.activity.Until;

import javax.servlet.http.HttpServletRequest;

public class UpdateUntilCommand extends AbstractCommand {
  Until until;

  String oldExp;

  String exp;

  public void execute(CommandContext ctx, HttpServletRequest params)
      throws Exception {
    String activityId = getParameter("sys_activityId", params);
    exp = getParameter("sys_condition_expression", params);
    until = (Until) ctx.getActivityMeta(activityId).getActivity();
    // Read before the set below; reading it afterwards would make undo restore the new expression.
    oldExp = until.getCondition().getExpression();
    until.getCondition().setExpression(exp);
  }

  public void undo() throws Exception {
    until.getCondition().setExpression(oldExp);
  }

  public void redo() throws Exception {
    until.getCondition().setExpression(exp);
  }

}
