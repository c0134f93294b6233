/*
 * Creates a new activity of a requested type, registers its metadata in the command context and
 * appends it to an owning activity list, keeping enough to reverse the change later. execute must
 * run first, because it fills the owner, activity and list metadata fields that undo and redo
 * reuse. undo takes the activity out of the owner and both context maps, and redo puts the same
 * objects back.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.ActivityList;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

public class AddCommand extends AbstractCommand {

    CommandContext ctx;
    String activityType;
    String ownerId;

    ActivityMeta am;
    ActivityListMeta alm;
    ActivityListMeta ownerAlm;

    public void execute(CommandContext ctx, HttpServletRequest parameters) throws Exception {
        this.ctx = ctx;
        String activityType = getParameter("sys_activityType", parameters);
        String ownerId = getParameter("sys_ownerId", parameters);

        // The owner is looked up first, so an unknown id throws before any activity is created or
        // registered.
        ownerAlm = ctx.getActivityListMeta(ownerId);
        if (ownerAlm == null)
            throw new InternalError("ActivityList does not exist for id: '" + ownerId + "'");

        Activity activity = ctx.createActivity(activityType);
        // For example, the type "while" gives the name "whileActivity".
        activity.setName(activityType + "Activity");
        // set the activity id
        activity.setId(IdGenerator.createId(ctx.getActivities().keySet()));
        am = ActivityMeta.newInstance(activity);
        ctx.getActivities().put(activity.getId(), am);

        // Only activities that are lists get list metadata; otherwise alm stays null, and redo
        // checks for that.
        if (activity instanceof ActivityList) {
            alm = ActivityListMeta.newInstance((ActivityList)activity);
            ctx.getActivityLists().put(activity.getId(), alm);
        }

        if (activity instanceof Action) {
            // Action specific information.
            String actionType = getParameter("sys_actionType", parameters);
            Action action = (Action)activity;
            // For example, namespace "urn:p" and id "7" give "urn:p/7" on a system whose file
            // separator is "/".
            action.setExtensionAttributes( ctx.getPackage().getTargetNamespace()+ File.separator + activity.getId());
            action.setAttribute("activityName", actionType);
        }

        // The activity joins its owner only after all context registration has succeeded.
        ownerAlm.getActivityList().getActivities().add(activity);
        am.setOwnerId(ownerId);
    }

    public void undo() {
        ownerAlm.getActivityList().getActivities().remove(am.getActivity());
        ctx.getActivities().remove(am.getActivity().getId());
        ctx.getActivityLists().remove(am.getActivity().getId());
    }

    public void redo() {
        ownerAlm.getActivityList().getActivities().add(am.getActivity());
        ctx.getActivities().put(am.getActivity().getId(), am);
        if (alm != null)
            ctx.getActivityLists().put(am.getActivity().getId(), alm);
    }
}
