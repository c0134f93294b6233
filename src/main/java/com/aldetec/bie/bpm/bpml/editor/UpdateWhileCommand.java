/*
 * Replaces a While activity's condition with the sys_condition_expression request value. It keeps
 * the old and new expressions so undo and redo only swap the text on the same While object and
 * never reread the request.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.activity.While;

import javax.servlet.http.HttpServletRequest;

public class UpdateWhileCommand extends AbstractCommand {
  While whileActivity;

  String oldExp;

  String exp;

  String rendered;

  public void execute(CommandContext ctx, HttpServletRequest params)
      throws Exception {
    String activityId = getParameter("sys_activityId", params);
    exp = getParameter("sys_condition_expression", params);
    whileActivity = (While) ctx.getActivityMeta(activityId).getActivity();
    // Captured before the overwrite on the next line, since undo has no other copy of the previous
    // expression.
    oldExp = whileActivity.getCondition().getExpression();
    whileActivity.getCondition().setExpression(exp);
  }

  public void undo() throws Exception {
    whileActivity.getCondition().setExpression(oldExp);
  }

  public void redo() throws Exception {
    whileActivity.getCondition().setExpression(exp);
  }
}
