package com.aldetec.bie.bpm.bpml.editor;

import javax.servlet.http.HttpServletRequest;

/**
 * Cuts the activity and stores it into the clipboard.
 */
public class CutCommand extends AbstractCommand {

    public void execute(CommandContext ctx, HttpServletRequest parameters) throws Exception {
        String id = getParameter("sys_activityId", parameters);
        ActivityMeta meta = ctx.getActivityMeta(id);
        // disable this activity so that it is not displayed
        meta.setEnabled(false);
        ctx.setClipboardContents(meta);
    }
    
    
    public boolean canUndo() {
        return false;
    }
    public boolean canRedo() {
        return false;    
    }
}
