/*
 * Updates a Delay activity's instant, duration and format from the request, keeping the previous
 * values for undo. redo writes the request values again, and both undo and redo rely on execute
 * having set delay.
 */
package com.aldetec.bie.bpm.bpml.editor;

import com.aldetec.bie.bpm.bpml.lang.activity.Delay;

import javax.servlet.http.HttpServletRequest;

public class UpdateDelayCommand extends AbstractCommand {
    
    Delay delay;
    String oldInstant;
    String oldDuration;
    String oldFormat;

    String instant;
    String duration;
    String format;

    public void execute(CommandContext ctx, HttpServletRequest request)
            throws Exception {

        String activityId = this.getParameter("sys_activityId", request);
        ActivityMeta am = ctx.getActivityMeta(activityId);
        delay = (Delay)am.getActivity();
        
        // Raw servlet getParameter is used here, so an absent field yields null, and that null is
        // written onto the delay.
        instant = request.getParameter("sys_instant");
        duration = request.getParameter("sys_duration");
        format = request.getParameter("sys_dt_format");
        
        // save old values
        oldInstant = delay.getInstant();
        oldDuration = delay.getDuration();
        oldFormat = delay.getFormat();

        // update delay
        delay.setInstant(instant);
        delay.setDuration(duration);
        delay.setFormat(format);
    }
    
    public void undo() {
        // restore old values
        delay.setInstant(oldInstant);
        delay.setDuration(oldDuration);
        delay.setFormat(oldFormat);
    }

    public void redo() {
        // update delay
        delay.setInstant(instant);
        delay.setDuration(duration);
        delay.setFormat(format);
    }
}
