package com.aldetec.bie.bpm.bpml.editor;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RemoveCommand extends AbstractCommand {

    CommandContext ctx;
    String toRemoveId;
    int index;
    ActivityMeta am;
    ActivityListMeta alm;

    public void execute(CommandContext ctx, HttpServletRequest parameters) throws Exception {

        this.ctx = ctx;
        // remove activity from tree
        toRemoveId = getParameter("sys_activityId", parameters);
        am = ctx.getActivityMeta(toRemoveId);
        if (am == null) throw new InternalError("No ActivityMeta exists for id: '"+toRemoveId+"'");
        // remember where removed
        alm = ctx.getActivityListMeta(am.getOwnerId());

        List list = alm.getActivityList().getActivities();
        index = list.indexOf(am.getActivity());

        // remove it
        alm.getActivityList().getActivities().remove(am.getActivity());

        // remove mapping of id to activity
        ctx.getActivities().remove(am.getActivity().getId());
    }

    /** Undo remove by re-adding it at its old position.
     *
     */
    public void undo() throws Exception {

        // re-add activity
        alm.getActivityList().getActivities().add(index, am.getActivity());
        ctx.getActivities().put(am.getActivity().getId(), am);
    }

    /** Redo remove by re-removing it.
     *
     */
    public void redo() throws Exception {

        // re-execute
        // remove activity from tree
        alm.getActivityList().getActivities().remove(am.getActivity());
        // remove mapping of id to activity
        ctx.getActivities().remove(am.getActivity().getId());
    }

}
