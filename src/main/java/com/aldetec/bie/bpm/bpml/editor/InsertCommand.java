/*
 * Creates a new activity of a requested type, registers its metadata in the command context and
 * inserts it into an owner's activity list at a given index. List-type activities and a switch's
 * default case also get their own list metadata, so later commands can find them by id. Undo takes
 * the activity and those entries back out, keeping the removed metadata so redo can restore it at
 * the same index.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.Activity;
import com.aldetec.bie.bpm.bpml.lang.ActivityList;
import com.aldetec.bie.bpm.bpml.lang.ConditionalCase;
import com.aldetec.bie.bpm.bpml.lang.activity.Action;
import com.aldetec.bie.bpm.bpml.lang.activity.Switch;
import com.aldetec.bie.commons.logging.SM;

import javax.servlet.http.HttpServletRequest;

/**
 * This command inserts a completely new activity.  If the activity
 * has owned activities, they are also created and added to the
 * ActivityLists managed by this system
 */
public class InsertCommand extends AbstractCommand {
	int insertIndex;
	CommandContext ctx;
	String activityType;
	String ownerId;
	ActivityMeta am;
	ActivityListMeta alm;
	
	
	public void execute(CommandContext ctx, HttpServletRequest parameters) throws Exception {
		this.ctx = ctx;
		String activityType = getParameter("sys_activityType", parameters);		
		String ownerId = getParameter("sys_ownerId", parameters);
		// A non-numeric sys_insertIndex makes parseInt throw before anything is created.
		insertIndex = Integer.parseInt(getParameter("sys_insertIndex", parameters));
		SM.debug("activityType ="+activityType);
		SM.debug("ownerID = "+ownerId);
		SM.debug("insertIndex = "+insertIndex);
		ActivityListMeta ownerAlm = ctx.getActivityListMeta(ownerId);
		Activity a = ctx.createActivity(activityType);
		// For a type of Switch the default name becomes SwitchActivity.
		a.setName(activityType+"Activity");
		a.setId(ctx.getUniqueId());
		SM.debug("New Activity ID: "+a.getId());
		am = ActivityMeta.newInstance(a);
		ctx.getActivities().put(a.getId(),am);
		
		// Activity specific code for ActivityList, Switch and Action types
		if (a instanceof ActivityList) {
			alm = ActivityListMeta.newInstance((ActivityList)a);
			alm.setOwnerId(ownerId);
			ctx.getActivityLists().put(a.getId(), alm);
		}
		
		if (a instanceof Switch) {
			// The default case gets its own id and list metadata owned by the switch, so it can be
			// addressed like any other list.
			defaultCase = ((Switch)a).getDefaultCase();
			defaultCase.setId(ctx.getUniqueId());
			SM.debug("Default Case ID: "+defaultCase.getId());	
			ActivityListMeta caseMeta = ActivityListMeta.newInstance(defaultCase);
			caseMeta.setOwnerId(a.getId());
			ctx.getActivityLists().put(defaultCase.getId(), caseMeta);		
		}
		
		if (a instanceof Action) {			
			String actionType = getParameter("sys_actionType", parameters);
			Action action = (Action)a;
			action.setExtensionAttributes(
				ctx.getPackage().getTargetNamespace()+java.io.File.separator+a.getId());
			action.setAttribute("activityName", actionType);
		}
		
		// From here alm holds the owner's metadata, not the new activity's; undo and redo rely on
		// it being the owner.
		alm = ownerAlm;
		SM.debug("Owner activityList: "+alm);
		if (alm != null) {
			// Inserting at index 2 into an owner holding A, B, C gives A, B, new, C.
			alm.getActivityList().getActivities().add(insertIndex, a);
			am.setOwnerId(ownerId);
		} else {
			throw new InternalError("ActivityList does not exist for id: '"+ownerId+"'");
		}

	}

	// these are specific to switch, try/catch, etc do not belong in core AbstractCommand
	ConditionalCase defaultCase = null;
	private ActivityListMeta removedListMeta = null;
	private ActivityListMeta removedCaseMeta = null;


	
	public void undo() throws Exception {
		alm.getActivityList().getActivities().remove(am.getActivity());
		ctx.getActivities().remove(am.getActivity().getId());
		// Returns null for activities that are not lists, in which case redo re-registers nothing.
		removedListMeta = (ActivityListMeta) ctx.getActivityLists().remove(am.getActivity().getId());
		if (defaultCase != null) {
			removedCaseMeta = (ActivityListMeta) ctx.getActivityLists().remove(defaultCase.getId());
		}
	}
	
	public void redo() throws Exception {
		alm.getActivityList().getActivities().add(insertIndex, am.getActivity());
		ctx.getActivities().put(am.getActivity().getId(), am);
		if (removedListMeta != null) {
			ctx.getActivityLists().put(am.getActivity().getId(), removedListMeta);
		}
		if (removedCaseMeta != null) {
			ctx.getActivityLists().put(defaultCase.getId(), removedCaseMeta);
		}
	}									
}
