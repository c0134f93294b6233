package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.ConditionalCase;
import com.aldetec.bie.bpm.bpml.lang.activity.Switch;
import com.aldetec.bie.commons.logging.SM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Edits the cases of a switch from indexed sys_condition values. The condition at index i belongs
 * to the case at index i, counted after deletions. oldCases keeps the case objects for undo, and
 * newCases, taken by undo, those for redo.
 */
public class UpdateSwitchCommand extends AbstractCommand {

  CommandContext ctx;

  Switch _switch;

  String[] conditions;

  List oldCases;

  List newCases;

  public void execute(CommandContext ctx, HttpServletRequest params)
      throws Exception {
    this.ctx = ctx;

    String activityId = getParameter("sys_activityId", params);
    conditions = getIndexedParameterValues("sys_condition", params);

    String[] deleted = params.getParameterValues("sys_deleted");

    ActivityMeta am = ctx.getActivityMeta(activityId);
    _switch = (Switch) am.getActivity();

    List cases = _switch.getCases();
    oldCases = new ArrayList(cases);

    // With no condition parameters, the switch is left with no cases at all.
    if (conditions == null) {
      cases.clear();
      return;
    }

    if (deleted != null && deleted.length > 0) {
      SM.debug("Requested " + deleted.length + " for delete");
      // Each deleted case's activity-list entry is dropped together with the case.
      int[] indexes = new int[deleted.length];
      for (int i = 0; i < deleted.length; i++) {
        indexes[i] = Integer.parseInt(deleted[i]);
      }
      Arrays.sort(indexes);
      for (int i = indexes.length - 1; i >= 0; i--) {
        int caseIndex = indexes[i];
        ConditionalCase toRemove = (ConditionalCase) cases.get(caseIndex);
        SM.debug("Removed one: " + toRemove);
        ctx.getActivityLists().remove(toRemove.getId());
        cases.remove(caseIndex);
      }
    }

    Iterator caseIter = cases.iterator();

    while (caseIter.hasNext()) {
      ConditionalCase c = (ConditionalCase) caseIter.next();

      // Cases are matched to conditions by position, not by id.
      if (!c.getCondition().getExpression().equals(
          conditions[cases.indexOf(c)])) {

        // Condition has changed.
        // A new case replaces the old one instead of modifying it, so the
        // original objects kept for undo stay untouched.

        ConditionalCase newCase = new ConditionalCase();
        // The old id is reused so the put below replaces the old case's activity-list entry under
        // the same key.
        newCase.setId(c.getId());
        newCase.getCondition().setExpression(conditions[cases.indexOf(c)]);
        newCase.getActivities().addAll(c.getActivities());

        cases.set(cases.indexOf(c), newCase);

        ActivityListMeta newCaseMeta = ActivityListMeta.newInstance(newCase);
        newCaseMeta.setOwnerId(_switch.getId());
        ctx.getActivityLists().put(newCase.getId(), newCaseMeta);
      }
    }

    // Surplus conditions become new cases with fresh ids. For example, 2 cases and 4 conditions
    // add cases at indexes 2 and 3.
    if (conditions.length > cases.size()) {

      for (int i = cases.size(); i < conditions.length; i++) {
        ConditionalCase newCase = new ConditionalCase();
        newCase.setId(ctx.getUniqueId());
        newCase.getCondition().setExpression(conditions[i]);
        cases.add(newCase);
        ActivityListMeta newCaseMeta = ActivityListMeta.newInstance(newCase);
        newCaseMeta.setOwnerId(_switch.getId());
        ctx.getActivityLists().put(newCase.getId(), newCaseMeta);
      }
      return;

    }
  }

  /**
   * Drops the entries of the current cases, restores the snapshot, then registers a fresh entry
   * for each restored case.
   */
  public void undo() throws Exception {
    newCases = new ArrayList(_switch.getCases());
    Iterator cases = _switch.getCases().iterator();
    while (cases.hasNext()) {
      ConditionalCase _case = (ConditionalCase) cases.next();
      ctx.getActivityLists().remove(_case.getId());
    }
    _switch.getCases().clear();
    _switch.getCases().addAll(oldCases);

    cases = oldCases.iterator();
    while (cases.hasNext()) {
      ConditionalCase _case = (ConditionalCase) cases.next();
      ActivityListMeta caseMeta = ActivityListMeta.newInstance(_case);
      caseMeta.setOwnerId(_switch.getId());
      ctx.getActivityLists().put(_case.getId(), caseMeta);
    }
  }

  /**
   * Puts back the cases undo took off: undo, run with the two snapshots exchanged. The request,
   * which the container may have recycled by now, is not read again.
   */
  public void redo() throws Exception {
    List cases = oldCases;
    oldCases = newCases;
    undo();
    oldCases = cases;
  }
}
