/*
 * Moves the activity held in the command context's clipboard out of its current owner's activity
 * list and into the list of the owner named in the request, at the requested position, then
 * records that new owner and marks the activity enabled.
 */
package com.aldetec.bie.bpm.bpml.editor;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class PasteCommand extends AbstractCommand {
    
    /** Paste a copied Activity into a list (Context/branch).
     *
     *
     */
    public void execute(CommandContext ctx, HttpServletRequest params) throws Exception {
        
        // do away with old owner
        ActivityMeta meta = ctx.getClipboardContents();
        
        String oldOwnerId = meta.getOwnerId();
        ActivityListMeta alm = ctx.getActivityListMeta(oldOwnerId);
        alm.getActivityList().getActivities().remove(meta.getActivity());
        
        
        // add to new owner
        String newOwnerId = getParameter("sys_newOwnerId", params);
        // The index comes from the request and must parse as an int from 0 to the target list's
        // size, or parsing or List.add throws.
        int insertIndex = Integer.parseInt(getParameter("sys_insertIndex", params));
        
        alm = ctx.getActivityListMeta(newOwnerId);
        List activities = alm.getActivityList().getActivities();
        activities.add(insertIndex, meta.getActivity());
        meta.setOwnerId(newOwnerId);
        meta.setEnabled(true);
        
        
    }
    public boolean canUndo() {
        return false;
    }
    
    public boolean canRedo() {
        return false;
    }
}
